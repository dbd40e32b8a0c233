/* Stand-in for the Sina Weibo SDK, which no package registry serves: only the members the app calls. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** A Weibo token as the auth result (a Bundle) or the token endpoint (JSON) gives it. */
public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private String phoneNum = "";
    /** Absolute expiry in epoch milliseconds. */
    private long expiresTime;

    /**
     * A null Bundle gives an empty, invalid token here; the Weibo SDK returns null.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        if (values != null) {
            t.set(values.getString("uid"), values.getString("access_token"), values.getString("refresh_token"),
                    values.getString("phone_num"), values.getString("expires_in"));
        }
        return t;
    }

    /**
     * Bad JSON likewise gives an invalid token, not null.
     */
    public static Oauth2AccessToken parseAccessToken(String json) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        try {
            JSONObject o = new JSONObject(json);
            t.set(o.optString("uid"), o.optString("access_token"), o.optString("refresh_token"),
                    o.optString("phone_num"), o.optString("expires_in"));
        } catch (JSONException e) {
            // Not a token: stays invalid.
        }
        return t;
    }

    private void set(String uid, String token, String refreshToken, String phoneNum, String expiresIn) {
        this.uid = uid == null ? "" : uid;
        this.token = token == null ? "" : token;
        this.refreshToken = refreshToken == null ? "" : refreshToken;
        this.phoneNum = phoneNum == null ? "" : phoneNum;
        if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getPhoneNum() {
        return phoneNum;
    }
}
