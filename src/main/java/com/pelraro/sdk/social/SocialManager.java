/*
 * Sends social login, sharing, token and saved-status work to a class for each provider. Each
 * class is found by reflection: the Provider's class name is appended to a package prefix, the
 * class is loaded, and its static getInstance result receives reflective calls by method and field
 * name. Provider events come back through three EventListener fields that setListener attaches to
 * every provider. A successful login is passed to HeHaManager.getSocialToken before the
 * SocialManagerListener hears of it. mContext falls back to the AppGlobal context, and
 * targetProvider links auth or share to a later onActivityResult; reflection failures are logged
 * and the call simply does nothing.
 */
package com.pelraro.sdk.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.pelraro.sdk.core.APICallback;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.core.APIManager;
import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.core.AppGlobal;
import com.pelraro.sdk.core.Server;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.core.SocialConstants;
import com.pelraro.sdk.social.core.SocialUtils;
import com.pelraro.sdk.social.data.SocialData;
import com.pelraro.sdk.social.events.Event;
import com.pelraro.sdk.social.events.EventListener;
import com.pelraro.sdk.social.events.ShareData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 連動ソーシャル機能の管理クラス
 * 
 */
public class SocialManager {

    /**
     * SocialManagerインスタンス
     */
    private static SocialManager instance = null;

    /**
     * 現在作動中のProviderクラス
     */
    private Provider targetProvider;

    /**
     * ログに表示するtagを宣言する
     */
    private static final String TAG = "SocialManager";

    /**
     * コンテキスト
     * 
     */
    private Context mContext = null;

    /**
     * コールバック用のリスナー
     * 
     */
    private SocialManagerListener mListener = null;

    /**
     * Joined to Provider.getClassName() in getSocialClass, so each provider class must sit
     * directly in this package under that simple name; a name "X" is loaded as
     * "com.pelraro.sdk.social.X".
     */
    private static final String PACKAGE_NAME = "com.pelraro.sdk.social.";

    /**
     * 連動ログインイベントを処理し、成功か失敗かで分岐し処理を行う。
     */
    private EventListener onAuthCompleteEvent = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onAuthCompleteEvent: Provider = " + event.getProvider().toString());
            Log.d(TAG, "onAuthCompleteEvent: Result = " + event.getResult());

            final Provider provider = event.getProvider();

            // On a failed provider login the listener gets success=false and isFirst=false, and no
            // server call is made.
            if (event.getResult() == false) {
                if (mListener != null) {
                    mListener.onAuthComplete(provider, false, false);
                }
                return;
            }

            // The tokens start as empty strings and are passed to getSocialToken in any case; a
            // field read that throws leaves that value and the ones after it as "".
            String accessToken = "";
            String refreshToken = "";
            String openId = "";

            try {
                // The fields are read by name with getField, so the provider class must expose
                // public String fields accessToken, refreshToken and openId; a missing one throws
                // NoSuchFieldException, which the catch below swallows.
                Object obj = getSocialInstance(provider.getClassName());
                if (obj != null) {
                    Field accessFd = obj.getClass().getField("accessToken");
                    accessToken = (String) accessFd.get(obj);

                    Field refreshFd = obj.getClass().getField("refreshToken");
                    refreshToken = (String) refreshFd.get(obj);

                    Field openIdFd = obj.getClass().getField("openId");
                    openId = (String) openIdFd.get(obj);
                }
            } catch (Exception e) {
                Log.d(TAG, "onAuthCompleteEvent: Error = " + e.toString());
            }

            Log.d(TAG, "onAuthCompleteEvent: openId = " + openId);

