/*
 * Singleton that connects the SDK's social layer to Weibo: it runs OAuth authorization through the
 * Weibo SSO handler, keeps the resulting uid and tokens and persists them through SocialManager,
 * renews the token with an OkHttp POST, loads the user's profile and posts text or image shares.
 * renewAccessToken reports through its APIResponseTask callback, while authorization, profile and
 * share results are dispatched as SocialEvents. The Context last passed to auth or share is kept
 * and reused; authorization and app sharing cast it to Activity, and the host Activity must
 * forward onActivityResult so a started authorization can finish.
 */
package com.pelraro.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.core.AppGlobal;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.core.SocialConstants;
import com.pelraro.sdk.social.data.SocialData;
import com.pelraro.sdk.social.data.UserInfoData;
import com.pelraro.sdk.social.events.ShareData;
import com.pelraro.sdk.social.events.SocialEvent;
import com.pelraro.sdk.social.events.SocialEventDispatcher;
import com.pelraro.sdk.utils.ErrorUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * The userId, accessToken, refreshToken and userInfo fields used below are not declared here and
 * are inherited from SocialEventDispatcher, which also supplies dispatchEvent.
 */
public class SinaWeiboManager extends SocialEventDispatcher {
    private static final String TAG = "SinaWeiboManager";

    private static SinaWeiboManager instance = null;

