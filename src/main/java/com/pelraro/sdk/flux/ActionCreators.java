package com.pelraro.sdk.flux;

/**
 * Hands an action and its arguments to a store, which updates itself and dispatches the result to
 * its listeners.
 */
public class ActionCreators {

    /**
     * args reaches the store as an array, empty when none are given; the call runs on the calling
     * thread.
     */
    public static void invoke(Store store, String actionType, Object... args) {
        store.invoke(actionType, args);
    }
}
