/*
 * Event dispatcher whose invoke does nothing; subclasses can override it to handle actions.
 */
package com.pelraro.sdk.flux;

public class Store extends EventDispatcher {
    public void invoke(String actionType, Object[] args){};
}
