/*
 * Persists one provider's login credentials in a SharedPreferences file named by the fixed prefix
 * plus Provider.toString(), so WeChat data lives in "com_pelraro_sdk_social_aos_wechat". Saving
 * writes five fields, loading reads them back into a new SocialData, and clearing empties only
 * that provider's file.
 */
package com.pelraro.sdk.social.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelraro.sdk.social.data.SocialData;

public class SocialUtils {


    private static final String PREFERENCES_NAME = "com_pelraro_sdk_social_aos_";

    private static final String TAG = "SocialUtils";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_EXPIRE_DATE = "expire_date";

    public static void saveToSharedPreferences(Context context, SocialData data) {

        // A null context or data is logged and ignored; data.provider must be non-null because it
        // selects the file name.
        if(context == null || data == null ) {
            Log.d(TAG, "saveToSharedPreferences Error");
            return;
        }
        Log.d(TAG, "saveToSharedPreferences data = " + data.provider.toString());

        final SharedPreferences prefers = context.getSharedPreferences(PREFERENCES_NAME + data.provider.toString(),
                Context.MODE_APPEND);
        final SharedPreferences.Editor editor = prefers.edit();

        editor.putString(KEY_USER_ID, data.userId);
        editor.putString(KEY_ACCESS_TOKEN, data.accessToken);
        editor.putString(KEY_REFRESH_TOKEN, data.refreshToken);
        editor.putString(KEY_EXPIRE_DATE, data.expireDate);
        editor.putLong(KEY_EXPIRES_IN, data.expiresIn);
        // commit writes synchronously and blocks the calling thread until the write is done.
        editor.commit();
    }

    public static SocialData loadSharedPreferences(Context context, Provider provider) {

        SocialData data = null;

        if (context == null) {
            return  null;
        }

        // Given a context, a SocialData is always returned; keys that were never saved read as ""
        // and 0, so an unsaved provider looks the same as one with empty tokens.
        data = new SocialData(provider);
        final SharedPreferences prefers = context.getSharedPreferences(PREFERENCES_NAME + provider.toString(),
                Context.MODE_APPEND);

        data.userId = prefers.getString(KEY_USER_ID, "");
        data.accessToken = prefers.getString(KEY_ACCESS_TOKEN, "");
        data.refreshToken = prefers.getString(KEY_REFRESH_TOKEN, "");
        data.expireDate = prefers.getString(KEY_EXPIRE_DATE, "");
        data.expiresIn = prefers.getLong(KEY_EXPIRES_IN, 0);

        return data;
    }

    public static void clear(Context context, Provider provider) {
        if (context == null) {
            return;
        }
        final SharedPreferences prefers = context.getSharedPreferences(PREFERENCES_NAME + provider.toString(),
                Context.MODE_APPEND);
        final SharedPreferences.Editor editor = prefers.edit();
        // Removes every key in this provider's file and leaves other providers' files untouched.
        editor.clear();
        editor.commit();
    }
}
