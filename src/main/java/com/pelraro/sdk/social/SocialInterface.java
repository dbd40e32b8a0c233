/*
 * Contract for a social provider manager: registration, authorization, clearing, presetting and
 * renewing stored tokens, profile lookup, app detection and three forms of share taking a value
 * array, a value array with thumbnail, or ShareData.
 */
package com.pelraro.sdk.social;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.social.events.ShareData;

public interface SocialInterface {

    void register(Context mContext);

    void auth(Context mContext);

    void clearData();

    void renewAccessToken(APIResponseTask callback);

    void getUserInfo(APIResponseTask callback);

    void presetData(String id, String token, String refresh);

    void share(Context context, String[] shareValues);

    void share(Context context, String[] shareValues, Bitmap thumb);

    boolean isAppInstalled();

    void share(Context context, ShareData shareData);

}
