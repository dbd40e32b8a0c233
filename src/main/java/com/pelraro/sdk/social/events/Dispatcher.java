/*
 * Contract for adding, checking and removing listeners keyed by an event type string, and for
 * dispatching events.
 */
package com.pelraro.sdk.social.events;

public interface Dispatcher {

    void addEventListener(String type, EventListener listener);
    void dispatchEvent(Event event);
    boolean hasEventListener( String type, EventListener listener) ;
    void removeEventListener(String type, EventListener listener);
}
