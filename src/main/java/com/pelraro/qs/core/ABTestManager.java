/*
 * Wraps the Amazon Insights SDK in a singleton that reads one A/B test variable and records named
 * events. initApp must finish first. Its success callback stores the A/B test and event clients
 * and sets isLoaded; until then getVariation reports an error at once and sendEvent does nothing.
 * A fetched value is written to the public socialType field, which starts at the Weibo value, and
 * initSocialLoginType runs that lookup for the main-page social login project. Outcomes reach
 * callers only through ABTestCallback, never as return values.
 */
package com.pelraro.qs.core;

import android.content.Context;
import android.util.Log;

import com.amazon.insights.ABTestClient;
import com.amazon.insights.AmazonInsights;
import com.amazon.insights.Event;
import com.amazon.insights.EventClient;
import com.amazon.insights.InsightsCallback;
import com.amazon.insights.InsightsCredentials;
import com.amazon.insights.InsightsOptions;
import com.amazon.insights.Variation;
import com.amazon.insights.VariationSet;
import com.amazon.insights.error.InsightsError;
import com.pelraro.qs.core.ABTestData.ABTestSocialType;

public class ABTestManager {
    private static final String TAG = "ABTestManager";

    private static ABTestManager instance = null;
    private final String kAmazonInsightsPublicKey = "YOUR_AMAZON_INSIGHTS_PUBLIC_KEY";

    private final String kAmazonInsightsPrivateKey = "YOUR_AMAZON_INSIGHTS_PRIVATE_KEY";
    private ABTestClient abClient;
    private EventClient eventClient;
    /**
     * True only after initApp's SDK callback succeeds; an init error sets it back to false.
     */
    public boolean isLoaded = false;

    public ABTestManager() {
        // Same value as the default in initSocialLoginType, so socialType reads Weibo before any
        // lookup and also when the variable has no value.
        socialType = ABTestSocialType.Weibo.toString();
    }

    public static ABTestManager getInstance() {
        if (instance == null) {
            synchronized (ABTestManager.class) {
                if (instance == null) {
                    instance = new ABTestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Overwritten by every successful getVariation, whichever variable was asked for.
     */
    public String socialType;

    public void initApp(Context context, final ABTestCallback callback) {
        InsightsCredentials credentials = AmazonInsights.newCredentials(kAmazonInsightsPublicKey, kAmazonInsightsPrivateKey);
        InsightsOptions options = AmazonInsights.newOptions(true, true);
        AmazonInsights.newInstance(credentials, context.getApplicationContext(), options, new InsightsCallback<AmazonInsights>() {

            @Override
            public void onComplete(AmazonInsights data) {
                Log.d(TAG, "initApp onComplete");
                abClient = data.getABTestClient();
                eventClient = data.getEventClient();
                isLoaded = true;
                // Called only after both clients and isLoaded are set, so the callback may call
                // getVariation at once.
                callback.onComplete();
            }

            @Override
            public void onError(InsightsError error) {
                super.onError(error);
                isLoaded = false;
                callback.onError();
            }
        });
    }

    public void getVariation(final String variable, final String projectName, final String withDefault, final ABTestCallback callback) {
        // Fails synchronously, before any SDK call, when initApp has not succeeded.
        if (abClient == null) {
            callback.onError();
        } else {
            Log.d(TAG, "getVariation variable = " + variable + ", projectName = " + projectName);
            abClient.getVariations(projectName).setCallback(new InsightsCallback<VariationSet>() {
                @Override
                public void onComplete(VariationSet data) {
                    // The variation is looked up with the same projectName passed to
                    // getVariations, and withDefault is returned when the variable is absent, for
                    // example the Weibo value passed in by initSocialLoginType.
                    Variation variation = data.getVariation(projectName);
                    String value = variation.getVariableAsString(variable, withDefault);
                    socialType = value;
                    Log.d(TAG, "getVariations onComplete value = " + value);
                    callback.onComplete();
                }

                @Override
                public void onError(InsightsError error) {
                    super.onError(error);
                    callback.onError();
                }
            });
        }
    }

    public void sendEvent(String eventName) {

        // Each call records and submits one event at once; calls made before a successful init are
        // dropped.
        if (isLoaded && eventClient != null) {
            Event e = eventClient.createEvent(eventName);
            eventClient.recordEvent(e);
            eventClient.submitEvents();
        }
    }

    /**
     * After onComplete, callers read the outcome from socialType; errors are passed on unchanged.
     */
    public void initSocialLoginType(final ABTestCallback callback) {
        String variable = com.pelraro.qs.core.ABTestData.ABTestVariable.SocialType.toString();
        String projectName = com.pelraro.qs.core.ABTestData.ABTestProjectName.MainPageSocialLogin.toString();
        String withDefault = com.pelraro.qs.core.ABTestData.ABTestSocialType.Weibo.toString();

        getVariation(variable, projectName, withDefault, new ABTestCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }

            @Override
            public void onError() {
                super.onError();
                callback.onError();
            }
        });
    }
}
