/*
 * Singleton client for a mobile-number and social account service. It builds form-encoded POST or
 * DELETE requests with OkHttp, sends them asynchronously, and reports each result through an
 * APIResponseTask callback. Login and refresh replies are parsed with Gson and, when an access
 * token is present, stored through setData, which also persists the session via SocialManager. The
 * public get*Token methods and refreshAccessToken first call getAPIToken when serverToken is empty
 * and send the real request only after that succeeds; a successful login then clears serverToken,
 * so the next wrapper call fetches a new one. renewAccessToken uses the isGettingRefreshToken flag
 * so a second refresh is not started while one is pending.
 */
package com.pelraro.sdk.social;

import android.util.Log;

import com.google.gson.Gson;
import com.pelraro.sdk.core.APICallback;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.core.AppGlobal;
import com.pelraro.sdk.core.SettingsManager;
import com.pelraro.sdk.data.gson.GetCodeData;
import com.pelraro.sdk.data.gson.ResponseData;
import com.pelraro.sdk.data.gson.TokenData;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.core.SocialConstants;
import com.pelraro.sdk.social.data.HeHaData;
import com.pelraro.sdk.social.data.SocialData;
import com.pelraro.sdk.social.events.SocialEventDispatcher;
import com.pelraro.sdk.utils.APIUtils;
import com.pelraro.sdk.utils.ErrorUtils;
import com.pelraro.sdk.utils.StringUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Extends SocialEventDispatcher, which supplies the socialData, userId, accessToken and
 * refreshToken fields that this class reads and writes but does not declare.
 */
public class HeHaManager extends SocialEventDispatcher {

  private final static String TAG = "HeHaManager";
  /**
   * Sent as test_code only by the three testing helpers at the end of the class; no other request
   * includes it.
   */
  private final static String TEST_CODE = "TEST_CODE_PLACEHOLDER";

  /**
   * Created lazily by getInstance; because the constructor is private, this is the only way to get
   * a HeHaManager.
   */
  private static HeHaManager instance = null;
  private static final String kHeHa = "heha";
  private static final String kOauth = "oauth";
  private static final String kAuth = "auth";
  private static final String kMembers = "members";
  /**
   * kAPI_GetToken and kAPI_RefreshToken hold the same segment, so getAPIToken and renewAccessToken
   * both post to v1/auth/token and differ only in the grant_type they send.
   */
  private static final String kAPI_GetToken = "token";
  private static final String kAPI_RefreshToken = "token";
  private static final String kAPI_Revoke = "revoke";
  private static final String kAPI_ResetPassword = "resetPassword";
  private static final String kAPI_Guest = "guest";
  private static final String kAPI_GetCode = "getCode";
  private static final String kAPI_VerifyCode = "verifyCode";
  private static final String kAPI_VoiceCall = "voiceCall";
  private static final String kAPI_VerifyMobile = "verifyMobile";
  private static final String kVersion = "v1";
  /**
   * Static, so the scheme is read from SettingsManager once, when the class is first loaded; a
   * scheme changed later in SettingsManager is not picked up here.
   */
  private static final String kScheme = SettingsManager.getInstance().scheme;
  /**
   * Fixed to HeHa; it labels the SocialData built in the constructor and the status saved in
   * setData, while socialLogin takes its provider as an argument instead.
   */
  private final Provider mProvider = Provider.HeHa;

  /**
   * grant_type values: password is sent by getAPIToken, hehaLogin and resetPassword, refresh_token
   * only by renewAccessToken.
   */
  private static String kGrantType_Password = "password";
  private static String kGrantType_RefreshToken = "refresh_token";
  /**
   * Read when the singleton is constructed, so in practice read once per process; kHost serves
   * every request except softDeleteMember, which uses kAPIHost.
   */
  private String kServerUrl = SettingsManager.getInstance().oauthServer;
  private String kAPIHost = SettingsManager.getInstance().apiHost;
  private String kHost = SettingsManager.getInstance().oauthHost;

  /**
   * Account id from the last login or preset; each assignment is mirrored into the inherited
   * userId.
   */
  private String uid = "";
  private String social = "";
  private String tokenType = "";
  /**
   * Lifetime value from the last token reply, forwarded to SocialManager.saveStatus; reset to 0 by
   * clearData.
   */
  private int expiresIn = 0;
  /**
   * Set only by a successful getAPIToken and cleared by clearData, setData and guestLogin; the
   * wrapper methods check only whether it is empty to decide if getAPIToken must run first.
   */
  public String serverToken = "";  // Token for 3rd Party Login

