package com.pelraro.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * App-wide holder of the application context for the sdk; the app's start calls init once.
 */
public class AppGlobal {

    private static final String PREFERENCES_NAME = "com_pelraro_sdk_aos";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Made on first use; getInstance is synchronized, so all threads get the same one.
     */
    private static AppGlobal instance = null;
    private Context mContext;
    private String mDeviceId;

    public static synchronized AppGlobal getInstance() {
        if (instance == null) {
            instance = new AppGlobal();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context, so a short-lived Activity passed in is not held.
        mContext = context.getApplicationContext();
    }

    /**
     * Null until init is called.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * The device's Android id; a device without one gets a random id, kept in preferences so it
     * stays the same across starts.
     */
    public synchronized String getDeviceId() {
        // Worked out once per process, then cached.
        if (mDeviceId == null) {
            String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                id = prefs.getString(KEY_DEVICE_ID, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    // apply writes in the background; reads in this process see the value at once.
                    prefs.edit().putString(KEY_DEVICE_ID, id).apply();
                }
            }
            mDeviceId = id;
        }
        return mDeviceId;
    }

    /**
     * The app's string resource of that name, or "" when there is none.
     */
    public String getStringResourceByName(String name) {
        int id = mContext.getResources().getIdentifier(name, "string", mContext.getPackageName());
        // getIdentifier returns 0 when the name is not found.
        return id == 0 ? "" : mContext.getString(id);
    }
}