    private SinaWeiboManager() {
        // Java runs instance field initializers before this body whatever their position, so
        // mProvider is already Provider.Weibo here.
        socialData = new SocialData(mProvider);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a manager.
     */
    public static SinaWeiboManager getInstance() {
        if (instance == null) {
            synchronized (SinaWeiboManager.class) {
                if (instance == null) {
                    instance = new SinaWeiboManager();
                }
            }
        }
        return instance;
    }


    private final Provider mProvider = Provider.Weibo;

    private IWeiboShareAPI WBShareAPI;

    /**
     * Set only by parsing an auth or renewal response; presetData does not touch it, and
     * getUserInfo and the no-app share path read it.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Replaced on each authorization and kept so onActivityResult can hand the result back to the
     * handler that started it.
     */
    public SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    private UsersAPI mUsersAPI;
    private StatusesAPI statusesAPI;
    /**
     * Context from the last auth or share call, or the application context when isAppInstalled
     * runs first; it is cast to Activity when authorizing or sending to the app.
     */
    private Context mContext;
    private long expiresIn = 0;

    @Override
    public void register(Context context) {

    }

    /**
     * Authorization starts only for an Activity; with any other Context nothing happens and no
     * event is dispatched.
     */
    @Override
    public void auth(Context context) {
        Log.d(TAG, "auth");
        mContext = context;
        if (mContext instanceof Activity) {
            mAuthInfo = new AuthInfo(mContext, SocialConstants.WB_APP_KEY, SocialConstants.WB_REDIRECT_URL, SocialConstants.WB_SCOPE);
            mSsoHandler = new SsoHandler((Activity) context, mAuthInfo);
            mSsoHandler.authorize(new AuthListener());
        }
    }

    /**
     * mAccessToken and userInfo are left in place; only the stored strings and expiry are reset.
     */
    @Override
    public void clearData() {
        userId = "";
        accessToken = "";
        refreshToken = "";
        expiresIn = 0;
    }

    /**
     * The request is asynchronous, so the callback runs on OkHttp's thread for network results but
     * on the calling thread for the early failures.
     */
    @Override
    public void renewAccessToken(final APIResponseTask callback) {
        // Without a refresh token the callback is failed at once.
        if (refreshToken.isEmpty()) {
            Log.d(TAG, "Missing refreshToken");
            callback.onFail(ErrorUtils.getException("Missing refreshToken"));
        } else {
            Log.d(TAG, "renewing access token");
            try {
                HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
                httpBuilder
                        .scheme("https")
                        .host("api.weibo.com")
                        .addPathSegment("oauth2")
                        .addPathSegment("access_token")
                        .addQueryParameter("client_id", SocialConstants.WB_APP_KEY)
                        .addQueryParameter("client_secret", SocialConstants.WB_APP_SECRET)
                        .addQueryParameter("redirect_uri", SocialConstants.WB_REDIRECT_URL)
                        .addQueryParameter("refresh_token", refreshToken)
                        .addQueryParameter("grant_type", "refresh_token")
                        .build();
                String url = httpBuilder.toString();

                // Every parameter travels in the query string; this empty form body only makes the
                // request a POST.
                final RequestBody formBody = new FormEncodingBuilder().build();

                final Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();

                final OkHttpClient client = new OkHttpClient();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "onFailure");
                        callback.onFail(ErrorUtils.getException(e.toString()));
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // A non-2xx reply fails the callback with the body text when there is a
                        // body, otherwise with the status message.
                        if (!response.isSuccessful()) {
                            Log.d(TAG, "Unexpected code " + response);
                            if (response.body() != null) {
                                callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                            } else {
                                callback.onFail(ErrorUtils.getException(response.message()));
                            }
                        } else {
                            String jsonString = response.body().string();
                            try {
                                // mAccessToken is replaced either way, but the stored uid and
                                // tokens change through setData only when the new session is
                                // valid.
                                mAccessToken = Oauth2AccessToken.parseAccessToken(jsonString);
                                if (mAccessToken.isSessionValid()) {
                                    Log.d(TAG, "renew token success");
                                    setData(mAccessToken);
                                    callback.onSuccess();
                                } else {
                                    callback.onFail(ErrorUtils.getException("Weibo Invalid AccessToken"));
                                }

                            } catch (Exception e) {
                                callback.onFail(ErrorUtils.getException(e.toString()));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                Log.d(TAG, "Exception = " + e.toString());
                callback.onFail(ErrorUtils.getException(e.toString()));
            }
        }
    }

    @Override
    public void getUserInfo(APIResponseTask callback) {
        // userId is parsed with Long.parseLong below, so an empty string (as left by clearData)
        // is rejected here as well.
        if (mAccessToken == null || TextUtils.isEmpty(userId)) {
            dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", false, "Not a valid User"));
        } else {
            mUsersAPI = new UsersAPI(mContext, SocialConstants.WB_APP_KEY, mAccessToken);
            // The lookup is asynchronous and its outcome is dispatched by mRequestListener as
            // on_get_user_info_complete rather than through callback.
            mUsersAPI.show(Long.parseLong(userId), mRequestListener);
        }
    }

    /**
     * Only the inherited strings are set; if no token has been parsed yet, mAccessToken stays null
     * and getUserInfo keeps reporting no valid user until auth or renewal sets it.
     */
    @Override
    public void presetData(String userId, String accessToken, String refreshToken) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * shareValues[1] is the text; on the path without the app, [2] and [3] are passed as latitude
     * and longitude, so the array needs four entries.
     */
    @Override
    public void share(final Context context, String[] shareValues) {
        mContext = context;
        shareToWB(shareValues, null);
    }

    @Override
    public void share(final Context context, String[] shareValues, Bitmap thumb) {
        mContext = context;
        shareToWB(shareValues, thumb);
    }

    /**
     * Each call creates a fresh share API and keeps it in WBShareAPI.
     */
    @Override
    public boolean isAppInstalled() {
        if(mContext == null) {
            mContext = AppGlobal.getInstance().getContext();
        }
        WBShareAPI = WeiboShareSDK.createWeiboAPI(mContext, SocialConstants.WB_APP_KEY);
        return WBShareAPI != null && WBShareAPI.isWeiboAppInstalled();
    }

    @Override
    public void share(Context context, ShareData shareData) {
        mContext = context;
        // Only the text is given: no title and no location.
        String[] shareValues = new String[4];
        // shareToWB never reads index 0.
        shareValues[0] = "";
        shareValues[1] = shareData.shareContent;
        shareValues[2] = "";
        shareValues[3] = "";
        shareToWB(shareValues, shareData.thumb);
    }


    /**
     * Listener for the explicit auth() flow; cancel and exception dispatch on_auth_complete false.
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            Log.d(TAG, "onComplete");
            // On success the tokens are stored before the event is dispatched, so listeners can
            // read them.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                setData(mAccessToken);
                dispatchEvent(new SocialEvent(mProvider, "on_auth_complete", true));
            } else {

                // The message and any returned code are only logged; the failure event carries no
                // detail.
                String message = "auth_failed";
                String code = values.getString("code");
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Log.d(TAG, message);
                dispatchEvent(new SocialEvent(mProvider, "on_auth_complete", false));
            }

        }

        @Override
        public void onCancel() {
            Log.d(TAG, "auth cancel");
            dispatchEvent(new SocialEvent(mProvider, "on_auth_complete", false));
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.d(TAG, e.getLocalizedMessage());
            dispatchEvent(new SocialEvent(mProvider, "on_auth_complete", false));
        }
    }

    /**
     * One listener serves every getUserInfo call and fills the shared userInfo object in place.
     */
    private RequestListener mRequestListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            Log.d(TAG, "onComplete = " + response);
            // An empty response dispatches no event at all.
            if (!response.isEmpty()) {
                User user = User.parse(response);
                if (user != null) {

                    Log.d(TAG, user.screen_name + ", " + user.gender + ", " + user.profile_image_url);
                    userInfo.username = user.screen_name;
                    userInfo.profileImg = user.profile_image_url;
                    userInfo.setGender(user.gender);
                    dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", true, userInfo));
                } else {
                    Log.d(TAG, "Not is User");
                    dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", false, "Not a valid User"));
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.d(TAG, "onWeiboException = " + e.getLocalizedMessage());
            dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", false, e.getLocalizedMessage()));
        }
    };

    /**
     * With the app installed the message is handed to it; otherwise shareInNoWB posts over HTTP,
     * authorizing first if needed.
     */
    private void shareToWB(String[] shareValues, Bitmap _imageObject) {
        WBShareAPI = WeiboShareSDK.createWeiboAPI(mContext, SocialConstants.WB_APP_KEY);
        if (WBShareAPI == null || !WBShareAPI.isWeiboAppInstalled()) {
            shareInNoWB(shareValues, _imageObject);
            return;
        }
        WBShareAPI.registerApp();
        // This path dispatches no on_share_complete event itself.
        shareWithBitmap(WBShareAPI, _imageObject, shareValues[1]);
    }

    /**
     * Text is always set and the image only when one is given; the transaction id is the current
     * time in milliseconds.
     */
    private void shareWithBitmap(IWeiboShareAPI shareAPI, Bitmap _imageObject, String _textObject) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj(_textObject);
        if(_imageObject != null) {
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(_imageObject);
            weiboMessage.mediaObject = imageObject;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.multiMessage = weiboMessage;
        request.transaction = String.valueOf(System.currentTimeMillis());

        // mContext must be an Activity here, or the cast throws ClassCastException.
        shareAPI.sendRequest((Activity) mContext, request);
    }

    private void shareInNoWB(final String[] shareValues, final Bitmap _imageObject) {
        // A stored token is reused only when it exists, its session is valid and its expiry is
        // still in the future.
        if (mAccessToken == null || !mAccessToken.isSessionValid() || !isDateValid(mAccessToken.getExpiresTime())) {
            Log.d(TAG, "mAccessToken == null");
            mAuthInfo = new AuthInfo(mContext, SocialConstants.WB_APP_KEY, SocialConstants.WB_REDIRECT_URL, SocialConstants.WB_SCOPE);
            mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                    // The share starts before setData saves the new token; its outcome is
                    // dispatched by shareWithSSO's listeners.
                    shareWithSSO(shareValues[1], _imageObject, shareValues[2], shareValues[3]);
                    setData(mAccessToken);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    Log.d(TAG, e.getLocalizedMessage());
                    dispatchEvent(new SocialEvent(mProvider, "on_share_complete", false, e.getLocalizedMessage()));
                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "on Cancel");
                    dispatchEvent(new SocialEvent(mProvider, "on_share_complete", false));
                }
            });
        } else {
            shareWithSSO(shareValues[1], _imageObject, shareValues[2], shareValues[3]);
        }
    }


    private TextObject getTextObj(String _textObject) {
        TextObject textObject = new TextObject();
        textObject.text = _textObject;
        return textObject;
    }

    /**
     * The type prefixes the millisecond time: "img" at 1234 ms gives "img1234", and null gives
     * "1234".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Text alone goes through update and text with an image through upload; both dispatch
     * on_share_complete with the outcome.
     */
    private void shareWithSSO(String _shareTitle, Bitmap _imageObject, String _lat, String _lng) {
        statusesAPI = new StatusesAPI(mContext, SocialConstants.WB_APP_KEY, mAccessToken);
        if(_imageObject == null) {
        statusesAPI.update(_shareTitle, _lat, _lng, new RequestListener() {
            @Override
            public void onComplete(String s) {
                Log.d(TAG, "weibo share complete");
                dispatchEvent(new SocialEvent(mProvider, "on_share_complete", true));
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Log.d(TAG, e.getLocalizedMessage());
                dispatchEvent(new SocialEvent(mProvider, "on_share_complete", false, e.getLocalizedMessage()));
            }
        });
        } else {
            statusesAPI.upload(_shareTitle, _imageObject, _lat, _lng, new RequestListener() {
                @Override
                public void onComplete(String s) {
                    Log.d(TAG, "weibo share complete");
                    dispatchEvent(new SocialEvent(mProvider, "on_share_complete", true));
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    Log.d(TAG, e.getLocalizedMessage());
                    dispatchEvent(new SocialEvent(mProvider, "on_share_complete", false, e.getLocalizedMessage()));
                }
            });
        }
    }

    /**
     * True only while now is strictly before the expiry: with an expiry of 1000 and now at 1000
     * the result is false.
     */
    private boolean isDateValid(final long expiredTimeMillis) {
        Log.d(TAG, "now" + System.currentTimeMillis());
        Log.d(TAG, "validTime" + expiredTimeMillis);
        return System.currentTimeMillis() < expiredTimeMillis;
    }

    /**
     * The parameter shadows the mAccessToken field, which stays unchanged; the values are copied
     * to the inherited fields and saved with an empty string as the fourth argument.
     */
    public void setData(Oauth2AccessToken mAccessToken) {
        userId = mAccessToken.getUid();
        accessToken = mAccessToken.getToken();
        refreshToken = mAccessToken.getRefreshToken();
        expiresIn = mAccessToken.getExpiresTime();
        SocialManager.getInstance().saveStatus(mProvider, userId, accessToken, refreshToken, "", expiresIn);
    }

    /**
     * Values are concatenated into the JSON text as they are, with keys access_token,
     * refresh_token and userID.
     */
    public String getSocialInfo() {
        String json = "{\"access_token\":\"" + accessToken + "\", \"refresh_token\":\"" + refreshToken + "\", \"userID\":\"" + userId + "\"}";
        return json;
    }

    /**
     * The same object that mRequestListener fills, so it changes after each successful profile
     * lookup.
     */
    public UserInfoData getUserInfoData() {
        return userInfo;
    }

    /**
     * The host Activity must call this from its own onActivityResult; it does nothing when no
     * authorization has been started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            Log.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode);
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
