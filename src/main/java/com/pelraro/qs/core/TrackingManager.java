/*
 * Sends usage analytics to two back ends: a Google Analytics Tracker taken from the application,
 * and MobclickAgent. Until init runs, mTracker is null and every Google Analytics send is skipped
 * without error, while MobclickAgent calls still go out. Screen views go to both back ends, while
 * events and custom dimensions go only to Google Analytics. Page end and activity resume and pause
 * go only to MobclickAgent. The client id starts as the device id and is switched to the user id
 * by setUserClientId after login.
 */
package com.pelraro.qs.core;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelraro.qs.AppApplication;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.CustomDimension;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.umeng.analytics.MobclickAgent;

public class TrackingManager {

    private final static String TAG = "TrackingManager";

    public final static String CM_APP_ID = "YOUR_CM_APP_ID";

    private static TrackingManager instance = null;

    /**
     * Shared by every tracking method and null until init; each send path checks it before use.
     */
    private Tracker mTracker = null;

    public static TrackingManager getInstance() {
        if (instance == null) {
            synchronized (TrackingManager.class) {
                if (instance == null) {
                    instance = new TrackingManager();
                }
            }
        }
        return instance;
    }

    private TrackingManager() {
    }

    private TrackingManager(AppApplication appApplication) {
        mTracker = appApplication.getDefaultTracker();
    }

    /**
     * Only the first call with no tracker fetches it and sets the device id as client id, so
     * repeated calls keep the existing tracker. Every call turns off MobclickAgent's automatic
     * activity duration tracking, which leaves page timing to the trackScreen and endTrackScreen
     * calls.
     */
    public void init(AppApplication application) {
        if (mTracker == null) {
            mTracker = application.getDefaultTracker();
            //Use the device id as client id until a user logs in
            mTracker.setClientId(AppGlobal.getInstance().getDeviceId());
        }
        MobclickAgent.openActivityDurationTrack(false);
    }

    private void trackScreen(String screenName) {
        if (mTracker != null) {
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .build());
        }
    }

    public void trackScreen(Screen screen) {
        if (mTracker != null) {
            mTracker.setScreenName(screen.toString());
            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .build());
        }
        // The page start is reported even without a tracker, and it should be matched by
        // endTrackScreen with the same screen so MobclickAgent can close the page.
        MobclickAgent.onPageStart(screen.toString());
    }

    public void endTrackScreen(Screen screen) {
        MobclickAgent.onPageEnd(screen.toString());
    }

    private void trackAction(String category, String action, String label) {
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    public void trackAction(Screen category, Action action, Label label) {
        trackAction(category.toString(), action.toString(), label.toString());
    }

    public void trackAction(Screen category, Action action, String string) {
        trackAction(category.toString(), action.toString(), string);
    }

    /**
     * The int id becomes text through String.valueOf, so 7 becomes "7" before it is joined to the
     * label.
     */
    public void trackAction(Screen category, Action action, Label label, int id) {
        trackAction(category, action, label, String.valueOf(id));
    }

    public void trackAction(Screen category, Action action, Label label, String id) {
        // The label and id are joined with an underscore, so a label whose toString is "share"
        // with id "7" is sent as the label "share_7".
        trackAction(category, action, String.format("%s_%s", label, id));
    }

    public void trackCustomDimension(Screen screen, CustomDimension index, String value) {
        trackCustomDimension(screen.toString(), index.toInt(), value);
    }

    private void trackCustomDimension(String screen, int index, String value) {
        // A null value sends nothing. Otherwise the screen name is also set on the shared tracker,
        // so later hits carry it too.
        if (mTracker != null && value != null) {
            mTracker.setScreenName(screen);
            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .setCustomDimension(index, value)
                    .build());
        }
    }

    public void trackActivityResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public void trackActivityPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * Call only after init, because mTracker is used here without a null check. When no one is
     * logged in, the client id stays the device id set in init.
     */
    public void setUserClientId() {
        if (UserManager.getInstance().isLogged()) {
            mTracker.setClientId(UserManager.getInstance().getUserId());
            Log.d(TAG, "Set GA Id = " + UserManager.getInstance().getUserId());
        }
    }
}
