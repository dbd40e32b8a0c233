/*
 * Picks the server endpoints, in-app web page URLs, API credentials and scheme for the environment
 * in AppGlobal.server, and exposes them as public mutable fields that callers read directly. The
 * private constructor switches on that value once and copies one environment's constants into the
 * fields. getInstance builds the single object lazily on first call, so AppGlobal.server must
 * already hold its final value by then, because a later change is never seen by the existing
 * instance.
 */
package com.pelraro.qs.core;

public class SettingsManager {
    /**
     * Stays null until the first getInstance call creates the shared object.
     */
    private static SettingsManager instance = null;

    /**
     * These environment-dependent fields start as empty strings; the constructor's switch has no
     * default, so any AppGlobal.server value outside its four cases leaves all of them empty.
     */
    public String apiServer = "";
    public String apiHost = "";
    public String oauthServer = "";
    public String oauthHost = "";
    public String termsUrl = "";
    public String aboutUsUrl = "";
    public String feedbackUrl = "";
    public String privacyUrl = "";
    public String apiKey = "";
    public String apiSecret = "";
    public String scheme = "";
    public String webUrl = "";

    /**
     * The constructor never assigns these three, so they hold the same value in every environment;
     * profileImgUrl begins at "://" with no scheme in front of it.
     */
    public String downloadLink = "http://download.company.example/app";
    public String profileImgUrl = "://prod-content.company.example/";
    public String userLevelUrl = "http://portal.company.example/lv_1.html";

    /**
     * Credential constants per environment; they reach callers only through apiKey and apiSecret
     * after the constructor copies one pair.
     */
    private final static String kAPIKey_Dev = "YOUR_API_KEY_DEV";
    private final static String kAPISecret_Dev = "YOUR_API_SECRET_DEV";
    private final static String kAPIKey_Uat = "YOUR_API_KEY_UAT";
    private final static String kAPISecret_Uat = "YOUR_API_SECRET_UAT";
    private final static String kAPIKey_Prod = "YOUR_API_KEY_PROD";
    private final static String kAPISecret_Prod = "YOUR_API_SECRET_PROD";
    private final static String kAPI_DevHost = "staging-api.company.example";
    private final static String kOauth_DevHost = "staging-login.company.example";
    public final static String kAPI_DevServerUrl = "https://" + kAPI_DevHost + "/";
    public final static String kOauth_DevServerUrl = "https://" + kOauth_DevHost + "/";
    private final static String kAPI_UatHost = "uat-api.company.example";
    private final static String kOauth_UatHost = "uat-login.company.example";
    public final static String kAPI_UatServerUrl = "https://" + kAPI_UatHost + "/";
    public final static String kOauth_UatServerUrl = "https://" + kOauth_UatHost + "/";
    private final static String kAPI_ProdHost = "api.company.example";
    private final static String kOauth_ProdHost = "login.company.example";
    public final static String kAPI_ProdServerUrl = "https://" + kAPI_ProdHost + "/";
    public final static String kOauth_ProdServerUrl = "https://" + kOauth_ProdHost + "/";
    /**
     * Every page URL for terms, about, feedback and privacy carries the query isInapp=1, and each
     * has its own development, UAT and production variant.
     */
    private final static String kTerms_DevUrl = "http://stage-web.company.example/cn-sc/terms.html?isInapp=1";
    private final static String kTerms_UatUrl = "http://uat-web.company.example/cn-sc/terms.html?isInapp=1";
    private final static String kTerms_ProdUrl = "http://portal.company.example/cn-sc/terms.html?isInapp=1";
    private final static String kAboutUs_DevUrl = "http://stage-web.company.example/cn-sc/about.html?isInapp=1";
    private final static String kAboutUs_UatUrl = "http://uat-web.company.example/cn-sc/about.html?isInapp=1";
    private final static String kAboutUs_ProdUrl = "http://portal.company.example/cn-sc/about.html?isInapp=1";
    private final static String kFeedback_DevUrl = "http://stage-web.company.example/cn-sc/contact.html?isInapp=1";
    private final static String kFeedback_UatUrl = "http://uat-web.company.example/cn-sc/contact.html?isInapp=1";
    private final static String kFeedback_ProdUrl = "http://www.company.example/cn-sc/contact.html?isInapp=1";
    private final static String kPrivacy_DevUrl = "http://stage-web.company.example/cn-sc/privacy.html?isInapp=1";
    private final static String kPrivacy_UatUrl = "http://uat-web.company.example/cn-sc/privacy.html?isInapp=1";
    private final static String kPrivacy_ProdUrl = "http://portal.company.example/cn-sc/privacy.html?isInapp=1";
    private final static String kHeHaLifeWeb_DevUrl = "http://uat-portal.company.example";
    private final static String kHeHaLifeWeb_UatUrl = "http://uat-portal.company.example";
    private final static String kHeHaLifeWeb_ProdUrl = "https://portal.company.example";
    /**
     * All three environments use the same "https" scheme value.
     */
    private final static String kScheme_Dev = "https";
    private final static String kScheme_Uat = "https";
    private final static String kScheme_Prod = "https";

