package com.pelraro.qs;

import com.pelraro.sdk.social.HeHaManager;

/**
 * Robolectric starts this in place of AppApplication (its "Test" name rule), so every test starts
 * the app as usual, pointed at the stand-in server. The app's API managers take scheme and host
 * once, on first use: they are made here, before the start applies the saved server setting.
 */
public class TestAppApplication extends AppApplication {
    @Override
    public void onCreate() {
        // This must run before the getInstance calls below, because each manager keeps the scheme
        // and host it sees when it is first made.
        StandIn.pointApp();
        HeHaManager.getInstance();
        com.pelraro.qs.core.APIManager.getInstance();
        com.pelraro.sdk.core.APIManager.getInstance();
        super.onCreate();
    }
}
