/*
 * Connects the app to QQ login, profile lookup and sharing through the Tencent SDK, and reports
 * results as SocialEvents. A caller takes the single instance, calls auth from an Activity, and
 * forwards that Activity's onActivityResult. handleLoginData then routes the reply to
 * onComplete(Object), which parses the token data with Gson, pushes it into the SDK and
 * SocialManager, and dispatches on_auth_complete. The mTencent handle is created lazily by
 * register on the first auth or share call, and login, logout, profile and share calls all use it.
 * Tokens stored by setData or presetData feed getSocialInfo and the SDK session.
 */
package com.pelraro.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.core.AppGlobal;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.core.SocialConstants;
import com.pelraro.sdk.social.data.QQData;
import com.pelraro.sdk.social.data.QQUserData;
import com.pelraro.sdk.social.data.SocialData;
import com.pelraro.sdk.social.data.UserInfoData;
import com.pelraro.sdk.social.events.ShareData;
import com.pelraro.sdk.social.events.SocialEvent;
import com.pelraro.sdk.social.events.SocialEventDispatcher;
import com.tencent.connect.UserInfo;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge to the Tencent QQ SDK. It acts as its own login UI listener and request
 * listener, and reports results as SocialEvents on the dispatcher it extends.
 */
public class TencentQQManager extends SocialEventDispatcher implements IUiListener, IRequestListener {

    private static final String TAG = "TencentQQManager";
    /**
     * Created on first use by getInstance and shared by every caller afterwards.
     */
    private static TencentQQManager instance = null;
    private final Provider mProvider = Provider.QQ;
    private static final String QQ_APP_PACKAGE = "com.tencent.mobileqq";
    /**
     * Token lifetime in seconds, which setData and presetData turn into an absolute expiry in
     * milliseconds. presetData uses this default until setData or clearData replaces it.
     */
    private long expiresIn = 7776000;
    /**
     * Set by auth and share, or filled from AppGlobal during the install check. getUserInfo builds
     * its UserInfo request from it.
     */
    private Context mContext;
    private Tencent mTencent;

    /**
     * Login callback. Gson maps the JSON reply onto QQData, and setData stores it. Any exception
     * thrown while parsing or storing dispatches false instead of true.
     */
    public void onComplete(Object values) {
        JSONObject jsonObject = (JSONObject) values;
        Log.d(TAG, "onComplete = " + jsonObject);

        Gson gson = new Gson();
        try {
            QQData data = gson.fromJson(jsonObject.toString(), QQData.class);
            setData(data);
            dispatchEvent(new SocialEvent(mProvider, "on_auth_complete", true));
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            dispatchEvent(new SocialEvent(mProvider, "on_auth_complete", false));
        }
    }

