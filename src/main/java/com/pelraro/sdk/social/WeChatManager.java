/*
 * Handles WeChat login and sharing as a lazily created singleton that reports results to listeners
 * through the inherited event dispatcher. Login and the string-array share both start the host
 * app's WXEntryActivity, found by reflection from the package name. Token fields come from setData
 * or presetData and are then used by the asynchronous OkHttp calls renewAccessToken and
 * getUserInfo, which report through an APIResponseTask callback. The ShareData share path builds
 * WeChat SDK requests and sends them through api, which in this class only registerApp assigns,
 * reached through isAppInstalled.
 */
package com.pelraro.sdk.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.core.AppGlobal;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.core.SocialConstants;
import com.pelraro.sdk.social.data.SocialData;
import com.pelraro.sdk.social.data.UserInfoData;
import com.pelraro.sdk.social.data.WeChatData;
import com.pelraro.sdk.social.data.WeChatUserData;
import com.pelraro.sdk.social.events.ShareData;
import com.pelraro.sdk.social.events.SocialEvent;
import com.pelraro.sdk.social.events.SocialEventDispatcher;
import com.pelraro.sdk.utils.BitmapUtils;
import com.pelraro.sdk.utils.ErrorUtils;
import com.pelraro.sdk.utils.ShareUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

/**
 * WeChat Manager, for auth & share.
 */


// features :
//  1. auth login to get info
//  2. share some content to wechat

public class WeChatManager extends SocialEventDispatcher {
    private static final String TAG = "WeChatManager";


    private static WeChatManager instance = null;
    private final String kScheme = "https";
    private final String kHost = "api.weixin.qq.com";
    private final String kSNS = "sns";
    private final String kOauth2 = "oauth2";
    private final String kAccessToken = "access_token";
    private final String kRefreshToken = "refresh_token";
    private final String kUserInfo = "userinfo";

    /**
     * Tags every SocialEvent sent from here and the SocialData made in the constructor.
     */
    private final Provider mProvider = Provider.WeChat;
    /**
     * Filled lazily from AppGlobal in isAppInstalled and read only by registerApp.
     */
    private Context mContext;

    /**
     * Set to false by auth(Context) and to true by share(Context, String[], Bitmap) before each
     * starts the entry activity, so isWeChatShare() tells which of the two launches happened last.
     */
    private boolean isWeChatShare = false;

    // official
    protected IWXAPI api;
    // Data
    private String unionId = "";
    /**
     * Copied from the token response, passed on to saveStatus and reset to 0 by clearData;
     * presetData leaves it unchanged.
     */
    private long expiresIn = 0;

    /**
     * Private so that getInstance is the only way to get an instance; socialData is an inherited
     * field.
     */
    private WeChatManager()
    {
        super();
        socialData = new SocialData(mProvider);
    }

    public boolean isWeChatShare() {
        return isWeChatShare;
    }

