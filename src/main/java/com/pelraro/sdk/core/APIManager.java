/*
 * Singleton that sends the SDK's HTTP requests with OkHttp. initApp records the app code, OS
 * release and versionName for the User-Agent text and passes the Server to SettingsManager, whose
 * scheme and apiHost later form the configuration URL. Each request method adds Authorization and
 * User-Agent headers from APIUtils, enqueues the request on a new OkHttpClient and reports the
 * outcome to the given APIResponseTask through onSuccess or onFail. Errors while a request is
 * being built are reported on the calling thread.
 */
package com.pelraro.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.pelraro.sdk.data.gson.ConfigurationLoginData;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.core.SocialConstants;
import com.pelraro.sdk.utils.APIUtils;
import com.pelraro.sdk.utils.ErrorUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class APIManager {

    private final static String TAG = "SDK APIManager";

    /**
     * Path segments joined after kVersion into the configuration path v1/configuration/login.
     */
    private final static String kConfiguration = "configuration";
    private final static String kLogin = "login";
    private final static String kVersion = "v1";

    //API Call Manage object
    private static APIManager instance = null;

    /**
     * Identity fields read by getAppInfo. Without initApp they give SDK/0.0.0 (AOS 0.0.0), and
     * they are separate from the same-named fields in APIConstants.
     */
    private static String DEVICE_OS = "AOS";
    private static String appCode = "SDK";
    private static String appVersion = "0.0.0";
    private static String osVersion = "0.0.0";
    private static String appInfo = "";

    private APIManager() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static APIManager getInstance() {
        if (instance == null) {
            synchronized (APIManager.class) {
                if (instance == null) {
                    instance = new APIManager();
                }
            }
        }
        return instance;
    }

    /**
     * Call this before requests: it fills the identity fields and, through setServer, configures
     * the SettingsManager host that getLoginConfiguration reads.
     */
    public void initApp(Context context, String code, Server server) {

        APIManager.appCode = code;
        APIManager.osVersion = Build.VERSION.RELEASE;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            APIManager.appVersion = pInfo.versionName;
            // Clearing the cache makes the next getAppInfo rebuild it. If the package lookup
            // throws, this step is skipped and appVersion keeps its old value.
            appInfo = "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.setServer(server);
    }

    public void setServer(Server server) {
        SettingsManager.getInstance().init(server);
    }

    /**
     * Builds the text once and caches it, so code QS, version 1.2 and release 6.0 yield QS/1.2
     * (AOS 6.0); the cache stays until initApp clears it.
     */
    public String getAppInfo() {
        if (appInfo.isEmpty()) {
            String agentValue;
            agentValue = APIManager.appCode + "/" + APIManager.appVersion + " (" + DEVICE_OS +
                    " " + APIManager.osVersion + ")";
            appInfo = agentValue;
        }

        return appInfo;
    }


    public void getLoginConfiguration(final APIResponseTask callback) {
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(SettingsManager.getInstance().scheme);
            httpBuilder.host(SettingsManager.getInstance().apiHost);
            httpBuilder.addPathSegment(APIManager.kVersion);
            httpBuilder.addPathSegment(APIManager.kConfiguration);
            httpBuilder.addPathSegment(APIManager.kLogin);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());

            String url = httpBuilder.toString();
            final Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new OkHttpClient();

            // enqueue returns at once, and the methods below run later on an OkHttp worker thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure " + e.toString());
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // For a non-2xx status, the error is built from the body text plus the status
                    // message when a body exists, and from the status message alone otherwise.
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if (response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        } else {
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }

                    } else {
                        // A body can be read only once, so the string is kept for both the log and
                        // the parse.
                        String jsonString = response.body().string();
                        Log.d(TAG, jsonString);
                        Gson gson = new Gson();
                        try {
                            // Malformed JSON makes Gson throw, and the error is reported through
                            // onFail instead of onSuccess.
                            ConfigurationLoginData data = gson.fromJson(jsonString, ConfigurationLoginData.class);
                            callback.onSuccess(data);
                        } catch (Exception e) {
                            callback.onFail(ErrorUtils.getException(e.toString()));
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Catches failures before enqueue, such as a null or invalid scheme or host, and calls
            // onFail on the caller's thread.
            Log.d(TAG, "getLoginConfiguration Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    /**
     * POSTs a form with userId, deviceToken, the push app id, platform Android and
     * serviceProvider. Success carries no data, so the callback's no-argument onSuccess runs.
     */
    public void registerPushToken(String deviceToken, String serviceProvider,
                                  boolean isStrategyUpdate, final APIResponseTask callback) {

        try {
            String userId = HeHaManager.getInstance().userId;

            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            formBuilder.add("userId", userId);
            formBuilder.add("deviceToken", deviceToken);
            formBuilder.add("appId", SocialConstants.HEHA_PUSH_APP_ID);
            formBuilder.add("platform", "Android");
            formBuilder.add("pushServiceProvider", serviceProvider);
            // strategy=update is sent only when isStrategyUpdate is true.
            if (isStrategyUpdate){
                formBuilder.add("strategy", "update");
            }
            String url = "https://push-registry.example/register";

            final Request request = new Request.Builder().url(url)
                    .post(formBuilder.build())
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override

                public void onFailure(Request request, IOException thrown) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(thrown.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    // Any 2xx status counts as success; any other status becomes a fixed
                    // APIException without the response text.
                    if (response.isSuccessful()) {
                        Log.d("registerPushToken", "register:" + response.toString());
                        callback.onSuccess();
                    } else {
                        callback.onFail(new APIException("register failed!"));
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    /**
     * Sends a DELETE whose form body holds userId and the push app id, and reports outcomes as
     * registerPushToken does.
     */
    public void deRegisterPushToken(String deviceToken, final APIResponseTask callback) {

        try {
            String userId = HeHaManager.getInstance().userId;
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            formBuilder.add("userId", userId);
            formBuilder.add("appId", SocialConstants.HEHA_PUSH_APP_ID);


            // The token becomes the final path segment, so token abc adds /abc to the deregister
            // path.
            String url = String.format("%s/%s", "https://push-registry.example/deregister", deviceToken);

            final Request request = new Request.Builder().url(url)
                    .delete(formBuilder.build())
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();
            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException throwable) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(throwable.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Log.d("registerPushToken", "deRegister:" + response.toString());
                        callback.onSuccess();
                    } else {
                        callback.onFail(new APIException("deregister failed!"));
                    }
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }
}
