package com.pelraro.sdk.flux;

/**
 * Listeners are registered per event type string; the same listener may handle several types.
 */
public interface Dispatcher {

    /**
     * Adds an event listener function so that the listener can receive notifications of the
     * specified type.
     *
     * @param type - The type of event.
     * @param listener - The listener function that handles the event.
     */
    public void addEventListener(String type, EventListener listener);

    /**
     * Dispatches an event into the event flow.
     */
    public void dispatchEvent(Event event);

    /**
     * Checks whether the EventDispatcher object has any listeners registered for a specific type
     * of event.
     *
     * @param type - The type of event.
     * @param listener - The listener function that handles the event.
     * @return true if a listener of the specified type is registered otherwise; false.
     */
    public boolean hasEventListener(String type, EventListener listener);

    /**
     * Removes a listener from the EventDispatcher object.
     *
     * @param type - The type of event.
     * @param listener - The listener to remove.
     */
    public void removeEventListener(String type, EventListener listener);
}
