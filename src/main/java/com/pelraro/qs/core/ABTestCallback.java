/*
 * Completion callback for A/B test steps; overriding onError is optional.
 */
package com.pelraro.qs.core;

public abstract class ABTestCallback {
    protected ABTestCallback() {
    }

    public abstract void onComplete();

    public void onError() {
    }
}
