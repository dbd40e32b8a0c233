/*
 * Callback that receives each Event passed to it.
 */
package com.pelraro.sdk.social.events;

public interface EventListener {
    public void onEvent(Event event);
}
