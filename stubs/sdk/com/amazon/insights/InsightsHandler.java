/* Stand-in for the Amazon Insights A/B-test and analytics SDK, which no package registry serves: only the members the app calls. */
package com.amazon.insights;

/** A pending result, delivered to the callback set on it. */
public interface InsightsHandler<T> {
    void setCallback(InsightsCallback<T> callback);
}
