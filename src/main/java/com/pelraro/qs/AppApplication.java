package com.pelraro.qs;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.qs.utils.share.SocialUtils;
import com.pelraro.sdk.social.SocialManager;

/**
 * The app's Application: it picks the saved server and starts the app's singletons (context and
 * image loader, tracking, the social accounts and saved logins).
 */
public class AppApplication extends Application {

    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    /** The app's name in the User-Agent of every request. */
    private static final String APP_CODE = "qs";

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The server chosen on ServerActivity; SettingsManager reads it on first use.
        AppGlobal.server = PreferencesUtils.loadServerPreferences(this);
        AppGlobal.getInstance().init(this);
        TrackingManager.getInstance().init(this);
        SocialUtils.initSocialAccount();
        SocialManager.getInstance().initApp(this, APP_CODE, AppGlobal.server);
    }

    /**
     * The Google Analytics tracker of the app, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return mTracker;
    }
}
