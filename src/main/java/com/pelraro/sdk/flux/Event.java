package com.pelraro.sdk.flux;

/**
 * The source can be set after creation, so a dispatcher can stamp itself on the event.
 */
public interface Event {
    /**
     * Get the type of this event instance.
     *
     * @return type
     */
    public abstract String getType();

    Object getSource();

    public abstract void setSource(Object source);
}
