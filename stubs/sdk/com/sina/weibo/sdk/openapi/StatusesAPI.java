/* Stand-in for the Sina Weibo SDK, which no package registry serves: only the members the app calls. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/** The Weibo open API cannot be reached here: a post fails and nothing is sent. */
public class StatusesAPI {
    public StatusesAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    /**
     * Fails at once; the Weibo SDK posts over HTTP.
     */
    public void update(String content, String lat, String lon, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo service unavailable"));
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo service unavailable"));
    }
}
