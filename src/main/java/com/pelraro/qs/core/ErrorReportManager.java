package com.pelraro.qs.core;

import android.util.Log;

/**
 * Records errors that are not shown to the user, tagged with the screen they happened on.
 */
public class ErrorReportManager {

    private static final String TAG = "ErrorReportManager";

    public static void log(String screen, String tag, String message) {
        // Written only to logcat at error level, as "[screen] tag: message".
        Log.e(TAG, String.format("[%s] %s: %s", screen, tag, message));
    }
}
