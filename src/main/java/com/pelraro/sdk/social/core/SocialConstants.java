package com.pelraro.sdk.social.core;

/**
 * Static mutable state: the setters must run before any login or share reads these values.
 */
public class SocialConstants {
    /**
     * The 'App Id' of HeHa account.
     * You need to change the value for your own account.
     */
    public static String HEHA_APP_ID = "";

    /**
     * The 'App Secret' of HeHa account.
     * You need to change the value for your own account.
     */
    public static String HEHA_APP_SECRET = "";

    /**
     * The 'App Guest Salt' of HeHa account.
     * You need to change the value for your own account.
     */
    public static String HEHA_APP_GUEST_SALT = "";

    /**
     * The 'Push App Id' of HeHa account.
     * You need to change the value for your own account.
     */
    public static String HEHA_PUSH_APP_ID = "";

    /**
     * The 'App Key' of Sina Weibo account.
     * You need to change the value for create your own account at the http://open.weibo.com
     */
    public static String WB_APP_KEY = "";

    /**
     * The 'App Secret' of Sina Weibo account.
     * You need to change the value for create your own account at the http://open.weibo.com
     */
    public static String WB_APP_SECRET = "";

    // 当 Redirect URI 值与创建应用时填写的不同时，以创建应用时填写的 Redirect URI 为标准
    // When Redirect URI is different from the filled in the create applications, the first
    // Redirect URI as the standard
    public static String WB_REDIRECT_URL = "";
    /**
     * Default Weibo scope, replaced wholesale by setWBAccount.
     */
    public static String WB_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";


    /**
     * The 'App Id' of QQ account.
     * You need to change the value for create your own account at the http://open.qq.com
     */
    public static String QQ_APP_ID = "";

    /**
     * The 'App Key' of QQ account.
     * You need to change the value for create your own account at the http://open.qq.com
     */
    public static String QQ_APP_KEY = "";

    // 注意：不能只是scheme名字相同就可以，需要跟应用配置的完全相同才行。
    // Note: you cannot just name the same scheme name will be able to, need to be exactly the
    // same only line and application configuration.
    public static String QQ_REDIRECT_URL = "www.qq.com";
    /**
     * Default QQ scope, replaced by setQQAccount.
     */
    public static String QQ_SCOPE = "all";


    /**
     * The 'App Id' of WeChat account.
     * You need to change the value for create your own account at the http://open.weixin.com
     */
    public static String WX_APP_ID = "";

    /**
     * The 'App Secret' of WeChat account.
     * You need to change the value for create your own account at the http://open.weixin.com
     */
    public static String WX_APP_SECRET = "";

    /**
     * Sent as the scope of every WeChat auth request.
     */
    public static String WX_SCOPE = "snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact,post_timeline";

    /**
     * Overwrites all four fields, including with null.
     */
    public static void setHeHaAccount(String appId, String appSecret, String appGuestSalt, String pushAppId) {
        HEHA_APP_ID = appId;
        HEHA_APP_SECRET = appSecret;
        HEHA_APP_GUEST_SALT = appGuestSalt;
        HEHA_PUSH_APP_ID = pushAppId;
    }

    /**
     * Passing null for scope clears the default scope rather than keeping it.
     */
    public static void setWBAccount(String appKey, String appSecret, String redirectUrl, String scope) {
        WB_APP_KEY = appKey;
        WB_APP_SECRET = appSecret;
        WB_REDIRECT_URL = redirectUrl;
        WB_SCOPE = scope;
    }

    public static void setQQAccount(String appId, String appKey, String scope) {
        QQ_APP_ID = appId;
        QQ_APP_KEY = appKey;
        QQ_SCOPE = scope;
    }

    /**
     * Also replaces WX_SCOPE, so the default is lost unless passed back in.
     */
    public static void setWXAccount(String appId, String appSecret, String scope) {
        WX_APP_ID = appId;
        WX_APP_SECRET = appSecret;
        WX_SCOPE = scope;
    }
}