    /**
     * onError and onCancel dispatch on_auth_complete false.
     */
    @Override
    public void onError(UiError uiError) {
        Log.d(TAG, "onError");
        dispatchEvent(new SocialEvent(mProvider, "on_auth_complete", false));
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "onCancel");
        dispatchEvent(new SocialEvent(mProvider, "on_auth_complete", false));
    }

    /**
     * Request-listener callback. This method and the exception callbacks below only log and never
     * dispatch an event.
     */
    @Override
    public void onComplete(JSONObject jsonObject) {
        Log.d(TAG, "onComplete");
    }

    @Override
    public void onIOException(IOException e) {
        Log.d(TAG, "onIOException");
    }

    @Override
    public void onMalformedURLException(MalformedURLException e) {
        Log.d(TAG, "onMalformedURLException");
    }

    @Override
    public void onJSONException(JSONException e) {
        Log.d(TAG, "onJSONException");
    }

    @Override
    public void onConnectTimeoutException(ConnectTimeoutException e) {
        Log.d(TAG, "onConnectTimeoutException");
    }

    @Override
    public void onSocketTimeoutException(SocketTimeoutException e) {
        Log.d(TAG, "onSocketTimeoutException");
    }

    @Override
    public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
        Log.d(TAG, "onNetworkUnavailableException");
    }

    @Override
    public void onHttpStatusException(HttpUtils.HttpStatusException e) {
        Log.d(TAG, "onHttpStatusException");
    }

    @Override
    public void onUnknowException(Exception e) {
        Log.d(TAG, "onUnknowException");
    }

	/**
	 * Private, so getInstance is the only way to build one. socialData is tagged with the QQ
	 * provider.
	 */
	private TencentQQManager() {
	    socialData = new SocialData(mProvider);
	}

	public static TencentQQManager getInstance() {
		// The first null check skips locking once the instance exists. The second, inside the
		// lock, stops two threads from both constructing one.
		if (instance == null) {
			synchronized(TencentQQManager.class) {
				if (instance == null) {
					instance = new TencentQQManager();
				}
			}
		}
		return instance;
	}

	public void register(Context context) {
        // Each call replaces mTencent with a new handle bound to the configured app id.
        mTencent = Tencent.createInstance(SocialConstants.QQ_APP_ID, context);
	}

    @Override
    /**
     * 功能描述：判断qq是否安装，安装则返回true，未安装返回false
     */
    public boolean isAppInstalled() {
        return appInstalledOrNot(QQ_APP_PACKAGE);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which maps to false.
     * With no context available the answer is also false.
     */
    private boolean appInstalledOrNot(String uri) {
        if (mContext == null) {
            mContext = AppGlobal.getInstance().getContext();
        }
        if (mContext == null) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        boolean bRet = false;

        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            bRet = true;
        } catch (PackageManager.NameNotFoundException e) {
            bRet = false;
        }
        return bRet;
    }

    public void auth(Context context) {
        Log.d(TAG, "auth");

        // Stored so that getUserInfo and the install check have a context later.
        mContext = context;

        if (mTencent == null) {
            register(context);
        }

        // The context must be an Activity because login casts it. The result comes back to this
        // object via onActivityResult and handleLoginData.
        mTencent.login((Activity)context, SocialConstants.QQ_SCOPE, this);
    }

    public void logout(Context context) {
        mTencent.logout(context);
    }

    public String getSocialInfo() {

        // Built by plain concatenation, so a null field appears as the text null inside quotes,
        // e.g. {"access_token":"abc", "refresh_token":"null", "openid":"42"}.
        String info = new StringBuilder()
                .append("{")
                .append("\"access_token\":")
                .append("\"").append(accessToken).append("\"")
                .append(", ")
                .append("\"refresh_token\":")
                .append("\"").append(refreshToken).append("\"")
                .append(", ")
                .append("\"openid\":")
                .append("\"").append(openId).append("\"")
                .append("}")
                .toString();

        return info;
    }

    public UserInfoData getUserInfoData() {
        return userInfo;
    }

    /**
     * Pushes openId and token into the SDK before persisting them through SocialManager, together
     * with the current refreshToken and expiresIn.
     */
    public void setData(QQData data) {
        openId = data.openid;
        accessToken = data.access_token;
        expiresIn = data.expires_in;

        mTencent.setOpenId(openId);
        // Converts relative seconds to absolute milliseconds. For example, expires_in 3600 at now
        // = 1,000,000 ms gives 1,000,000 + 3,600,000 = 4,600,000.
        long expiresTime = System.currentTimeMillis() + expiresIn * 1000;
        mTencent.setAccessToken(accessToken, String.valueOf(expiresTime));
        SocialManager.getInstance().saveStatus(Provider.QQ, openId, accessToken, refreshToken, "", expiresIn);
    }

    @Override
    public void clearData() {
        userId = "";
        accessToken = "";
        refreshToken = "";
        // After this, presetData computes an expiry equal to the current time until setData sets a
        // new lifetime.
        expiresIn = 0;
    }

    @Override
    public void renewAccessToken(APIResponseTask respTask) {
        // do nothing
    }

    public void getUserInfo(APIResponseTask apiResponse) {

        // The SDK token must already hold an openId and access token, set by setData or
        // presetData, before this request is built.
        UserInfo info = new UserInfo(mContext, mTencent.getQQToken());

        Log.d(TAG, "getUserInfo = " + mTencent.getQQToken().getOpenId());
        IUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                Log.d(TAG, "getUserInfo doComplete = " + values);
                Gson gson = new Gson();
                try {
                    QQUserData data = gson.fromJson(values.toString(), QQUserData.class);
                    Log.d(TAG, data.toString());
                    // userInfo is filled before ret is checked, so a non-zero ret still leaves
                    // these fields overwritten.
                    userInfo.username = data.nickname;
                    userInfo.profileImg = data.figureurl_qq_2;
                    userInfo.setGender(data.gender);
                    // Only ret 0 counts as success and carries userInfo. Any other value sends a
                    // failure event with a message instead.
                    if (data.ret == 0) {
                        dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", true, userInfo));
                    } else {
                        dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", false, "Not a valid User"));
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", false, e.toString()));
                }
            }

            @Override
            public void onError(UiError e) {
                // Keeps the base listener's error handling unchanged.
                super.onError(e);
            }
        };

        info.getUserInfo(listener);
    }

    /**
     * Restores a saved session. When mTencent is still null, only the fields are stored and the
     * SDK is left untouched.
     */
    public void presetData(String userId, String accessToken, String refreshToken) {
        this.openId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;

        if(mTencent != null) {
            mTencent.setOpenId(openId);
            // Uses the current expiresIn (the default or the last value set), not a saved expiry.
            long expiresTime = System.currentTimeMillis() + expiresIn * 1000;
            mTencent.setAccessToken(accessToken, String.valueOf(expiresTime));
        }
    }

    @Override
    public void share(Context context, String[] data) {
        // Forwards with no thumbnail.
        share(context, data, null);
    }

    @Override
    public void share(Context context, String[] data, Bitmap thumbnail) {

    }

	/**
	 * A provider mismatch is a caller error and throws. Share results go to a listener of their
	 * own, which only logs, so they never reach the login path of onComplete.
	 */
	@Override
	public void share(Context context, ShareData shareData) {
        if (shareData.provider != Provider.QQ) {
            throw new IllegalStateException("share data's provider not match!");
        }
		Log.d(TAG, "TencentQQManager share data = " + shareData);
        mContext = context;
        if(mTencent == null) {
            register(mContext);
        }

        // URL-and-content shares go through the SDK with the title, summary, link and image URL
        // taken from shareData.
        if (shareData.method == ShareData.Method.shareURLandContent) {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("appName", "\u723d\u751f\u6d3b");
            params.putString("title", shareData.shareTitle);
            params.putString("summary", shareData.shareContent);
            params.putString("targetUrl", shareData.shareUrl);
            params.putString("imageUrl", shareData.thumbUrl);
            mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    Log.d(TAG, "share complete");
                }
            });
        } else if (shareData.method == ShareData.Method.shareTextOnly) {
            // Text-only shares bypass the SDK and send a plain-text intent straight to QQ's
            // JumpActivity. Any other share method does nothing.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // 文本直接发送到QQ，由用户在聊天界面中选择好友或群
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareData.shareContent);
            sendIntent.setType("text/plain");
            sendIntent.setClassName(QQ_APP_PACKAGE, "com.tencent.mobileqq.activity.JumpActivity");
            try {
                // Throws when QQ is not installed, which the catch below logs instead of
                // propagating.
                mContext.startActivity(sendIntent);
            } catch (Exception e) {
                Log.d(TAG, "请先安装QQ应用");
            }
        }
	}

    /**
     * The hosting Activity must forward its results here. Only a successful result for the login
     * request code is passed on to handleLoginData with this object as listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");

        Log.d(TAG, "requestCode = " + requestCode);
        Log.d(TAG, "resultCode = " + resultCode);
        // 11101: QQ login request code
        if (requestCode == 11101 && resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "Constants.REQUEST_LOGIN");
            mTencent.handleLoginData(data, this);
        }
    }
}
