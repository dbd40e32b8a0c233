/*
 * Runs the WeChat SDK round trip for sharing and login. The activity reads share extras from its
 * launching intent, registers with WeChat and hands that intent to the SDK, which calls back onReq
 * or onResp on this object. Sharing sends an image message with a thumbnail when image bytes were
 * decoded, and a text message otherwise. Login sends an auth request, and onResp stores the
 * returned code. getAccessToken must run after that to exchange the code for a token over HTTPS.
 * Its result goes to the caller's APIResponseTask and to WeChatManager, which gets the parsed data
 * and an auth-complete flag posted to the main thread.
 */
package com.pelraro.sdk.social.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.social.WeChatManager;
import com.pelraro.sdk.social.core.SocialConstants;
import com.pelraro.sdk.social.data.WeChatData;
import com.pelraro.sdk.utils.BitmapUtils;
import com.pelraro.sdk.utils.ErrorUtils;
import com.pelraro.sdk.utils.ShareUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    protected final static String TAG = "BaseWXEntryActivity";
    protected IWXAPI api;
    protected String authCode;
    protected String titleString = "";
    protected String contentString = "";
    private Bitmap bitmap;

    /**
     * Used as both width and height of the thumbnail in pixels, so a 600x300 image becomes a
     * 150x150 thumbnail and its aspect ratio is not kept.
     */
    private final static int THUMB_SIZE = 150;

    private final String kAPI_AccessToken       = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%@&secret=%@&code=%@&grant_type=authorization_code";
    private final String kAPI_RefreshToken      = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%@&grant_type=refresh_token&refresh_token=%@";
    private final String kAPI_UserInfo          = "https://api.weixin.qq.com/sns/userinfo?access_token=%@&openid=%@";

    private final String kScheme = "https";
    private final String kHost = "api.weixin.qq.com";
    private final String kSNS = "sns";
    private final String kOauth2 = "oauth2";
    private final String kAccessToken = "access_token";
    private final String kRefreshToken = "refresh_token";
    private final String kUserInfo  = "userinfo";

    /**
     * Assigned only after a token response parses with a non-null access_token; a failed exchange
     * leaves it unchanged.
     */
    public WeChatData mData;
    /**
     * Written by onResp: isLogged tracks whether the latest auth response succeeded, and
     * isFinished turns true once any response arrives.
     */
    protected Boolean isLogged = false;
    protected Boolean isFinished = false;

    /**
     * Copied into every SendMessageToWX request; stays 1 when the intent carries no scene extra.
     */
    private int scene = 1; // Share scene

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null intent leaves scene at 1, both strings at "" and no bitmap.
        if(getIntent() != null) {
            // Set share scene
            scene = getIntent().getIntExtra(ShareUtils.WECHAT_SCENE, 1);
            titleString = getIntent().getStringExtra(ShareUtils.TITLE_STRING);
            contentString = getIntent().getStringExtra(ShareUtils.CONTENT_STRING);
            // Image bytes are decoded only when there is no text, so a text extra wins over an
            // image; a missing extra comes back as null, which this check also covers.
            if (contentString == null || contentString.isEmpty()) {
                byte[] bis = getIntent().getByteArrayExtra(ShareUtils.IMAGE_DATA);
                if (bis != null) {
                    bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                }
            }
        }

        Log.d(TAG, "shareToWX");
        // Runs after the extras are read, so the share content is in place before the SDK can call
        // back; it also creates api, which every other method relies on.
        registerApp();

    }

    protected void registerApp() {
        api = WXAPIFactory.createWXAPI(this, SocialConstants.WX_APP_ID, false);
        api.registerApp(SocialConstants.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    private void unregisterApp() {
        api.unregisterApp();
    }

    /**
     * Starts login; the result arrives later in onResp as a SendAuth.Resp, whose code
     * getAccessToken then exchanges.
     */
    protected void auth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SocialConstants.WX_SCOPE;
        req.state = "heha_sdk_aos";
        api.sendReq(req);
    }

    protected void share() {
        Log.d(TAG, "shareToWX");
        share(bitmap);

    }

    /**
     * Sends an image message when bitmap is non-null, and otherwise falls back to a text message
     * built from contentString.
     */
    protected void share(Bitmap bitmap) {
        if (bitmap != null) {
            WXImageObject imgObj = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            // createScaledBitmap may return the same instance when no scaling is needed
            if (thumbBitmap != bitmap) {
                // After this the caller's bitmap is recycled and must not be drawn again; the
                // thumbnail bytes below come from the scaled copy.
                bitmap.recycle();
            }
            msg.thumbData = BitmapUtils.BitmapToBytes(thumbBitmap);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Current time in milliseconds, as a decimal string, tags the request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        } else {
            shareToWxWithText();
        }

    }
    /**
     * contentString may be null here when the intent had neither content nor image; it serves as
     * both the text and the description.
     */
    private void shareToWxWithText() {
        //初始化一个WXTextObject对象
        WXTextObject textObject = new WXTextObject();
        textObject.text = contentString;
        //用WXTextObject对象初始化一个mediaObject对象
        WXMediaMessage msg = new WXMediaMessage(textObject);
        //描述
        msg.description = contentString;

        //初始化Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        //调用api接口发送数据到微信
        api.sendReq(req);
    }

    /**
     * Exchanges authCode for tokens, so call it only after onResp has stored a code from a
     * successful auth response. The HTTP call runs on an OkHttp worker thread, so the callback's
     * methods are invoked off the main thread.
     */
    protected void getAccessToken(final APIResponseTask callback) {
        Log.d(TAG, "getAccessToken");
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kSNS);
            httpBuilder.addPathSegment(kOauth2);
            httpBuilder.addPathSegment(kAccessToken);
            httpBuilder.addQueryParameter("appid", SocialConstants.WX_APP_ID);
            httpBuilder.addQueryParameter("secret", SocialConstants.WX_APP_SECRET);
            httpBuilder.addQueryParameter("code", authCode);
            httpBuilder.addQueryParameter("grant_type", "authorization_code");
            httpBuilder.build();
            // Query parameters carry the app secret and auth code, so only the path is logged
            Log.d(TAG, kScheme + "://" + kHost + "/" + kSNS + "/" + kOauth2 + "/" + kAccessToken);

            String url = httpBuilder.toString();
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            OkHttpClient client = new OkHttpClient();
            // enqueue returns at once; either onFailure or onResponse runs later on a background
            // thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    // callOnAuthComplete only posts to the main thread, so callback.onFail below
                    // may run before WeChatManager hears the result.
                    callOnAuthComplete(false);
                    callback.onFail(ErrorUtils.getException(e.getMessage()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // A non-2xx HTTP status is reported as a failure carrying the status message.
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        callOnAuthComplete(false);
                        callback.onFail(ErrorUtils.getException(response.message()));
                    } else {
                        String jsonString = response.body().string();
                        Log.d(TAG, "access token response length = " + jsonString.length());
                        Gson gson = new Gson();
                        try {
                            // An empty body makes Gson return null, so the access_token check
                            // throws NullPointerException and the catch below reports the failure
                            // the same way.
                            WeChatData data = gson.fromJson(jsonString, WeChatData.class);
                            // WeChat answers an error with HTTP 200 and {"errcode","errmsg"}: no token.
                            if (data.access_token == null) throw new IllegalStateException(jsonString);

                            // Data is stored in mData and WeChatManager before the completion flag
                            // is posted and before onSuccess, so whoever reacts can already read
                            // it.
                            mData = data;
                            WeChatManager.getInstance().setData(mData);
                            callOnAuthComplete(true);

                            callback.onSuccess();

                            Log.d(TAG, data.toString());
                        } catch (Exception e) {
                            callOnAuthComplete(false);
                            callback.onFail(ErrorUtils.getException(e.getMessage()));
                        }

                    }
                }
            });

        }catch (Exception e) {
            // Catches errors thrown while building the URL or request before anything is enqueued,
            // and reports them like a network failure.
            Log.d(TAG, "Exception = " + e.toString());
            callOnAuthComplete(false);
            callback.onFail(ErrorUtils.getException(e.getMessage()));
        }

    }

    /**
     * Posts WeChatManager.callOnAuthComplete to the main looper, so it runs later on the UI thread
     * whichever thread calls this.
     */
    private void callOnAuthComplete(final boolean value) {
        Context context = getApplicationContext();
        if (context != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    WeChatManager.getInstance().callOnAuthComplete(value);
                }
            });
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent, and handleIntent routes the
        // result WeChat sends back through this activity to onResp.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq = " + baseReq.getType());
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {

        Log.d(TAG, "onResp");
        if(baseResp instanceof SendAuth.Resp) {
            Log.d(TAG, "login response");
            SendAuth.Resp authResponse = (SendAuth.Resp) baseResp;
            // The code is stored even when errCode is not ERR_OK, and then it may be null;
            // isLogged tells the two cases apart.
            authCode = authResponse.code;
            Log.d(TAG,"authCode received = " + (authCode != null));
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                isLogged = true;
            } else {
                isLogged = false;
            }
        }
        // Each branch only logs; callers see the outcome through isLogged and isFinished.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // allow
                Log.d(TAG, "errcode_success");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // cancel
                Log.d(TAG, "errcode_cancel");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // deny
                Log.d(TAG, "errcode_deny");
                break;
            default:
                Log.d(TAG, "errcode_unknown");
                break;
        }
        // Set for every response type, share or auth, after the fields above are updated.
        isFinished = true;
    }
}
