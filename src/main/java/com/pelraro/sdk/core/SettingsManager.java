/*
 * Holds the endpoint settings for one server environment in a process-wide singleton. Private
 * constants give the host, scheme, key and secret per environment, and the URL constants are built
 * from the hosts with an https prefix and a trailing slash. The constructor selects UAT; calling
 * init with another Server overwrites the public fields in place, so every reader sees whichever
 * environment was chosen last.
 */
package com.pelraro.sdk.core;

public class SettingsManager {

    private final static String kAPI_DevHost = "staging-api.company.example";
    private final static String kScheme_Dev = "https";
    private final static String kOauth_DevHost = "staging-login.company.example";
    private final static String kAPIKey_Dev = "<TEST_API_KEY>";
    private final static String kAPISecret_Dev = "<TEST_API_SECRET>";

    private final static String kAPI_ProdHost = "api.company.example";
    private final static String kScheme_Prod = "https";
    private final static String kOauth_ProdHost = "login.company.example";
    private final static String kAPIKey_Prod = "<PROD_API_KEY>";
    private final static String kAPISecret_Prod = "<PROD_API_SECRET>";

    private final static String kAPI_UatHost = "uat-api.company.example";
    private final static String kScheme_Uat = "https";
    private final static String kOauth_UatHost = "uat-login.company.example";
    private final static String kAPIKey_Uat = "<TEST_API_KEY>";
    private final static String kAPISecret_Uat = "<TEST_API_SECRET>";

    public final static String kAPI_DevServerUrl = "https://" + kAPI_DevHost + "/";
    public final static String kOauth_DevServerUrl = "https://" + kOauth_DevHost + "/";
    public final static String kAPI_ProdServerUrl = "https://" + kAPI_ProdHost + "/";
    public final static String kOauth_ProdServerUrl = "https://" + kOauth_ProdHost + "/";
    public final static String kAPI_UatServerUrl = "https://" + kAPI_UatHost + "/";
    public final static String kOauth_UatServerUrl = "https://" + kOauth_UatHost + "/";

    public final static String kAPI_Push_Register = "http://push-registry.company.example/register";
    public final static String kAPI_Push_unRegister = "http://push-registry.company.example/deregister";

    /**
     * Public mutable fields, empty strings until init runs, which the constructor does; callers
     * read them directly.
     */
    public String apiServer = "";
    public String apiHost = "";
    public String oauthServer = "";
    public String oauthHost = "";
    public String apiKey = "";
    public String apiSecret = "";
    public String scheme = "";

    private static SettingsManager instance = null;

    /**
     * Private, so instances come only from getInstance; each starts on UAT settings.
     */
    private SettingsManager() {
        this.init(Server.UAT);
    }

    /**
     * Sets all seven fields together for the chosen environment. A null argument throws
     * NullPointerException from the enum switch; the default branch leaves the fields as they
     * were.
     */
    public void init(Server currentServer) {

        switch (currentServer) {
            case Development:

                apiServer = kAPI_DevServerUrl;
                apiHost = kAPI_DevHost;
                oauthServer = kOauth_DevServerUrl;
                oauthHost = kOauth_DevHost;

                apiKey = kAPIKey_Dev;
                apiSecret = kAPISecret_Dev;

                scheme =kScheme_Dev;
                break;

            case UAT:

                apiServer = kAPI_UatServerUrl;
                apiHost = kAPI_UatHost;
                oauthServer = kOauth_UatServerUrl;
                oauthHost = kOauth_UatHost;

                apiKey = kAPIKey_Uat;
                apiSecret = kAPISecret_Uat;

                scheme =kScheme_Uat;
                break;

            // Staging reuses the Development host, URL, key, secret and scheme values, so the two
            // select identical settings.
            case Staging:

                apiServer = kAPI_DevServerUrl;
                apiHost = kAPI_DevHost;
                oauthServer = kOauth_DevServerUrl;
                oauthHost = kOauth_DevHost;

                apiKey = kAPIKey_Dev;
                apiSecret = kAPISecret_Dev;

                scheme =kScheme_Dev;
                break;

            case Production:

                apiServer = kAPI_ProdServerUrl;
                apiHost = kAPI_ProdHost;
                oauthServer = kOauth_ProdServerUrl;
                oauthHost = kOauth_ProdHost;

                apiKey = kAPIKey_Prod;
                apiSecret = kAPISecret_Prod;

                scheme =kScheme_Prod;
                break;

            default:
                break;
        }
    }

    /**
     * Created on first call under the class lock; later calls return the same instance, so
     * settings from init are shared by all callers.
     */
    public static SettingsManager getInstance() {
        if (SettingsManager.instance == null) {
            synchronized (SettingsManager.class) {
                if (SettingsManager.instance == null) {
                    SettingsManager.instance = new SettingsManager();
                }
            }
        }
        return SettingsManager.instance;
    }

}
