/* Stand-in for the Amazon Insights A/B-test and analytics SDK, which no package registry serves: only the members the app calls. */
package com.amazon.insights;

import com.amazon.insights.error.InsightsError;

public abstract class InsightsCallback<T> {
    public abstract void onComplete(T result);

    public void onError(InsightsError error) {
    }
}
