/*
 * Holds the app credentials and OAuth scopes for the social sign-in and share platforms as String
 * constants. Because they are static final literals, Java copies their values into every class
 * that reads them, so changing one requires rebuilding those classes.
 */
package com.pelraro.qs.core;

/**
 * App keys of the social platforms; replace the placeholders with the registered values.
 */
public class Constants {

    public static final String HEHA_APP_ID = "YOUR_HEHA_APP_ID";
    public static final String HEHA_APP_SECRET = "YOUR_HEHA_APP_SECRET";
    public static final String HEHA_APP_GUEST_SALT = "YOUR_HEHA_APP_GUEST_SALT";

    public static final String WB_APP_KEY = "YOUR_WB_APP_KEY";
    public static final String WB_APP_SECRET = "YOUR_WB_APP_SECRET";
    public static final String WB_REDIRECT_URL = "YOUR_WB_REDIRECT_URL";
    public static final String WB_SCOPE = "all";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String WX_SCOPE = "snsapi_userinfo";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    public static final String QQ_SCOPE = "all";
}
