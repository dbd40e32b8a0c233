package com.pelraro.sdk.social.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the listeners of each event type and calls them, in the order they were added, on the
 * thread that dispatches.
 */
public class EventDispatcher implements Dispatcher {

    private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

    @Override
    public synchronized void addEventListener(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(type, list);
        }
        // A listener already added for this type is not added again, so each event calls it once.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    @Override
    public void dispatchEvent(Event event) {
        List<EventListener> list;
        synchronized (this) {
            List<EventListener> registered = listeners.get(event.getType());
            // With no listener for the type, the event goes back untouched and its source is not
            // set.
            if (registered == null) {
                return;
            }
            // A copy, so a listener may remove itself while the event is delivered.
            list = new ArrayList<EventListener>(registered);
        }
        // Listeners run outside the lock, on the copy, so a listener may add or remove listeners
        // without changing this delivery.
        event.setSource(this);
        for (EventListener listener : list) {
            listener.onEvent(event);
        }
    }

    @Override
    public synchronized boolean hasEventListener(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        return list != null && list.contains(listener);
    }

    @Override
    public synchronized void removeEventListener(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list != null) {
            // Removing a listener that was never added does nothing; the type keeps its list, even
            // when it is empty.
            list.remove(listener);
        }
    }
}