            // The listener is told of success only after this server exchange of the provider
            // tokens also succeeds, so a login is reported in two stages with one callback at the
            // end.
            HeHaManager.getInstance().getSocialToken(
                    provider, accessToken, refreshToken, openId, new APIResponseTask(
                            new APICallback() {
                                @Override
                                public void onSuccess(Boolean result) {
                                    // The Boolean from the server call is passed through unchanged
                                    // as the listener's isFirst argument.
                                    Log.d(TAG, "socialAuth onSuccess");
                                    if (mListener != null) {
                                        mListener.onAuthComplete(provider, true, result);
                                    }
                                }

                                @Override
                                public void onFail(APIException e) {
                                    // A failed server exchange is reported just like a failed
                                    // provider login: success=false, isFirst=false.
                                    Log.d(TAG, "socialAuth onFail");
                                    if (mListener != null) {
                                        mListener.onAuthComplete(provider, false, false);
                                    }
                                }
                            }));
        }
    };

    /**
     * ユーザ情報取得イベントを処理する。
     */
    private EventListener onGetUserInfoCompleteEvent = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // User-info completion is only logged; nothing is forwarded, and SocialManagerListener
            // has no callback for it.
            Log.d(TAG,
                    "onGetUserInfoCompleteEvent: Provider = " + event.getProvider().toString());
            Log.d(TAG, "onGetUserInfoCompleteEvent: Result = " + event.getResult());
            Log.d(TAG, "onGetUserInfoCompleteEvent: UserInfo = " + event.getUserInfoData());
        }
    };

    /**
     * ソーシャルシェアイベントを処理し、成功か失敗かで分岐し処理を行う。
     */
    private EventListener onShareCompleteEvent = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Log.d(TAG, "onShareCompleteEvent: Provider = " + event.getProvider().toString());
            Log.d(TAG, "onShareCompleteEvent: Result = " + event.getResult());
            if (event.getResult() == false) {
                Log.d(TAG, "onShareCompleteEvent: Error = " + event.getErrorMessage());
            }

            // The event's error message is passed to the listener whatever the result, so on
            // success errMsg is whatever the event carries.
            boolean success = event.getResult();
            String errMsg = event.getErrorMessage();

            if (mListener != null) {
                mListener.onShareComplete(event.getProvider(), success, errMsg);
            }
        }
    };

    /**
     * SocialManager Listener
     */
    public interface SocialManagerListener {
        public void onShareComplete(Provider provider, boolean success, String errMsg);

        /**
         * success is true only when both the provider login and getSocialToken succeed; isFirst is
         * false on every failure path.
         */
        public void onAuthComplete(Provider provider, boolean success, boolean isFirst);
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private SocialManager() {
    }

    /**
     * Get instance
     * 
     * @return SocialManager instance
     */
    public static SocialManager getInstance() {
        // The unlocked test skips locking once the instance exists; the second test inside the
        // lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (SocialManager.class) {
                if (instance == null) {
                    instance = new SocialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Get class object
     * 
     * @param classname
     */
    private Class<?> getSocialClass(String classname) {
        Class<?> c = null;
        try {
            // Returns null rather than throwing when the provider class is absent, so every caller
            // checks for null before use.
            c = Class.forName(PACKAGE_NAME + classname);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, e.toString());
        }
        return c;
    }

    /**
     * Get class instance
     * 
     * @param classname
     */
    private Object getSocialInstance(String classname) {
        Object obj = null;
        try {
            Class<?> c = getSocialClass(classname);

            // getDeclaredMethod needs getInstance declared on the provider class itself, and
            // invoke(null) needs it static. When getSocialClass returned null, this line throws
            // NullPointerException; the catch turns that into a null result.
            Method m = c.getDeclaredMethod("getInstance");
            obj = m.invoke(null);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return obj;
    }

    /**
     * HeHaのAPIバージョンを取得する。
     * 
     * @return HeHaのAPIバージョン情報
     */
    public static String getAPIVersion() {
        return "1.0";
    }

    /**
     * HeHaDataを取得する。
     * 
     * @return HeHaのSDKデータ情報
     */
    public SocialData getHehaData() {
        // Returns the HeHaManager field itself, so changes the caller makes to it are seen through
        // HeHaManager.
        return HeHaManager.getInstance().socialData;
    }

    /**
     * コールバック関数
     * 
     * @param requestCode
     *            <code>Integer</code>リクエストコード
     * @param resultCode
     *            <code>Integer</code>結果コード
     * @param data
     *            <code>Intent</code>データ情報
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult SSO");

        /* 対象のプロバイダーが未設定なら何もしない */
        if (targetProvider == null) {
            return;
        }

        // The result goes to the provider last chosen by auth or by the String[] share overloads.
        // targetProvider is not reset afterwards, so later results keep going to that provider
        // until another one is chosen.
        Object obj = getSocialInstance(targetProvider.getClassName());
        if (obj != null) {
            try {
                // getDeclaredMethod finds only an onActivityResult declared in the provider class
                // itself, not one it inherits.
                Method m = obj.getClass().getDeclaredMethod("onActivityResult", int.class,
                        int.class, Intent.class);
                m.invoke(obj, requestCode, resultCode, data);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * コンテキストを設定
     * 
     * @param c
     *            コンテキスト
     */
    public void setContext(Context c) {
        mContext = c;
    }

    /**
     * リスナーをセットする。
     * 
     * @param l
     *            イベントをセットするコンテキスト
     */
    public void setListener(Context l) {
        // The argument must implement SocialManagerListener, or this cast throws
        // ClassCastException before any listener is registered; the same object also becomes the
        // context.
        mListener = (SocialManagerListener) l;
        mContext = l;

        // Each Provider value is tried on its own: a missing class is skipped, and an exception
        // for one provider does not stop registration for the rest.
        for (Provider provider : Provider.values()) {
            Class<?> c = getSocialClass(provider.getClassName());
            if (c != null) {
                Log.d(TAG, c.toString());

                try {
                    Method m = c.getDeclaredMethod("getInstance");
                    Object obj = m.invoke(null);

                    // The event-name strings must match the names the provider fires, or the
                    // listeners are attached but never called.
                    m = c.getMethod("addEventListener", String.class, EventListener.class);
                    m.invoke(obj, "on_auth_complete", onAuthCompleteEvent);
                    m.invoke(obj, "on_get_user_info_complete",
                            onGetUserInfoCompleteEvent);
                    m.invoke(obj, "on_share_complete", onShareCompleteEvent);
                } catch (Exception e) {
                    Log.d(TAG, "Error: " + e.toString());
                }
            }
        }
    }

    /**
     * リスナーの登録を解除する。
     */
    public void removeListener() {
        // With both fields cleared, getContext falls back to the AppGlobal context, and provider
        // events that still arrive reach no listener.
        mContext = null;
        mListener = null;

        for (Provider provider : Provider.values()) {
            Class<?> c = getSocialClass(provider.getClassName());
            if (c != null) {
                Log.d(TAG, c.toString());

                try {
                    Method m = c.getDeclaredMethod("getInstance");
                    Object obj = m.invoke(null);
                    // If getInstance returns null, this toString throws, and that provider keeps
                    // the listeners that setListener attached.
                    Log.d(TAG, obj.toString());

                    // The same listener objects held in the three fields are passed, matching the
                    // ones setListener added.
                    m = c.getMethod("removeEventListener", String.class, EventListener.class);
                    m.invoke(obj, "on_auth_complete", onAuthCompleteEvent);
                    m.invoke(obj, "on_get_user_info_complete",
                            onGetUserInfoCompleteEvent);
                    m.invoke(obj, "on_share_complete", onShareCompleteEvent);
                } catch (Exception e) {
                    Log.d(TAG, "Error: " + e.toString());
                }
            }
        }
    }

    /**
     * システムの初期化(1)
     * 
     * @param context
     *            初期化モジュールがあるコンテキスト
     * @param appCode
     *            アプリコード
     * @param server
     *            接続するサーバーを指定する
     */
    public void initApp(Context context, String appCode, Server server) {
        /* APIManagerを初期化する */
        APIManager.getInstance().initApp(context, appCode, server);

        /* 他のモジュールの初期化 */
        initApp(context);
    }

    /**
     * システムの初期化(2)
     * 
     * @param context
     *            初期化モジュールがあるコンテキスト
     */
    public void initApp(Context context) {
        // The context must be set before register and loadAllStatus, because both read it through
        // getContext.
        mContext = context;

        // Only QQ is registered here; register is not called for any other provider during
        // initialisation.
        register(Provider.QQ);
        loadAllStatus();

        // The API-token request starts after saved statuses are loaded, and both its callbacks
        // ignore the outcome.
        HeHaManager.getInstance().getAPIToken(new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(APIException e) {
            }
        }));
    }

    /**
     * Set HeHa account
     * 
     * @param HeHaAppId
     * @param HeHaAppSecret
     * @param HeHaSalt
     * @param HeHaPushAppId
     */
    public void setHeHaAccount(String HeHaAppId, String HeHaAppSecret, String HeHaSalt,
            String HeHaPushAppId) {
        // The values go straight to SocialConstants with no checking here.
        SocialConstants.setHeHaAccount(HeHaAppId, HeHaAppSecret, HeHaSalt, HeHaPushAppId);
    }

    /**
     * Set account
     * 
     * @param WBAppKey
     * @param WBAppSecret
     */
    public void setWBAccount(String WBAppKey, String WBAppSecret, String WBRedirectUrl,
            String WBScope) {
        SocialConstants.setWBAccount(WBAppKey, WBAppSecret, WBRedirectUrl, WBScope);
    }

    /**
     * Set account
     * 
     * @param QQAppId
     * @param QQAppKey
     */
    public void setQQAccount(String QQAppId, String QQAppKey, String QQScope) {
        SocialConstants.setQQAccount(QQAppId, QQAppKey, QQScope);
    }

    /**
     * Set account
     * 
     * @param WXAppId
     * @param WXAppSecret
     */
    public void setWXAccount(String WXAppId, String WXAppSecret, String WXScope) {
        SocialConstants.setWXAccount(WXAppId, WXAppSecret, WXScope);
    }

    /**
     * Register.
     * 
     * @param provider
     *            選択したプロバイダー
     */
    public void register(Provider provider) {
        // Needs a public register(Context) on the provider; getContext supplies the AppGlobal
        // context if none was set.
        Object obj = getSocialInstance(provider.getClassName());
        if (obj != null) {
            try {
                Method m = obj.getClass().getMethod("register", Context.class);
                m.invoke(obj, getContext());
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Authorize account.
     * 
     * @param provider
     *            選択したプロバイダー
     */
    public void auth(Provider provider) {
        // With no context available from either source, the call returns without even setting
        // targetProvider. The login result arrives later through onAuthCompleteEvent, and only if
        // setListener has attached it.
        Context tmp = getContext();
        if (tmp != null) {
            targetProvider = provider;

            Object obj = getSocialInstance(provider.getClassName());
            if (obj != null) {
                try {
                    Method m = obj.getClass().getMethod("auth", Context.class);
                    m.invoke(obj, getContext());
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Load sharedPreferences.
     */
    public void loadAllStatus() {
        // Each Provider value is loaded separately; a provider without a class or saved data is
        // skipped without affecting the others.
        for (Provider provider : Provider.values()) {
            loadStatus(provider);
        }
    }

    /**
     * @param provider
     *            選択したプロバイダー
     */
    private void loadStatus(Provider provider) {
        /* 各ソーシャル連動のデータ参照 */
        SocialData data = null;
        Object obj = getSocialInstance(provider.getClassName());
        if (obj != null) {
            try {
                // The provider's public socialData object is filled in place, so the provider
                // keeps the same reference it already holds.
                Field f = obj.getClass().getField("socialData");
                data = (SocialData) f.get(obj);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        if (data != null) {
            /* Shared Preferenceから設定された値を取り出す */
            SocialData tmp = null;
            // A null return means nothing could be loaded for this provider; the in-memory data is
            // then left as it was.
            tmp = SocialUtils.loadSharedPreferences(getContext(), provider);
            if (tmp == null) {
                Log.d(TAG, "loadStatus Error: " + provider.toString());
            } else {
                data.copy(tmp);
                // updateStatus runs after copy and before isLogged is read below.
                data.updateStatus();

                /* ログイン済みならトークンをプリセットする */
                if (data.isLogged) {
                    // Only a logged-in provider gets presetData(userId, accessToken, refreshToken)
                    // to restore its saved session.
                    try {
                        Method m = obj.getClass().getMethod("presetData", String.class,
                                String.class, String.class);
                        m.invoke(obj, data.userId, data.accessToken, data.refreshToken);
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                    }
                }
            }
        }
    }

    /**
     * Refresh all token.
     */
    public void refreshAllToken() {
        // Each provider is tried in turn; failures are logged per provider.
        for (Provider provider : Provider.values()) {
            refreshToken(provider);
        }
    }

    /**
     * リフレッシュトークン
     * 
     * @param provider
     *            選択したプロバイダー
     */
    private void refreshToken(Provider provider) {
        Object obj = getSocialInstance(provider.getClassName());
        if (obj != null) {
            try {
                Field f = obj.getClass().getField("socialData");
                SocialData data = (SocialData) f.get(obj);
                // Only logged-in providers renew. The APICallback overrides nothing, so the
                // outcome is not seen here. A null socialData throws NullPointerException, which
                // the catch logs.
                if (data.isLogged) {
                    Method m = obj.getClass().getMethod("renewAccessToken", APIResponseTask.class);
                    m.invoke(obj, new APIResponseTask(new APICallback() {
                    }));
                }
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Clear All Data
     */
    public void clearAllStatus() {
        for (Provider provider : Provider.values()) {
            clearStatus(provider);
        }
    }

    /**
     * @param provider
     *            選択したプロバイダー
     */
    private void clearStatus(Provider provider) {
        SocialData data = null;
        Object obj = getSocialInstance(provider.getClassName());
        if (obj != null) {
            try {
                // clearData must succeed before socialData is read; if it throws, data stays null
                // and neither the in-memory data nor the saved entry is cleared.
                Method m = obj.getClass().getMethod("clearData");
                m.invoke(obj);

                Field f = obj.getClass().getField("socialData");
                data = (SocialData) f.get(obj);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        if (data != null) {
            data.clear();
            data.updateStatus();

            // The saved entry removed is the one for data.provider, the provider recorded in the
            // data, not the method argument.
            SocialUtils.clear(getContext(), data.provider);
        }
    }

    /**
     * 各ソーシャル連動のデータを保存する
     * 
     * @param provider
     *            プロバイダ
     * @param accessToken
     *            アクセストークン
     * @param refreshToken
     *            リフレッシュトークン
     * @param expireDate
     *            有効期限(文字列型)
     * @param expiresIn
     *            アクセストークンの有効期限
     */
    public void saveStatus(Provider provider, String userId, String accessToken,
            String refreshToken, String expireDate, long expiresIn) {
        SocialData data = null;
        Object obj = getSocialInstance(provider.getClassName());
        if (obj != null) {
            try {
                Field f = obj.getClass().getField("socialData");
                data = (SocialData) f.get(obj);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        // The fields are overwritten in place, status is recomputed, and the result is persisted;
        // if the provider's socialData can't be read, nothing is saved.
        if (data != null) {
            data.userId = userId;
            data.accessToken = accessToken;
            data.refreshToken = refreshToken;
            data.expireDate = expireDate;
            data.expiresIn = expiresIn;
            data.updateStatus();

            SocialUtils.saveToSharedPreferences(getContext(), data);
        }
    }

    /**
     * ユーザー情報を取得する
     * 
     * @param provider
     *            プロバイダー
     */
    public void getUserInfo(Provider provider) {
        // The user info comes back only through the on_get_user_info_complete event, which is just
        // logged; this callback ignores the result.
        Object obj = getSocialInstance(provider.getClassName());
        if (obj != null) {
            try {
                Method m = obj.getClass().getMethod("getUserInfo", APIResponseTask.class);
                m.invoke(obj, new APIResponseTask(new APICallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(APIException e) {

                    }
                }));
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * シェアする
     * 
     * @param provider
     *            選択したプロバイダー
     * @param params
     *            シェア内容が入っているパラメータ
     */

    public void share(Provider provider, String[] params) {
        // targetProvider changes before the lookup, so even when the provider class is missing, a
        // later onActivityResult goes to this provider.
        targetProvider = provider;

        Object obj = getSocialInstance(provider.getClassName());
        if (obj != null) {
            try {
                Method m = obj.getClass().getMethod("share", Context.class, String[].class);
                m.invoke(obj, getContext(), params);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * @param provider
     *            選択したプロバイダー
     * @param params
     *            シェア内容が入っているパラメータ
     * @param bmp
     *            サムネイルのビットマップ
     */
    public void share(Provider provider, String[] params, Bitmap bmp) {
        targetProvider = provider;

        // Same flow as the overload above, with a Bitmap as an extra argument; the log text names
        // WX whatever the provider is.
        Object obj = getSocialInstance(provider.getClassName());
        if (obj != null) {
            try {
                Method m = obj.getClass().getMethod("share", Context.class, String[].class,
                        Bitmap.class);
                m.invoke(obj, getContext(), params, bmp);
                Log.d(TAG, "shareToWX:" + provider.toString());
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * ShareDataのシェア内容をシェアする
     * 
     * @param shareData
     *            シェア内容の設定データ
     */
    public void share(ShareData shareData) {
        // This overload leaves targetProvider unchanged, so onActivityResult keeps going to the
        // provider from the last auth or String[] share.
        Object obj = getSocialInstance(shareData.provider.getClassName());
        if (obj != null) {
            try {
                Method m = obj.getClass().getMethod("share", Context.class, ShareData.class);
                m.invoke(obj, getContext(), shareData);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * @param provider
     *            選択したプロバイダー
     * @return アプリのインストール状態の有無
     */
    public boolean isAppInstalled(Provider provider) {
        // Starts as true, so a missing class, instance or isAppInstalled method reports the app as
        // installed; a null Boolean fails to unbox, the catch swallows it, and true is kept.
        boolean isInstalled = true;

        Object obj = getSocialInstance(provider.getClassName());
        if (obj != null) {
            try {
                Method m = obj.getClass().getMethod("isAppInstalled");
                isInstalled = (Boolean) m.invoke(obj);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }

        return isInstalled;
    }

    /**
     * コンテキストを取得する
     * 
     * @return コンテキスト
     */
    private Context getContext() {
        // Prefers the context set by setContext, setListener or initApp, and otherwise uses the
        // app-wide context from AppGlobal.
        return (mContext != null) ? mContext : AppGlobal.getInstance().getContext();
    }
}
