package com.pelraro.sdk.flux;

/**
 * Implement this interface to receive events.
 *
 */
public interface EventListener {

    /**
     * This method is invoked when the event is dispatched.
     *
     * @param e The event object.
     */
    public void onEvent(Event e);
}
