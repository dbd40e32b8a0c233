/* Stand-in for Google Analytics (play-services-analytics), which no package registry here serves: only the members the app calls. */
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * No analytics service can be reached from this device: hits are built and then dropped.
 */
public class Tracker {
    private String clientId;
    private String screenName;

    Tracker() {
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