    /**
     * Runs once per process, from getInstance, and fills every environment-dependent field from a
     * single case of the switch.
     */
    private SettingsManager() {
        // AppGlobal.server is switched on as an enum, so a null value throws NullPointerException
        // here before any field is set.
        switch (AppGlobal.server) {
            case Development:
                apiServer = kAPI_DevServerUrl;
                apiHost = kAPI_DevHost;

                oauthServer = kOauth_DevServerUrl;
                oauthHost = kOauth_DevHost;

                termsUrl = kTerms_DevUrl;
                aboutUsUrl = kAboutUs_DevUrl;
                feedbackUrl = kFeedback_DevUrl;
                privacyUrl = kPrivacy_DevUrl;

                apiKey = kAPIKey_Dev;
                apiSecret = kAPISecret_Dev;
                scheme = kScheme_Dev;

                webUrl = kHeHaLifeWeb_DevUrl;
                break;
            // Staging takes exactly the development constants, so after this branch apiServer
            // equals kAPI_DevServerUrl, just as it would for Development.
            case Staging:
                apiServer = kAPI_DevServerUrl;
                apiHost = kAPI_DevHost;

                oauthServer = kOauth_DevServerUrl;
                oauthHost = kOauth_DevHost;

                termsUrl = kTerms_DevUrl;
                aboutUsUrl = kAboutUs_DevUrl;
                feedbackUrl = kFeedback_DevUrl;
                privacyUrl = kPrivacy_DevUrl;

                apiKey = kAPIKey_Dev;
                apiSecret = kAPISecret_Dev;
                scheme = kScheme_Dev;

                webUrl = kHeHaLifeWeb_DevUrl;
                break;
            // UAT and Production each take their own set of constants, including their own key and
            // secret pair.
            case UAT:
                apiServer = kAPI_UatServerUrl;
                apiHost = kAPI_UatHost;

                oauthServer = kOauth_UatServerUrl;
                oauthHost = kOauth_UatHost;

                termsUrl = kTerms_UatUrl;
                aboutUsUrl = kAboutUs_UatUrl;
                feedbackUrl = kFeedback_UatUrl;
                privacyUrl = kPrivacy_UatUrl;

                apiKey = kAPIKey_Uat;
                apiSecret = kAPISecret_Uat;
                scheme = kScheme_Uat;

                webUrl = kHeHaLifeWeb_UatUrl;
                break;
            case Production:
                apiServer = kAPI_ProdServerUrl;
                apiHost = kAPI_ProdHost;

                oauthServer = kOauth_ProdServerUrl;
                oauthHost = kOauth_ProdHost;

                termsUrl = kTerms_ProdUrl;
                aboutUsUrl = kAboutUs_ProdUrl;
                feedbackUrl = kFeedback_ProdUrl;
                privacyUrl = kPrivacy_ProdUrl;

                apiKey = kAPIKey_Prod;
                apiSecret = kAPISecret_Prod;
                scheme = kScheme_Prod;

                webUrl = kHeHaLifeWeb_ProdUrl;
                break;
        }
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops a second thread that also saw null from building another instance.
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }
}
