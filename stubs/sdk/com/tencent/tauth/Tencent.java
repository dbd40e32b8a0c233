/* Stand-in for the Tencent QQ open SDK, which no package registry serves: only the members the app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * Keeps the token the app sets. With no QQ service here a login cannot go through: it reports an
 * error and nothing is signed in. A share is handed to the QQ app, when the device has it, as an
 * Intent addressed to its package with the share's params as extras, and completes; without the
 * app it reports an error and nothing is sent.
 */
public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in unavailable"));
        return -1;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /**
     * Drops the expiry, which the QQ SDK keeps.
     */
    public void setAccessToken(String accessToken, String expiresAtMillis) {
        token.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void handleLoginData(Intent data, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in unavailable"));
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain").putExtras(params));
            // Completes at once; the QQ SDK reports completion after QQ returns.
            listener.onComplete(new JSONObject());
        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ share unavailable"));
        }
    }
}
