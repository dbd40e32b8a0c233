/* Stand-in for the Baidu push SDK, which no package registry serves: only the members the app calls. */
package com.baidu.android.pushservice;

import android.content.Context;

/**
 * No Baidu push service runs on this device: starting push work binds nothing and no push
 * message ever arrives; stopping it has nothing to stop.
 */
public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void stopWork(Context context) {
    }
}
