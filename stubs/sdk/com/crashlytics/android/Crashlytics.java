/* Stand-in for Crashlytics crash reporting, which no package registry serves: only the members the app calls. */
package com.crashlytics.android;

/** No crash-report service runs here: the user's id and name are not sent anywhere. */
public class Crashlytics {
    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserName(String name) {
    }
}
