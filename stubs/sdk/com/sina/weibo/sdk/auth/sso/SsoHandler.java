/* Stand-in for the Sina Weibo SDK, which no package registry serves: only the members the app calls. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * With no Weibo app and no Weibo service on this device, sign-in cannot go through: authorize
 * reports an error and no result ever comes back to authorizeCallBack.
 */
public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * Always fails; the Weibo SDK starts a sign-in.
     */
    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo sign-in unavailable"));
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
