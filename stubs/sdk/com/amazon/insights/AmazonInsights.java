/* Stand-in for the Amazon Insights A/B-test and analytics SDK, which no package registry serves: only the members the app calls. */
package com.amazon.insights;

import android.content.Context;

import com.amazon.insights.error.InsightsError;

/**
 * The Insights service cannot be reached from this device, so creating a client fails: the
 * callback gets onError and the app keeps its default variations.
 */
public abstract class AmazonInsights {
    public static InsightsCredentials newCredentials(String publicKey, String privateKey) {
        return new InsightsCredentials();
    }

    public static InsightsOptions newOptions(boolean allowEventCollection, boolean allowWANDelivery) {
        return new InsightsOptions();
    }

    public static void newInstance(InsightsCredentials credentials, Context context, InsightsOptions options,
                                   InsightsCallback<AmazonInsights> callback) {
        callback.onError(new InsightsError());
    }

    public abstract ABTestClient getABTestClient();

    public abstract EventClient getEventClient();
}