  /**
   * True from the start of renewAccessToken until its request finishes; every exit path of that
   * method sets it back to false.
   */
  private boolean isGettingRefreshToken = false;

  /**
   * Private so callers go through getInstance; the SocialData is tagged with the fixed HeHa
   * provider.
   */
  private HeHaManager() {
    socialData = new SocialData(mProvider);
  }

  /**
   * The first null check skips locking once the instance exists; the second, inside the lock,
   * stops a thread that waited on the lock from building another instance.
   */
  public static HeHaManager getInstance() {
    if (instance == null) {
      synchronized (HeHaManager.class) {
        if (instance == null) {
          instance = new HeHaManager();
        }
      }
    }
    return instance;
  }

  @Override
  public void clearData() {
    uid = "";
    social = "";
    tokenType = "";
    accessToken = "";
    refreshToken = "";
    expiresIn = 0;
    serverToken  = "";
  }

  @Override
  public void presetData(String userId, String accessToken, String refreshToken) {
    Log.d(TAG, "presetData");
    this.uid = userId;
    this.userId = uid;
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
  }

  /**
   * Copies a parsed token reply into the session fields and mirrors uid into the inherited userId;
   * used by renewAccessToken, resetPassword, hehaLogin and socialLogin after their replies parse.
   */
  public void setData(HeHaData data) {
    this.uid = data.uid;
    this.userId = uid;
    this.accessToken = data.access_token;
    this.refreshToken = data.refresh_token;
    this.social = data.social;
    this.tokenType = data.token_type;
    this.expiresIn = data.expires_in;
    // Clearing serverToken makes the next get*Token or refreshAccessToken call fetch a fresh API
    // token; the status is then saved with the new uid, tokens and expiresIn.
    serverToken = "";
    /* Save Login Status */
    SocialManager.getInstance().saveStatus(mProvider, uid, accessToken, refreshToken, "", expiresIn);
  }

  /**
   *  Verify Mobile API
   * @param mobile mobile number
   * @param isRegistered register status
   * @param callback callback
   */
  public void verifyMobile(String areaCode, String mobile, final Boolean isRegistered, final APIResponseTask callback) {
    // Any exception while building the request lands in the outer catch and reaches onFail on the
    // caller's thread, while network results arrive later on an OkHttp thread.
    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kOauth);
      httpBuilder.addPathSegment(kAPI_VerifyMobile);
      httpBuilder.build();
      // For example with kHost as the host, the path is /v1/oauth/verifyMobile; the URL string is
      // taken from the builder.
      String url = httpBuilder.toString();
      Log.d(TAG, url);

      String deviceId = AppGlobal.getInstance().getDeviceId();

      // A null isRegistered makes toString throw here, which the outer catch reports through
      // onFail before any request is sent.
      RequestBody requestBody = new FormEncodingBuilder()
              .add("mobile", mobile)
              .add("area_code", areaCode)
              .add("is_registered", isRegistered.toString())
              .add("device_id", deviceId)
              .build();