    public void setIsWeChatShare(boolean weChatShare)
    {
        isWeChatShare = weChatShare;
    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static WeChatManager getInstance()
    {
        if (instance == null)
        { synchronized (WeChatManager.class)
        {
            if (instance == null)
            {
                instance = new WeChatManager();
            } }
        }

        return instance;
    }

    /**
     * Adds no FLAG_ACTIVITY_NEW_TASK, unlike auth(Context), so context should be an Activity for
     * the start to succeed.
     */
    public void auth(Context context, Class<?> cls)
    {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }

    //==========WeChatManager's interface==================================
    @Override
    public void register(Context context)
    {

    }

    /**
     * The entry class name is the app package plus ".wxapi.WXEntryActivity", for example
     * com.example.game.wxapi.WXEntryActivity. If that class is missing, only a stack trace is
     * printed: nothing starts and no event is dispatched. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it.
     */
    @Override
    public void auth(Context context) {
        getInstance().setIsWeChatShare(false);
        String packName = context.getPackageName();
        Class<?> entryActivityClass = null;
        try {
            entryActivityClass = Class.forName(packName + ".wxapi.WXEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (entryActivityClass!= null)
        {
            Intent intent = new Intent(context, entryActivityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Sends on_auth_complete with the flag to listeners; no method in this class calls it, so
     * whichever code finishes the login must call it.
     */
    public void callOnAuthComplete(boolean isSuccess)
    {
        Log.d(TAG, "callOnAuthComplete = " + isSuccess);
        dispatchEvent(new SocialEvent(mProvider, "on_auth_complete", isSuccess));
    }

    /**
     * Overwrites every token field and the expiry, then persists them through SocialManager with
     * an empty fourth argument. The fields are set first so that the saved values match what later
     * requests use; renewAccessToken calls this on success.
     */
    public void setData(WeChatData data)
    {
        this.openId = data.openid; // WeChat override openid
        this.unionId = data.unionid; // WeChat override unionid
        this.accessToken = data.access_token;
        this.refreshToken = data.refresh_token;
        this.expiresIn = data.expires_in;
        SocialManager.getInstance().saveStatus(Provider.WeChat, openId, accessToken, refreshToken, "", expiresIn);
    }

    public String getSocialInfo()
    {
        // Values are concatenated as they are, so a null field shows up as the text "null" inside
        // quotes, and after clearData every value is "".
        String info = "{\"access_token\":\"" + accessToken + "\""
                + ", \"refresh_token\":\"" + refreshToken + "\""
                + ", \"openid\":\"" + openId + "\""
                + ", \"unionid\":\"" + unionId + "\""
                + "}";

        return info;
    }

    /**
     * Returns the shared inherited object that getUserInfo fills in place, so callers see later
     * updates through the same reference.
     */
    public UserInfoData getUserInfoData()
    {
        return userInfo;
    }

    /**
     * userInfo is not cleared here, only the token fields and the expiry.
     */
    @Override
    public void clearData()
    {
        this.openId = "";
        this.unionId = "";
        this.accessToken = "";
        this.refreshToken = "";
        this.expiresIn = 0;
    }

    /**
     * Sends appid, grant_type=refresh_token and the current refreshToken as query parameters. The
     * callback methods run on OkHttp's worker thread, not on the caller's thread, so callback must
     * not assume the UI thread.
     */
    @Override
    public void renewAccessToken(final APIResponseTask callback) {
        try {

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kSNS);
            httpBuilder.addPathSegment(kOauth2);
            httpBuilder.addPathSegment(kRefreshToken);
            httpBuilder.addQueryParameter("appid", SocialConstants.WX_APP_ID);
            httpBuilder.addQueryParameter("grant_type", kRefreshToken);
            httpBuilder.addQueryParameter(kRefreshToken, refreshToken);
            httpBuilder.build();
            Log.d(TAG, "renewAccessToken request");
            String httppath = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(httppath)
                    .get() // default
                    .build();

            OkHttpClient client = new OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A non-2xx reply fails with the body text when there is a body, otherwise
                    // with the HTTP status message only.
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if (response.body() != null) {
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        } else {
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jstring = response.body().string();
                        Log.d(TAG, "renewAccessToken response received");
                        Gson gson = new Gson();
                        try {
                            // Gson returns null for an empty body, so the null check below then
                            // throws, and the catch turns that into onFail.
                            WeChatData weChatData = gson.fromJson(jstring, WeChatData.class);
                            // WeChat answers an error with HTTP 200 and {"errcode","errmsg"}: no token.
                            if (weChatData.access_token == null) throw new IllegalStateException(jstring);
                            // Tokens are stored before onSuccess so the callback can read the
                            // renewed values.
                            setData(weChatData);
                            callback.onSuccess();
                            Log.d(TAG, weChatData.toString());
                        }
                        catch (Exception e) {
                            // Catches JSON syntax errors and the missing-token case alike, so a
                            // bad reply never reaches setData.
                            callback.onFail(ErrorUtils.getException(e.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while the request is built or enqueued, before any network
            // callback exists.
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    /**
     * Needs openId and accessToken from setData or presetData first. Every exit path both calls
     * callback and dispatches on_get_user_info_complete, carrying the error text on failure or
     * userInfo on success.
     */
    @Override
    public void getUserInfo(final APIResponseTask callback) {
        // Request: https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID
        try {

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kSNS);
            httpBuilder.addPathSegment(kUserInfo);
            httpBuilder.addQueryParameter("openid", openId);
            httpBuilder.addQueryParameter(kAccessToken, accessToken);
            httpBuilder.build();
            String httppath = httpBuilder.toString();
            Log.d(TAG, "getUserInfo request");
            Request request = new Request.Builder()
                    .url(httppath)
                    .get() // default
                    .build();

            OkHttpClient client = new OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                    dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", false, e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if (response.body() != null) {
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        } else {
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                        dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", false, response.message()));
                    } else {
                        String jstring = response.body().string();
                        Log.d(TAG, jstring);
                        Gson gson = new Gson();
                        try {
                            WeChatUserData weChatUserData = gson.fromJson(jstring, WeChatUserData.class);
                            // WeChat answers an error with HTTP 200 and {"errcode","errmsg"}: no user fields.
                            if (weChatUserData.nickname == null) throw new IllegalStateException(jstring);
                            Log.d(TAG, weChatUserData.toString());
                            // Writes into the shared userInfo before onSuccess and the event, so
                            // both see the new name, image and gender.
                            userInfo.username     = weChatUserData.nickname;
                            userInfo.profileImg   = weChatUserData.headimgurl;
                            userInfo.setGender(weChatUserData.sex);
                            callback.onSuccess();
                            dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", true, userInfo));
                        }
                        catch (Exception e) {
                            callback.onFail(ErrorUtils.getException(e.toString()));
                            dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", false, e.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
            dispatchEvent(new SocialEvent(mProvider, "on_get_user_info_complete", false, e.toString()));
        }
    }

    /**
     * userExtra is taken as the refresh token. unionId and expiresIn keep their old values, and
     * unlike setData nothing is persisted.
     */
    @Override
    public void presetData(String userId, String userToken, String userExtra) {
        this.openId = userId;
        this.accessToken = userToken;
        this.refreshToken = userExtra;
    }

    @Override
    public void share(Context context, String[] contents) {
    }

    /**
     * The scene extra is always 1 and the thumb travels as bytes. Title and content are added only
     * when contents has at least two entries, so a one-element array adds neither. No
     * FLAG_ACTIVITY_NEW_TASK is set, unlike auth(Context).
     */
    @Override
    public void share(Context context, String[] contents, Bitmap thumb) {
        getInstance().setIsWeChatShare(true);
        String packName = context.getPackageName();
        Class<?> entryActivityClass = null;
        try {
            entryActivityClass = Class.forName(packName + ".wxapi.WXEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (entryActivityClass!= null)
        {
            Intent intent = new Intent(context, entryActivityClass);
            intent.putExtra(ShareUtils.WECHAT_SCENE, 1);

            if (thumb != null) {
                byte[] data = BitmapUtils.BitmapToBytes(thumb);
                intent.putExtra(ShareUtils.IMAGE_DATA, data);
            }
            if (contents != null && contents.length > 1) {
                intent.putExtra(ShareUtils.TITLE_STRING, contents[0]);
                intent.putExtra(ShareUtils.CONTENT_STRING, contents[1]);
            }
            context.startActivity(intent);
            Log.d(TAG, "shareToWX:startActivity");
        }
    }

    /**
     * Like the other two builders, it needs api to be non-null. WXSceneSession maps to scene 0 and
     * WXSceneTimeline to scene 1, and any other channel leaves the Req default.
     */
    protected void shareUrlAndContent(ShareData.WeChatShareData shareData)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareData.shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareData.shareTitle;
        msg.description = shareData.shareContent;
        // The thumbnail is optional for a webpage share.
        if (shareData.thumb != null)
            msg.setThumbImage(shareData.thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is "webpage" followed by the current milliseconds, so two calls in the same
        // millisecond get the same id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (shareData.channel == ShareData.WeChatShareData.Channel.WXSceneSession) req.scene = 0;
        else if (shareData.channel == ShareData.WeChatShareData.Channel.WXSceneTimeline) req.scene = 1;
        api.sendReq(req);
    }

    /**
     * shareTitle becomes the sent text and shareContent the description; any thumb is ignored.
     */
    protected void shareTextOnly(ShareData.WeChatShareData shareData)
    {
        WXTextObject textObj = new WXTextObject();
        textObj.text = shareData.shareTitle;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = shareData.shareContent;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        if (shareData.channel == ShareData.WeChatShareData.Channel.WXSceneSession) req.scene = 0;
        else if (shareData.channel == ShareData.WeChatShareData.Channel.WXSceneTimeline) req.scene = 1;
        api.sendReq(req);
    }

    /**
     * shareData.thumb is sent as the full image itself, and shareTitle is not used.
     */
    protected void shareImage(ShareData.WeChatShareData shareData)
    {
        WXImageObject imgObj = new WXImageObject(shareData.thumb);
        WXMediaMessage msg = new WXMediaMessage(imgObj);
        msg.mediaObject = imgObj;
        msg.description = shareData.shareContent;


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        if (shareData.channel == ShareData.WeChatShareData.Channel.WXSceneSession) req.scene = 0;
        else if (shareData.channel == ShareData.WeChatShareData.Channel.WXSceneTimeline) req.scene = 1;
        api.sendReq(req);
    }

    /**
     * Any WeChat-provider data is cast to WeChatShareData, and any other type fails with
     * ClassCastException. A method other than the three handled here does nothing, while another
     * provider throws.
     */
    @Override
    public void share(Context context, ShareData shareData)
    {
        if (shareData.provider == Provider.WeChat)
        {
            Log.d(TAG, "WeChatManager share data = " + shareData);
            ShareData.WeChatShareData weChatShareData = (ShareData.WeChatShareData) shareData;

            if (weChatShareData.method == ShareData.Method.shareURLandContent)
            {
                Log.d(TAG, "share url & content!");
                shareUrlAndContent(weChatShareData);
            }
            else if (weChatShareData.method == ShareData.Method.shareTextOnly)
            {
                Log.d(TAG, "share text Only!");
                shareTextOnly(weChatShareData);
            }
            else if (weChatShareData.method == ShareData.Method.shareImage)
            {
                Log.d(TAG, "share image!");
                shareImage(weChatShareData);
            }
        }

        else
        {
            throw new IllegalStateException("share data's provider not match!");
        }

    }

    /**
     * Creates and registers a fresh api on every call, checks both that WeChat is installed and
     * that it supports the API, then unregisters. The api field still holds that unregistered
     * instance afterwards.
     */
    @Override
    public boolean isAppInstalled() {
        Log.d(TAG, "shareToWX:isAppInstalled");
        if (mContext == null) {
            mContext = AppGlobal.getInstance().getContext();
        }
        this.registerApp();
        boolean isInstalled = true;
        if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI())
        {
            isInstalled = false;
        }
        this.unregisterApp();
        return isInstalled;
    }

    //----------internal func-----------------
    private void registerApp() {
        api = WXAPIFactory.createWXAPI(mContext, SocialConstants.WX_APP_ID, false);
        api.registerApp(SocialConstants.WX_APP_ID);
    }

    private void unregisterApp() {
        api.unregisterApp();
    }

    /**
     * A null type yields only the millisecond count; otherwise the type is prefixed, for example
     * "text" plus the millis.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