      // Requests carry the Authorization value from APIUtils plus a User-Agent header.
      final Request request = new Request.Builder()
              .url(url)
              .post(requestBody)
              .header("Authorization", APIUtils.getAuthorization(true))
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      // A new client is made per call; enqueue returns at once and the Callback methods run later
      // on an OkHttp worker thread, not on the thread that called verifyMobile.
      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
        }

        @Override
        public void onResponse(Response response) throws IOException {
          // isSuccessful covers HTTP 200 to 299; for other codes the error passed to onFail is
          // built from the response body when present, or the status message otherwise.
          if (!response.isSuccessful()) {
            Log.d(TAG, "Unexpected code " + response);
            if (response.body() != null) {
              callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
            } else {
              callback.onFail(ErrorUtils.getException(response.message()));
            }
          } else {
            // The body can be read only once, so it is kept in jsonString for both logging and
            // parsing.
            String jsonString = response.body().string();
            Log.d(TAG, jsonString);

            Gson gson = new Gson();

            try {
              // The HTTP status alone is not enough: a 2xx reply still fails unless its success
              // field is set, and a body that cannot be parsed is caught and sent to onFail.
              ResponseData data = gson.fromJson(jsonString, ResponseData.class);
              if (data.success) {
                callback.onSuccess();
              } else {
                callback.onFail(ErrorUtils.getException("Data is not success"));
              }
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }

  /**
   * Verify Code API
   * @param mobile mobile number
   * @param code verify code
   * @param callback callback
   */
  public void verifyCode(String areaCode, String mobile, String code, final APIResponseTask callback) {
    // Same request and reply handling as verifyMobile, but posts the code the user entered instead
    // of the registration flag.
    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kOauth);
      httpBuilder.addPathSegment(kAPI_VerifyCode);
      httpBuilder.build();
      Log.d(TAG, httpBuilder.toString());
      // Resolves to /v1/oauth/verifyCode on kHost.
      String url = httpBuilder.toString();

      String deviceId = AppGlobal.getInstance().getDeviceId();

      // The code is posted as verify_code, along with the mobile number, area code and device id.
      RequestBody requestBody = new FormEncodingBuilder()
              .add("mobile", mobile)
              .add("area_code", areaCode)
              .add("verify_code", code)
              .add("device_id", deviceId)
              .build();

      final Request request = new Request.Builder()
              .url(url)
              .post(requestBody)
              .header("Authorization", APIUtils.getAuthorization(true))
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Log.d(TAG, jsonString);

            Gson gson = new Gson();

            try {
              // Only the success field of the reply decides between onSuccess and onFail; no
              // session data is stored.
              ResponseData data = gson.fromJson(jsonString, ResponseData.class);
              if (data.success) {
                callback.onSuccess();
              } else {
                callback.onFail(ErrorUtils.getException("Data is not success"));
              }
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }

          }
        }
      });
    } catch (Exception e) {
      Log.d(TAG, "Exception = " + e.toString());

      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }

  /**
   *  Voice API
   * @param mobile mobile number
   * @param isRegistered register status
   * @param callback callback
   */
  public void voiceCall(String areaCode, String mobile, final Boolean isRegistered, final APIResponseTask callback) {
    // Posts the same fields as verifyMobile to a different endpoint; the reply is judged only by
    // its success field.
    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kOauth);
      httpBuilder.addPathSegment(kAPI_VoiceCall);
      httpBuilder.build();
      Log.d(TAG, httpBuilder.toString());
      // Resolves to /v1/oauth/voiceCall on kHost.
      String url = httpBuilder.toString();

      String deviceId = AppGlobal.getInstance().getDeviceId();

      RequestBody requestBody = new FormEncodingBuilder()
              .add("mobile", mobile)
              .add("area_code", areaCode)
              .add("device_id", deviceId)
              .add("is_registered", isRegistered.toString())
              .build();

      final Request request = new Request.Builder()
              .url(url)
              .post(requestBody)
              .header("Authorization", APIUtils.getAuthorization(true))
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Log.d(TAG, jsonString);

            Gson gson = new Gson();

            try {
              ResponseData data = gson.fromJson(jsonString, ResponseData.class);
              if (data.success) {
                callback.onSuccess();
              } else {
                callback.onFail(ErrorUtils.getException("Data is not success"));
              }
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }
          }
        }
      });
    } catch (Exception e) {
      Log.d(TAG, "Exception = " + e.toString());

      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }

  @Override
  public void renewAccessToken(final APIResponseTask callback) {
    // A call made while a refresh is pending returns at once, so overlapping callers start only
    // one request.
    if (isGettingRefreshToken) {
      return;
    }

    // The flag is raised before the empty-token check, so that branch must lower it again, as it
    // does below.
    isGettingRefreshToken = true;

    // With no stored refresh token nothing is sent; the failure is reported at once on the
    // caller's thread.
    if (refreshToken.isEmpty()) {
      Log.d(TAG, "renewAccessToken: No refreshToken");
      callback.onFail(ErrorUtils.getException("No refresh Token"));
      isGettingRefreshToken = false;
    } else {
      try {
        HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
        httpBuilder.scheme(kScheme);
        httpBuilder.host(kHost);
        httpBuilder.addPathSegment(kVersion);
        httpBuilder.addPathSegment(kAuth);
        httpBuilder.addPathSegment(kAPI_RefreshToken);
        httpBuilder.build();
        Log.d(TAG, httpBuilder.toString());
        // Resolves to /v1/auth/token, the same URL getAPIToken uses.
        String url = httpBuilder.toString();

        // Posts the stored refreshToken with the refresh_token grant and the app id and secret
        // from SocialConstants.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("grant_type", kGrantType_RefreshToken)
                .add("client_id", SocialConstants.HEHA_APP_ID)
                .add("client_secret", SocialConstants.HEHA_APP_SECRET)
                .add("refresh_token", refreshToken)
                .build();

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .header("Authorization", APIUtils.getAuthorization(true))
                .addHeader("User-Agent", APIUtils.getUserAgent())
                .build();

        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(Request request, IOException e) {
            e.printStackTrace();
            Log.d(TAG, "onFailure");
            callback.onFail(ErrorUtils.getException(e.toString()));
            // Each failure path lowers the flag so a later renewAccessToken call can start a new
            // refresh.
            isGettingRefreshToken = false;
          }

          @Override
          public void onResponse(Response response) throws IOException {
            if (!response.isSuccessful()) {
              Log.d(TAG, "Unexpected code " + response);
              // Here the flag is lowered before onFail runs, so the callback can call
              // renewAccessToken again and start a new request.
              isGettingRefreshToken = false;
              if (response.body() != null) {
                callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
              } else {
                callback.onFail(ErrorUtils.getException(response.message()));
              }
            } else {
              String jsonString = response.body().string();
              Log.d(TAG, jsonString);

              Gson gson = new Gson();

              try {
                HeHaData data = gson.fromJson(jsonString, HeHaData.class);
                // A reply without an access token is treated as failure and the current session is
                // kept; for example a body with an empty access_token reaches onFail and setData
                // is skipped.
                if (data.access_token == null || data.access_token.isEmpty()) {
                  callback.onFail(ErrorUtils.getException("Data is no access token"));
                } else {
                  // setData replaces both tokens and clears serverToken, so after a successful
                  // renew a later refreshAccessToken call fetches a new API token first.
                  setData(data);
                  callback.onSuccess();
                }
              } catch (Exception e) {
                callback.onFail(ErrorUtils.getException(e.toString()));
              }

              // In the success branch the flag is lowered only after the callback has returned, so
              // a renew started from inside onSuccess or onFail returns at once without sending a
              // request.
              isGettingRefreshToken = false;
            }
          }
        });
      } catch (Exception e) {
        Log.d(TAG, "Exception = " + e.toString());

        e.printStackTrace();
        callback.onFail(ErrorUtils.getException(e.toString()));
        // Covers exceptions while building the request; without this reset the flag would stay
        // raised and block every later refresh.
        isGettingRefreshToken = false;
      }
    }
  }

  /**
   *  Logout
   * @param callback callback
   */
  public void logout(final APIResponseTask callback) {

    // An empty access token is only logged; the revoke request is still built and sent.
    if (accessToken.isEmpty()) {
      Log.d(TAG, "logout: No accessToken");
    }

    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kAuth);
      httpBuilder.addPathSegment(kAPI_Revoke);
      httpBuilder.build();
      Log.d(TAG, httpBuilder.toString());
      // Resolves to /v1/auth/revoke on kHost.
      String url = httpBuilder.toString();

      // The current accessToken is posted as token; the local session fields are not cleared by
      // this method.
      RequestBody requestBody = new FormEncodingBuilder()
              .add("token", accessToken)
              .build();

      // Uses the no-argument form of APIUtils.getAuthorization, unlike most other requests here,
      // which pass true.
      final Request request = new Request.Builder()
              .url(url)
              .post(requestBody)
              .header("Authorization", APIUtils.getAuthorization())
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Log.d(TAG, jsonString);

            Gson gson = new Gson();

            try {
              ResponseData data = gson.fromJson(jsonString, ResponseData.class);
              // Logout checks the status field, compared without case, instead of success; for
              // example SUCCESS and success both pass, and a reply without status throws and
              // reaches onFail.
              if (data.status.equalsIgnoreCase("success")) {
                callback.onSuccess();
              } else {
                callback.onFail(ErrorUtils.getException("Data is not success"));
              }
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }

  /**
   *  A login way: Reset Password
   * @param mobileNumber mobile number
   * @param password password
   * @param callback callback
   */
  public void resetPassword(String areaCode, String mobileNumber, String password, final APIResponseTask callback) {
    // Resets the password and signs the user in with the reply, posting client credentials, device
    // id and the new password.
    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kOauth);
      httpBuilder.addPathSegment(kAPI_ResetPassword);
      httpBuilder.build();
      Log.d(TAG, httpBuilder.toString());
      // Resolves to /v1/oauth/resetPassword on kHost.
      String url = httpBuilder.toString();

      RequestBody requestBody = new FormEncodingBuilder()
              .add("grant_type", kGrantType_Password)
              .add("client_id", SocialConstants.HEHA_APP_ID)
              .add("client_secret", SocialConstants.HEHA_APP_SECRET)
              .add("device_id", AppGlobal.getInstance().getDeviceId())
              .add("password", password)
              .add("mobile", mobileNumber)
              .add("area_code", areaCode)
              .build();

      final Request request = new Request.Builder()
              .url(url)
              .post(requestBody)
              .header("Authorization", APIUtils.getAuthorization(true))
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Log.d(TAG, jsonString);

            Gson gson = new Gson();

            try {
              HeHaData data = gson.fromJson(jsonString, HeHaData.class);
              // The parsed reply goes straight to setData and onSuccess with no access-token
              // check, and a reply that fails to parse reaches onFail without touching the
              // session.
              setData(data);
              callback.onSuccess();
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }

  /**
   *  API Token for 3rd Party
   * @param callback callback
   */
  public void getAPIToken(final APIResponseTask callback) {
    // Fetches the token that the wrapper methods wait for and stores it in serverToken; it is
    // called from refreshAccessToken, getHeHaToken, getSocialToken and getGuestToken.
    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kAuth);
      httpBuilder.addPathSegment(kAPI_GetToken);
      httpBuilder.build();
      // Resolves to /v1/auth/token, shared with renewAccessToken but sent with the password grant.
      String url = httpBuilder.toString();
      Log.d(TAG, url);

      // The device id is read and logged but is not part of this request.
      String deviceId = AppGlobal.getInstance().getDeviceId();
      Log.d(TAG, "deviceId = " + deviceId);

      // Only the grant type and the app credentials are posted; no user data is involved.
      RequestBody requestBody = new FormEncodingBuilder()
              .add("grant_type", kGrantType_Password)
              .add("client_id", SocialConstants.HEHA_APP_ID)
              .add("client_secret", SocialConstants.HEHA_APP_SECRET)
              .build();

      // This is the only request in the class built without an Authorization header.
      final Request request = new Request.Builder()
              .url(url)
              .post(requestBody)
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Gson gson = new Gson();

            try {
              TokenData data = gson.fromJson(jsonString, TokenData.class);
              // A null access_token throws here, which the catch below turns into onFail.
              if (data.access_token.isEmpty()) {
                callback.onFail(ErrorUtils.getException("Data is no access token"));
              } else {
                // Stored token is later cleared by setData or guestLogin after a successful login,
                // which forces a new fetch on the next wrapper call.
                serverToken = data.access_token;
                callback.onSuccess();
              }
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }

  /**
   *  Refresh Token for 3rd Party getting server token first
   * @param callback callback
   */
  public void refreshAccessToken(final APIResponseTask callback) {
    // Runs renewAccessToken directly when serverToken is set; otherwise only after getAPIToken
    // succeeds, so a failed API-token fetch skips the refresh entirely.
    if (serverToken.isEmpty()) {
      getAPIToken(new APIResponseTask(new APICallback() {
        @Override
        public void onSuccess() {
          renewAccessToken(callback);
        }
        @Override
        public void onFail(APIException e) {
          // The failure from getAPIToken is wrapped into a new exception built from its string
          // form and passed to the caller's callback.
          callback.onFail(ErrorUtils.getException(e.toString()));
        }
      }));
    } else {
      renewAccessToken(callback);
    }
  }

  /**
   *  A login way: HeHa login with server token
   * @param mobileNumber mobile number
   * @param password password
   * @param isEdm edm
   * @param isRegister isRegister
   * @param callback callback
   */
  private void hehaLogin(String areaCode, String mobileNumber,
                         String password, boolean isEdm, boolean isRegister, final APIResponseTask callback)
  {
    // Posts the password login or registration; it is reached only through getHeHaToken, which
    // makes sure an API token was fetched first.
    try {
      final HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kAuth);
      httpBuilder.addPathSegment(kHeHa);
      httpBuilder.addPathSegment(kAPI_GetToken);
      httpBuilder.build();
      Log.d(TAG, httpBuilder.toString());

      // Resolves to /v1/auth/heha/token on kHost.
      String url = httpBuilder.toString();
      String deviceId = AppGlobal.getInstance().getDeviceId();
      FormEncodingBuilder builder = new FormEncodingBuilder();
      // The common fields go in first; sign, and for registration profile, are appended below
      // depending on isRegister.
      builder.add("grant_type", kGrantType_Password)
              .add("client_id", SocialConstants.HEHA_APP_ID)
              .add("client_secret", SocialConstants.HEHA_APP_SECRET)
              .add("mobile", mobileNumber)
              .add("area_code", areaCode)
              .add("password", password)
              .add("device_id", deviceId);

      // isEdm matters only when registering: isRegister true with isEdm true sends both profile
      // flags as true, isRegister true with isEdm false sends both as false, and isRegister false
      // sends sign=login with no profile at all.
      if (isRegister) {
        String edmSign = "{\"edm_promotion\":false,\"edm_product\":false}";
        if (isEdm) {
          edmSign = "{\"edm_promotion\":true,\"edm_product\":true}";
        }
        builder.add("sign", "register");
        builder.add("profile", edmSign);
      } else {
        builder.add("sign", "login");
      }

      RequestBody requestBody = builder.build();

      final Request request = new Request.Builder()
              .url(url)
              .post(requestBody)
              .header("Authorization", APIUtils.getAuthorization(true))
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Log.d(TAG, jsonString);

            Gson gson = new Gson();

            try {
              HeHaData data = gson.fromJson(jsonString, HeHaData.class);
              Log.d(TAG, data.toString());

              // Both a null and an empty access token count as failure, and the stored session is
              // left unchanged.
              if (data.access_token == null || data.access_token.isEmpty()) {
                callback.onFail(ErrorUtils.getException("Data is no access token"));
              } else {
                // setData stores and persists the new session before onSuccess runs, so the
                // callback already sees the updated tokens.
                setData(data);
                callback.onSuccess();
              }
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }

  /**
   *  A login way: Get HeHa Token getting server token first
   * @param mobileNumber mobile number
   * @param password password
   * @param isEdm edm
   * @param isRegister isRegister
   * @param callback callback
   */
  public void getHeHaToken(final String areaCode, final String mobileNumber,
                           final String password, final boolean isEdm, final boolean isRegister, final APIResponseTask callback)
  {
    // Skips getAPIToken when serverToken is already set; otherwise the login runs only after
    // getAPIToken succeeds, carrying the original arguments captured as finals.
    if (serverToken.isEmpty()) {
      getAPIToken(new APIResponseTask(new APICallback() {
        @Override
        public void onSuccess() {
          hehaLogin(areaCode, mobileNumber, password, isEdm, isRegister, callback);
        }
        @Override
        public void onFail(APIException e) {
          callback.onFail(ErrorUtils.getException(e.toString()));
        }
      }));
    } else {
      hehaLogin(areaCode, mobileNumber, password, isEdm, isRegister, callback);
    }
  }

  /**
   *  A login way: social login with server token
   * @param provider provider
   * @param socialToken social token
   * @param refreshToken social refreshToken
   * @param openId openId
   * @param callback callback
   */
  private void socialLogin(Provider provider, String socialToken,
                           String refreshToken, String openId, final APIResponseTask callback)
  {
    // Exchanges a token from another provider for a session; reached only through getSocialToken.
    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kAuth);
      httpBuilder.addPathSegment(provider.toString());
      httpBuilder.addPathSegment(kAPI_GetToken);
      httpBuilder.build();
      Log.d(TAG, httpBuilder.toString());
      // The path is /v1/auth/ followed by provider.toString() and /token.
      String url = httpBuilder.toString();

      FormEncodingBuilder builder = new FormEncodingBuilder();
      builder.add("access_token",socialToken);
      // refreshToken here is the parameter, which hides the inherited field, so the provider's
      // refresh token is posted, not the one stored for this account.
      builder.add("refresh_token", refreshToken);

      // openid is added only when given; a null openId leaves the field out of the form.
      if (openId != null) {
        builder.add("openid", openId);
      }

      RequestBody requestBody = builder.build();

      final Request request = new Request.Builder()
              .url(url)
              .post(requestBody)
              .header("Authorization", APIUtils.getAuthorization(true))
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Log.d(TAG, jsonString);

            // 201 : First login
            // 200 : Exist
            Boolean isFirstLogin = response.code() == (HttpURLConnection.HTTP_CREATED);

            // The status code is read before parsing so that the onSuccess(Boolean) overload can
            // tell the caller whether this was a first login; a 200 reply gives false.
            Gson gson = new Gson();

            try {
              HeHaData data = gson.fromJson(jsonString, HeHaData.class);

              if (data.access_token == null || data.access_token.isEmpty()) {
                callback.onFail(ErrorUtils.getException("Data is no access token"));
              } else {
                setData(data);
                callback.onSuccess(isFirstLogin);
              }
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }

  /**
   *  A login way: Get social login
   * @param provider provider
   * @param in3rdPartyToken 3rd party token
   * @param refreshToken social refreshToken
   * @param openId openId
   * @param callback callback
   */
  public void getSocialToken(final Provider provider, final String in3rdPartyToken,
                             final String refreshToken, final String openId, final APIResponseTask callback)
  {
    if (serverToken.isEmpty()) { // At first
      getAPIToken(new APIResponseTask(new APICallback() {
        @Override
        public void onSuccess() {
          socialLogin(provider, in3rdPartyToken, refreshToken, openId, callback);
        }
        @Override
        public void onFail(APIException e) {
          callback.onFail(ErrorUtils.getException(e.toString()));
        }
      }));
    } else {
      socialLogin(provider, in3rdPartyToken, refreshToken, openId, callback);
    }
  }

  /**
   * Guest Login
   * @param callback callback
   */
  private void guestLogin(final APIResponseTask callback) {
    // Signs in as a guest tied to this device; reached only through getGuestToken.
    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kAuth);
      httpBuilder.addPathSegment(kAPI_Guest);
      httpBuilder.addPathSegment(kAPI_GetToken);
      httpBuilder.build();
      // Resolves to /v1/auth/guest/token on kHost.
      String url = httpBuilder.toString();
      Log.d(TAG, url);

      // The guest password is the MD5 of the device id, app id and guest salt joined in that
      // order, so the same device always posts the same password.
      String password = AppGlobal.getInstance().getDeviceId() + SocialConstants.HEHA_APP_ID + SocialConstants.HEHA_APP_GUEST_SALT;
      password = StringUtils.md5(password);
      RequestBody requestBody = new FormEncodingBuilder()
              .add("device_id", AppGlobal.getInstance().getDeviceId())
              .add("password", password)
              .build();


      final Request request = new Request.Builder()
              .url(url)
              .post(requestBody)
              .header("Authorization", APIUtils.getAuthorization(true))
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();


      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Log.d(TAG, "guestLogin = " + jsonString);

            Gson gson = new Gson();

            try {
              HeHaData data = gson.fromJson(jsonString, HeHaData.class);

              if (data.access_token == null || data.access_token.isEmpty()) {
                callback.onFail(ErrorUtils.getException("Data is no access token"));
              } else {
                // Only userId and accessToken are updated here; uid, refreshToken and the saved
                // status stay as they were, because setData is not called.
                userId = data.uid;
                accessToken = data.access_token;
                // Clearing serverToken, as setData does, makes the next wrapper call fetch a new
                // API token.
                serverToken = "";
                callback.onSuccess();
              }
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }

  /**
   * Guest Login
   * @param callback callback
   */
  public void getGuestToken(final APIResponseTask callback) {

    // Same pattern as the other wrappers: guestLogin runs directly when serverToken is set, or
    // after a successful getAPIToken, and a failure there is forwarded to the callback.
    if (serverToken.isEmpty()) { // At first

      getAPIToken(new APIResponseTask(new APICallback() {
        @Override
        public void onSuccess() {
          Log.d(TAG, "onSuccess getAPIToken");
          guestLogin(callback);
        }
        @Override
        public void onFail(APIException e) {
          callback.onFail(ErrorUtils.getException(e.toString()));
        }
      }));

    } else {

      guestLogin(callback);

    }
  }

  /**
   * Get Code for Testing
   * @param mobileNumber mobile number
   * @param callback callback
   */
  public void getCodeForTesting(String areaCode, String mobileNumber, final APIResponseTask callback) {
    // Testing helper that posts the test code with a mobile number and hands the parsed
    // GetCodeData to onSuccess.
    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kOauth);
      httpBuilder.addPathSegment(kAPI_GetCode);
      httpBuilder.build();
      Log.d(TAG, httpBuilder.toString());
      // Resolves to /v1/oauth/getCode on kHost; deleteCodeForTesting uses the same URL with
      // DELETE.
      String url = httpBuilder.toString();
      RequestBody requestBody = new FormEncodingBuilder()
              .add("mobile", mobileNumber)
              .add("area_code", areaCode)
              .add("test_code", TEST_CODE)
              .build();

      final Request request = new Request.Builder()
              .url(url)
              .post(requestBody)
              .header("Authorization", APIUtils.getAuthorization(true))
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Log.d(TAG, jsonString);
            Gson gson = new Gson();
            try {
              GetCodeData data = gson.fromJson(jsonString, GetCodeData.class);
              // The parsed data is passed through unchecked; onFail is reached only if parsing
              // throws.
              callback.onSuccess(data);
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }


  /**
   * Delete Code for Testing
   * @param mobileNumber mobile number
   * @param callback callback
   */
  public void deleteCodeForTesting(String areaCode, String mobileNumber, final APIResponseTask callback) {
    // Sends the same URL and form body as getCodeForTesting, but as an HTTP DELETE.
    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kOauth);
      httpBuilder.addPathSegment(kAPI_GetCode);
      httpBuilder.build();
      Log.d(TAG, httpBuilder.toString());
      String url = httpBuilder.toString();
      RequestBody requestBody = new FormEncodingBuilder()
              .add("mobile", mobileNumber)
              .add("area_code", areaCode)
              .add("test_code", TEST_CODE)
              .build();

      // The form body goes with the DELETE request, carrying the mobile number, area code and test
      // code.
      final Request request = new Request.Builder()
              .url(url)
              .delete(requestBody)
              .header("Authorization", APIUtils.getAuthorization(true))
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Log.d(TAG, jsonString);
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }

  /**
   * Delete an Account for Testing
   * @param userId user id
   * @param callback callback
   */
  public void softDeleteMember(String userId, final APIResponseTask callback) {
    // Testing helper that deletes a member by id on the API host instead of the OAuth host.
    try {
      HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
      httpBuilder.scheme(kScheme);
      httpBuilder.host(kAPIHost);
      httpBuilder.addPathSegment(kVersion);
      httpBuilder.addPathSegment(kMembers);
      // userId is the parameter, which hides the inherited field, so any id can be passed in, not
      // just the signed-in one.
      httpBuilder.addPathSegment(userId);
      httpBuilder.build();
      Log.d(TAG, httpBuilder.toString());
      // Resolves to /v1/members/ followed by the given id on kAPIHost.
      String url = httpBuilder.toString();
      RequestBody requestBody = new FormEncodingBuilder()
              .add("test_code", TEST_CODE)
              .build();

      // Sent as DELETE with only the test code in the body, using the no-argument authorization
      // form like logout.
      final Request request = new Request.Builder()
              .url(url)
              .delete(requestBody)
              .header("Authorization", APIUtils.getAuthorization())
              .addHeader("User-Agent", APIUtils.getUserAgent())
              .build();

      OkHttpClient client = new OkHttpClient();
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Request request, IOException e) {
          e.printStackTrace();
          Log.d(TAG, "onFailure");
          callback.onFail(ErrorUtils.getException(e.toString()));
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
          } else {
            String jsonString = response.body().string();
            Log.d(TAG, jsonString);
            // No body is parsed; an exception thrown by the callback's own onSuccess is caught
            // here and reported through onFail.
            try {
              callback.onSuccess();
            } catch (Exception e) {
              callback.onFail(ErrorUtils.getException(e.toString()));
            }
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      callback.onFail(ErrorUtils.getException(e.toString()));
    }
  }
}
