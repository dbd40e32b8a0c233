/*
 * Wraps the app's REST backend. Each public method builds a URL from the shared scheme and host
 * plus fixed path segments, attaches the Authorization and User-Agent headers from APIUtils, and
 * queues the call on a new QsOkHttpClient. Results come back only through the APIResponseTask
 * passed in: onSuccess with a parsed object, or onFail with an exception from ErrorUtils or
 * APIException. Several handlers also write what they parse into PreferencesUtils, AppGlobal or
 * APIObjectCache, and other screens read that shared state after the callback fires. getTopics and
 * getCitesFromServer can answer from APIObjectCache without any network call.
 */
package com.pelraro.qs.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.data.AdTypeData;
import com.pelraro.qs.data.CommentData;
import com.pelraro.qs.data.ContactData;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.data.InterestTagData;
import com.pelraro.qs.data.KOLData;
import com.pelraro.qs.data.MemberData;
import com.pelraro.qs.data.MemberPoints;
import com.pelraro.qs.data.MessageCommentData;
import com.pelraro.qs.data.MyMessageList;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.data.POITagData;
import com.pelraro.qs.data.PointShopAuthData;
import com.pelraro.qs.data.PointsHistory;
import com.pelraro.qs.data.PostData;
import com.pelraro.qs.data.TagSearchData;
import com.pelraro.qs.data.TopicDataByTag;
import com.pelraro.qs.data.TopicDataList;
import com.pelraro.qs.data.UnReadMessageData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.ActivitiesList;
import com.pelraro.qs.data.gson.AdList;
import com.pelraro.qs.data.gson.AppVersionData;
import com.pelraro.qs.data.gson.CommentList;
import com.pelraro.qs.data.gson.CommentResponseData;
import com.pelraro.qs.data.gson.ConfigurationGeneralData;
import com.pelraro.qs.data.gson.ConfigurationUIData;
import com.pelraro.qs.data.gson.FileList;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.data.gson.LikeResponseData;
import com.pelraro.qs.data.gson.POIList;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.sdk.data.gson.ResponseData;
import com.pelraro.qs.utils.GsonUtils;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.core.CityManager;
import com.pelraro.sdk.data.CityBean;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.utils.APIUtils;
import com.pelraro.sdk.utils.ErrorUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is reached through getInstance. It keeps no per-request state, so many calls may be
 * in flight at once, each with its own client, request and callback. Most methods return as soon
 * as the request is queued. The exceptions call back before returning: the cache hits in getTopics
 * and getCitesFromServer, the local read in getLocalCities, and the refused preconditions in
 * getUserProfile and setUserProfile.
 */
public class APIManager {
    private static final String TAG = "APIManager";
    /**
     * Read from SettingsManager when the single instance is constructed. kHost supplies the host
     * of every URL built below, so a host change in SettingsManager after that point is not seen
     * by this class.
     */
    private String kServerUrl = SettingsManager.getInstance().apiServer;
    private String kHost = SettingsManager.getInstance().apiHost;
    private static final String kAppName = "hehalife";
    /**
     * These are path pieces and query names that the builders below join together. kVersion
     * followed by kAPI_Posts gives /v1/posts, and kVersion followed by kMembers gives /v1/members.
     * kWhere is the name of the filter query parameter in searchMembers.
     */
    private static final String kWhere = "where";
    private static final String kVersion = "v1";
    private static final String kMembers = "members";
    private static final String kQS = "qs";
    private static final String kLikes = "likes";
    private static final String kPoint = "points";
    private static final String kSpam = "spam";
    /**
     * Static, so it is read from SettingsManager once, when the class is first initialised and
     * before any instance exists. Every request in this class uses this scheme.
     */
    private static final String kScheme = SettingsManager.getInstance().scheme;
    /**
     * Public marker checked by getPOIs. A keyword that starts with it, such as cat_facet:abc, is
     * sent as the q value unchanged instead of being given the name: prefix.
     */
    public static final String kCategoryPrefix = "cat_facet:";

    /**
     * Segments for the configuration, places, tags and ads endpoints. getHomeAds requests
     * /v1/ads/home/banners, getDiscoverAds requests /v1/ads/discover/banners, and getActivities
     * requests /v1/ads/home/activities with paging parameters.
     */
    private static final String kConfiguration = "configuration";
    private static final String kPOIs = "places";
    private static final String kPOITags = "tags";
    private static final String kAds = "ads";
    private static final String kActivities = "activities";
    private static final String kAdsHome = "home";
    private static final String kAdsDiscover = "discover";
    private static final String kAdsBanners = "banners";
    private static final String kGeneralConfig = "general";
    private static final String kUIConfig = "ui";
    /**
     * Joined with kConfiguration and kAppName, this forms /v1/configuration/hehalife/app_version
     * in getAppVersion.
     */
    private static final String kAPI_AppVersion = "app_version";
    private static final String kAPI_Topics = "topics";
    /**
     * Follows kConfiguration, so getAdTypes requests /v1/configuration/ads_types.
     */
    private static final String kAPI_ADTypes = "ads_types";

    /**
     * kPOIbySearch comes before kPOIs in getPOIs, giving /v1/search/places. kHotSearch and
     * kHotSearchPlaces together give /v1/hot/places in getHotSearch.
     */
    private static final String kPOIbySearch = "search";
    private static final String kPOITagsList = "list";
    private static final String kHotSearch = "hot";
    private static final String kHotSearchPlaces = "places";
    /**
     * Notification segments. getNotifications joins kQS, this segment and kAPI_types before the
     * type name. getUnreadMessageCount ends instead with kAPI_unread and kAPI_count.
     */
    private static final String kAPI_notifications = "notifications";
    private static final String kAPI_Groups = "groups";
    /**
     * Used by getTopics after kAds and before kAPI_Main, giving /v1/ads/topic/main.
     */
    private static final String kAPI_Topic = "topic";
    private static final String kAPI_unread = "unread";
    private static final String kAPI_count = "count";
    /**
     * uploadFile posts to /v1/files/upload. The comment methods address /v1/posts/<id>/comments.
     */
    private static final String kAPI_Files = "files";
    private static final String kAPI_Post_Comments = "comments";
    private static final String kAPI_Upload = "upload";
    /**
     * POST target for checkExistWithMobile: /v1/members/check-with-mobile.
     */
    private static final String kAPI_CheckExistWithMobile = "check-with-mobile";
    /**
     * This is a format template for the members where filter. %1$s receives the search keyword
     * escaped as JSON string content.
     */
    private static final String kAPI_SearchMembers = "{\"username\":{\"contains\":\"%1$s\"}}";
    /**
     * Sits between kAPI_notifications and the caller's type name in getNotifications.
     */
    private static final String kAPI_types = "types";
    /**
     * Used as a query value, not as a path segment: getStarUsers sends it as the groups parameter,
     * giving /v1/members?groups=qs_kol_recommend.
     */
    private static final String kAPI_kols = "qs_kol_recommend";
    private static final String kAPI_Guest = "guest";
    private static final String kAPI_Main = "main";
    private static final String kAPI_Posts = "posts";

    /**
     * Last segment of /v1/configuration/qs_city_list, which getCitesFromServer fetches.
     */
    private static final String kCities = "qs_city_list";
    /**
     * HTTP Basic credential built once per instance from the configured API key and secret.
     * OkHttp's Credentials.basic Base64-encodes key:secret and prefixes the word Basic.
     */
    final String credential = Credentials.basic(SettingsManager.getInstance().apiKey, SettingsManager.getInstance().apiSecret);

    /**
     * Set once by getInstance and returned on every later call.
     */
    private static APIManager instance = null;

    /**
     * Private, so callers must go through getInstance. It reads apiServer again after the field
     * initialisers have already run.
     */
    private APIManager() {
        this.kServerUrl = SettingsManager.getInstance().apiServer;
    }

    /**
     * Double-checked creation. The outer null test skips locking once the instance exists. The
     * inner test, done under the class lock, keeps two threads that both saw null from building
     * two instances.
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

    private static String escapeJsonString(String value) {
        if (value == null) {
            return null;
        }
        String quoted = new Gson().toJson(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    // get posts
    public void getPosts(String placeId, String userId, int offset, int limit, final APIResponseTask callback) {
        // Fetches one page of posts, optionally narrowed to a place or a user. For placeId p1, no
        // userId, offset 20 and limit 10, the URL is /v1/posts?place_id=p1&offset=20&limit=10. The
        // parsed PostList goes to onSuccess; transport, HTTP and parse errors all arrive at
        // onFail.
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAPI_Posts);
            // A null or empty id leaves its parameter out entirely, so passing neither id requests
            // posts without a place or user filter.
            if (placeId != null && !placeId.isEmpty()) {
                httpBuilder.addQueryParameter("place_id", placeId);
            }

            if (userId != null && !userId.isEmpty()) {
                httpBuilder.addQueryParameter("user_id", userId);
            }

            httpBuilder.addQueryParameter("offset", String.valueOf(offset));
            httpBuilder.addQueryParameter("limit", String.valueOf(limit));
            // build() is called only for its checks: it throws when the scheme or host is missing,
            // and that exception lands in the outer catch. The URL string itself comes from the
            // builder's toString, which renders the same address.
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            // The builder is kept in a variable instead of being chained straight to build(), so
            // the user header below can be added only when it applies.
            Request.Builder requstBuilder = new Request.Builder();
            requstBuilder.url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent());

            // The user header is added only when UserManager reports a login. For a guest, the
            // request carries just the Authorization and User-Agent headers.
            if (UserManager.getInstance().isLogged()) {
                requstBuilder.addHeader("X-User-Id", UserManager.getInstance().getUserId());
            }
            Request request = requstBuilder.build();

            // Each call gets its own QsOkHttpClient; no client object is shared between methods in
            // this class.
            OkHttpClient client = new QsOkHttpClient();
            // enqueue returns at once. OkHttp later calls either onFailure or onResponse on one of
            // its worker threads, so the callback methods here and in every method below do not
            // run on the Android main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Any status outside the 2xx range counts as a failure. When a body exists,
                    // both its text and the status message are passed to ErrorUtils; otherwise
                    // only the message is passed. The same split appears in every response handler
                    // of this class.
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        // string() reads and closes the whole body and may be called only once.
                        // The text is therefore kept in jsonString and reused for logging and
                        // parsing.
                        final String jsonString = response.body().string();
                        System.out.print(jsonString);

                        // The adapter registered here lets PostList parse when a post's created_by
                        // is not an object, or when its place is an array. The default mapping
                        // would reject both cases with a syntax error.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(PostData.class, new JsonDeserializer<PostData>() {
                            @Override
                            public PostData deserialize(
                                    JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {

                                // getAsJsonObject throws if a list element is not a JSON object.
                                // That exception escapes the parse and is reported by the
                                // surrounding catch as onFail.
                                JsonObject object = json.getAsJsonObject();

                                // A separate plain Gson does the actual mapping. Parsing through
                                // this adapter's own Gson or through the context would call this
                                // deserializer again for the same object.
                                Gson g = new Gson();

                                PostData data = null;

                                // First case: created_by is an object and place is missing, JSON
                                // null or an object, so the default mapping fits as it is. For
                                // example, {"created_by":{...},"place":{...}} maps directly.
                                if (object.get("created_by") != null && object.get("created_by").isJsonObject() &&
                                        (object.get("place") == null || object.get("place").isJsonNull() || object.get("place").isJsonObject())) {
                                    data = g.fromJson(json, PostData.class);
                                } else if (object.get("place") == null || object.get("place").isJsonNull() || object.get("place").isJsonObject()) {
                                    Log.d(TAG, "invalid created_by");
                                    object.remove("created_by");
                                    data = g.fromJson(object, PostData.class);
                                    data.created_by = new UserData();
                                } else {
                                    // Remaining case: place is neither null nor an object. An
                                    // array is mapped as a list of POIData and removed from the
                                    // tree, and its first element becomes data.place; an empty
                                    // array leaves place unset. For place [A, B], the post keeps A
                                    // and drops B. If place is a string or a number, no branch
                                    // assigns data and the adapter returns null for that post.
                                    if (object.get("place").isJsonArray()) {
                                        List<POIData> poiDatas = g.fromJson(object.get("place"), new TypeToken<List<POIData>>() {
                                        }.getType());
                                        object.remove("place");
                                        data = g.fromJson(object, PostData.class);
                                        if (poiDatas != null && !poiDatas.isEmpty()) {
                                            data.place = poiDatas.get(0);
                                        }
                                    }
                                }

                                return data;
                            }
                        });

                        Gson gson = gsonBuilder.create();
                        Log.d(TAG, jsonString);
                        try {
                            // The adapter above is applied to every PostData inside the list. A
                            // null result, which Gson returns for an empty body, is turned into an
                            // explicit failure instead of being passed on.
                            PostList list = gson.fromJson(jsonString, PostList.class);
                            if ( null != list) {
                                callback.onSuccess(list);
                            } else {
                                Log.d(TAG, "Response is null");
                                callback.onFail(ErrorUtils.getException("GetPosts List is null"));
                            }
                        } catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches only what goes wrong before the call is queued, such as errors while
            // building the URL or headers. Once enqueue has returned, every outcome arrives
            // through the Callback instead.
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));

        }
    }

    // get general configuration
    public void getGeneralConfiguration(final Context context, final APIResponseTask callback) {
        // Loads /v1/configuration/general, saves it through PreferencesUtils and copies its fields
        // into AppGlobal. onSuccess carries no value; callers read the results from AppGlobal
        // afterwards.
        try {

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kConfiguration);
            httpBuilder.addPathSegment(kGeneralConfig);

            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        // Only a 2xx body reaches this point. Its text is logged in full before
                        // parsing.
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try{
                            // An empty body makes Gson return null. The field reads below then
                            // throw at the latest, and the catch reports onFail.
                            ConfigurationGeneralData data = gson.fromJson(jsonString, ConfigurationGeneralData.class);
                            // Saving comes before any global is touched. If the save throws, the
                            // catch reports onFail and AppGlobal keeps its previous values.
                            PreferencesUtils.saveGeneralData(context, data);
                            // These assignments replace AppGlobal's references with the lists and
                            // values from this response; they are not merged with earlier
                            // contents.
                            AppGlobal.getInstance().categoryList = data.categories;
                            AppGlobal.getInstance().cityList = data.cities;
                            AppGlobal.getInstance().appVersion = data.aos_app_version;
                            AppGlobal.getInstance().minAppVersion = data.aos_min_app_version;
                            AppGlobal.getInstance().forceUpdateMessage = data.aos_force_update_msg_sc;
                            AppGlobal.getInstance().resendInterval = data.resend_interval;
                            AppGlobal.getInstance().voicecallInterval = data.voicecall_interval;
                            AppGlobal.getInstance().downloadAppUrl = data.aos_update_url;
                            // Interest tags are rebuilt in place rather than replaced: the
                            // existing list is emptied and refilled, so anything holding that list
                            // sees the new tags. With interest_tag ["a","b"], the list ends up
                            // with two InterestTagData entries named a and b. A missing
                            // interest_tag leaves the list cleared.
                            if (null != AppGlobal.getInstance().interestTags) {
                                AppGlobal.getInstance().interestTags.clear();
                            }
                            if (null != data.interest_tag) {
                                for(String tag : data.interest_tag) {
                                    InterestTagData tagData = new InterestTagData();
                                    tagData.setTagName(tag);
                                    AppGlobal.getInstance().interestTags.add(tagData);
                                }
                            }
                            callback.onSuccess();
                        }catch (Exception e) {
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

    // get UI configuration
    public void getUIConfiguration(final Context context, final APIResponseTask callback) {
        // Loads /v1/configuration/ui and saves it with PreferencesUtils.saveUIData. It then sets
        // the channel and menu lists and the credit-details value on AppGlobal before calling
        // onSuccess with no value.
        try {

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kConfiguration);
            httpBuilder.addPathSegment(kUIConfig);

            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try{
                            ConfigurationUIData data = gson.fromJson(jsonString, ConfigurationUIData.class);
                            // The save runs first, so a failure there reaches onFail before any
                            // AppGlobal field changes.
                            PreferencesUtils.saveUIData(context, data);

                            // The channel and menu lists replace AppGlobal's references directly,
                            // while the credit-details value goes through a setter.
                            AppGlobal.getInstance().channelList = data.channel;
                            AppGlobal.getInstance().menuList =  data.menu;
                            AppGlobal.getInstance().setDisplayCreditDetails(data.display_credit_details);
                            callback.onSuccess();
                        }catch (Exception e) {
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

    // get AD Types
    public void getAdTypes(final Context context, final APIResponseTask callback) {
        // Fetches /v1/configuration/ads_types, which must be a JSON array. The parsed list is
        // stored in preferences and, through setAdTypes, in AppGlobal; onSuccess carries no value.
        try {

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kConfiguration);
            httpBuilder.addPathSegment(kAPI_ADTypes);

            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try{
                            // An anonymous TypeToken subclass keeps the element type
                            // List<AdTypeData> available at run time, so each element becomes an
                            // AdTypeData instead of a generic map.
                            List<AdTypeData> data = gson.fromJson(jsonString, new TypeToken<List<AdTypeData>>() {}.getType());
                            PreferencesUtils.saveAdTypes(context, data);

                            // Preferences are written first, then AppGlobal. If the preference
                            // write throws, AppGlobal still holds the old types.
                            AppGlobal.getInstance().setAdTypes(data);
                            callback.onSuccess();
                        }catch (Exception e) {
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

    // get discover adList
    public void getDiscoverAds(final Context context, final APIResponseTask callback) {
        // Fetches the discover banners at /v1/ads/discover/banners, stores the AdList and passes
        // it to onSuccess.
        try {

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAds);
            httpBuilder.addPathSegment(kAdsDiscover);
            httpBuilder.addPathSegment(kAdsBanners);

            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {
                            AdList data = gson.fromJson(jsonString, AdList.class);
                            // The third argument is 1 here and 0 in getHomeAds. It is the only
                            // difference in how the two banner lists are saved.
                            PreferencesUtils.saveAdList(context, data, 1);
                            callback.onSuccess(data);
                        }catch (Exception e) {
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
    // get home adList
    public void getHomeAds(final Context context, final APIResponseTask callback) {
        // Same flow as getDiscoverAds, but against /v1/ads/home/banners.
        try {

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAds);
            httpBuilder.addPathSegment(kAdsHome);
            httpBuilder.addPathSegment(kAdsBanners);

            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {
                            AdList data = gson.fromJson(jsonString, AdList.class);
                            // Saved with 0 as the third argument, in contrast to the 1 used for
                            // the discover list.
                            PreferencesUtils.saveAdList(context, data, 0);
                            callback.onSuccess(data);
                        }catch (Exception e) {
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

    /**
     * Requests one page of point history at /v1/members/pointHistory. The URL names no member and
     * no X-User-Id header is added, so the request carries only the Authorization and User-Agent
     * headers.
     */
    public void getPointHistory(Context context, final APIResponseTask callback, int pageNumber, int pageSize) {
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addPathSegment("pointHistory");

            // Paging uses page_no and page_size. Page 2 with a page size of 20 sends
            // page_no=2&page_size=20, with the numbers copied as given.
            httpBuilder.addQueryParameter("page_no", String.valueOf(pageNumber));
            httpBuilder.addQueryParameter("page_size", String.valueOf(pageSize));
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A network failure is logged and reported to the callback.
                    Log.d(TAG, "getPointHistory onFailure!");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Logged on every response, before the status is checked.
                    Log.d(TAG, "getPointHistory onResponse! result");
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        Gson gson = new Gson();
                        String jsonString = response.body().string();
                        try {

                            // The body must be a JSON array. A JSON object makes Gson throw, which
                            // leads to onFail. An empty body yields null, which is passed straight
                            // to onSuccess, so callers must accept a null list.
                            List<PointsHistory> data = gson.fromJson(jsonString, new TypeToken<List<PointsHistory>>() {}.getType());
                            callback.onSuccess(data);

                        } catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));

        }
    }

    /**
     * Fetches /v1/members/points and parses the JSON array into a list of MemberPoints, one per
     * entry. Like getPointHistory, it adds no member id of its own.
     */
    public void getMemberPoints(Context context, final APIResponseTask callback) {
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addPathSegment(kPoint);

            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A network failure is logged and reported to the callback.
                    Log.d(TAG, "getMemberPoints onFailure!");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Log.d(TAG, "getMemberPoints onResponse! result");
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        final String jsonString = response.body().string();
                        Gson gson = new Gson();
                        try {
                            // The anonymous TypeToken preserves List<MemberPoints> at run time.
                            // Without it, the elements would be generic maps.
                            List<MemberPoints> pointsList = gson.fromJson(jsonString, new TypeToken<List<MemberPoints>>() {
                            }.getType());
                            callback.onSuccess(pointsList);
                        } catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));

        }
    }

    /**
     * Fetches /v1/topics/<id> as a single TopicDataByTag. This method has no outer try, so an
     * exception while building the URL or the request, such as a null id rejected by
     * addPathSegment, is thrown to the caller instead of reaching onFail.
     */
    public void getTopicTags(final String id, final APIResponseTask callback) {
        HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
        httpBuilder.scheme(kScheme);
        httpBuilder.host(kHost);
        httpBuilder.addPathSegment(kVersion);
        httpBuilder.addPathSegment(kAPI_Topics);
        // The id is added as one path segment, so OkHttp percent-encodes characters such as a
        // slash inside it instead of splitting the path.
        httpBuilder.addPathSegment(id);

        httpBuilder.build();
        Log.d(TAG, httpBuilder.toString());
        String url = httpBuilder.toString();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .header("Authorization", APIUtils.getAuthorization())
                .addHeader("User-Agent", APIUtils.getUserAgent())
                .build();

        OkHttpClient client = new QsOkHttpClient();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Log.d(TAG, "getTopicTags() onFailure e = " + e.getLocalizedMessage());
                callback.onFail(ErrorUtils.getException(e.toString()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.d(TAG, "getTopicTags() onResponse onSuccess!");
                if (!response.isSuccessful()) {
                    Log.d(TAG, "Unexpected code " + response);

                    if(response.body() != null){
                        callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                    }else{
                        callback.onFail(ErrorUtils.getException(response.message()));
                    }
                } else {
                    String jsonString = response.body().string();

                    Log.d(TAG, jsonString);

                    Gson gson = new Gson();
                    try {
                        // An empty body gives null, which is passed straight to onSuccess. Only a
                        // syntax error leads to onFail.
                        TopicDataByTag data = gson.fromJson(jsonString, TopicDataByTag.class);
                        callback.onSuccess(data);
                    } catch (Exception e) {
                        callback.onFail(ErrorUtils.getException(e.toString()));
                    }
                }
            }
        });
    }

    /**
     * Returns the topic list from /v1/ads/topic/main, preferring APIObjectCache. With forceReload
     * false and a cached list, onSuccess runs synchronously on the caller's thread before this
     * method returns. Otherwise it runs later on an OkHttp thread, so callers must handle both
     * timings.
     */
    public void getTopics(boolean forceReload, final Context context, final APIResponseTask callback) {

        if( forceReload == false && APIObjectCache.getInstance().mTopicDataList != null){
            Log.i(TAG, "getTopics() from server, has cache data!");
            // The cached object is handed over as it is, so every caller shares the same instance
            // held by APIObjectCache.
            final TopicDataList data = APIObjectCache.getInstance().mTopicDataList;
            callback.onSuccess(data);
        }else {
            Log.i(TAG, "getTopics() from server, no cache data!");
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAds);
            httpBuilder.addPathSegment(kAPI_Topic);
            httpBuilder.addPathSegment(kAPI_Main);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A network failure is logged and reported to the callback.
                    Log.d(TAG, "getTopic onFailure!");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Log.d(TAG, "getTopic onResponse success!");
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {
                            final TopicDataList data = gson.fromJson(jsonString, TopicDataList.class);
                            // A fresh list is written to preferences and to APIObjectCache before
                            // onSuccess, so the next call without forceReload is served from
                            // memory. A parse failure leaves the earlier cache untouched.
                            PreferencesUtils.saveTopicList(context, data);
                            APIObjectCache.getInstance().saveTopicDataList(data);
                            callback.onSuccess(data);
                        } catch (Exception e) {
                            callback.onFail(ErrorUtils.getException(e.toString()));
                        }
                    }
                }
            });
        }
    }


    /**
     * Pages through /v1/ads/home/activities with offset and limit; offset 10 with limit 10 asks
     * for the page after the first ten. Each page is saved with saveActivitiesList before it is
     * passed to onSuccess.
     */
    public void getActivities(final Context context, int offset, int limit, final APIResponseTask callback) {
        try {

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAds);
            httpBuilder.addPathSegment(kAdsHome);
            httpBuilder.addPathSegment(kActivities);
            httpBuilder.addQueryParameter("offset", String.valueOf(offset));
            httpBuilder.addQueryParameter("limit", String.valueOf(limit));
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {
                            ActivitiesList data = gson.fromJson(jsonString, ActivitiesList.class);

                            // A failure while saving skips onSuccess and is reported through
                            // onFail, even though the parse itself worked.
                            PreferencesUtils.saveActivitiesList(context, data);

                            callback.onSuccess(data);
                        }catch (Exception e) {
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

    /**
     * Fetches the like records at /v1/likes/members/<userId> and parses them as a LikeList. No
     * paging parameters are sent. X-User-Id carries the userId argument, not the logged-in user
     * from UserManager.
     */
    public void getMyFollowUser(String userId, final APIResponseTask callback) {
        try {
            //create get My Follow User request
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kLikes);
            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addPathSegment(userId);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {

                            LikeList data = gson.fromJson(jsonString, LikeList.class);
                            callback.onSuccess(data);
                        }catch (Exception e) {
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

    /**
     * Fetches /v1/members/<userId>/likes, the reverse segment order of getMyFollowUser, with
     * paging. For userId u1, offset 0 and limit 30, the URL ends in
     * members/u1/likes?offset=0&limit=30. The result is parsed as a LikeList.
     */
    public void getMyFansUser(String userId, int offset, int limit, final APIResponseTask callback) {
        try {
            //create get My Fans User request
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addPathSegment(userId);
            httpBuilder.addPathSegment(kLikes);
            httpBuilder.addQueryParameter("offset", String.valueOf(offset));
            httpBuilder.addQueryParameter("limit", String.valueOf(limit));
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {

                            LikeList data = gson.fromJson(jsonString, LikeList.class);
                            callback.onSuccess(data);
                        }catch (Exception e) {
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

    /**
     * Adds a like by POSTing to /v1/<type>/<objectId>/likes. The logged-in user is identified only
     * through X-User-Id, which holds the id read from UserManager when the call starts.
     */
    public void like(LikeType type, String objectIdString, final APIResponseTask callback) {
        try {
            //create like request
            String userId = UserManager.getInstance().getUserId();

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            // type.toString() supplies the resource segment. For an enum constant that does not
            // override toString, this is the constant's declared name.
            httpBuilder.addPathSegment(type.toString());
            httpBuilder.addPathSegment(objectIdString);
            httpBuilder.addPathSegment(kLikes);
            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            // OkHttp requires a body for POST, so an empty form is sent. The like request itself
            // is expressed entirely by the URL and the headers.
            RequestBody formBody = new FormEncodingBuilder()
                    .build();

            // A null user id makes addHeader throw here. The outer catch turns that into onFail,
            // and no request is sent.
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {

                            // Success needs both a 2xx status and success set to true in the body;
                            // then only the like object is passed on. If success is false, the
                            // call fails with a fixed message. A null parse result throws on the
                            // field read and is reported by the catch.
                            LikeResponseData data = gson.fromJson(jsonString, LikeResponseData.class);
                            if(data.success) {
                                callback.onSuccess(data.like);

                            }else{
                                callback.onFail(ErrorUtils.getException("like: data not success"));
                            }
                        }catch (Exception e) {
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

    /**
     * Removes a like by sending DELETE to the same /v1/<type>/<objectId>/likes path that like
     * posts to. No body is attached.
     */
    public void unlike(LikeType type, String objectIdString, final APIResponseTask callback) {
        try {
            String userId = UserManager.getInstance().getUserId();
            //create unlike request
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(type.toString());
            httpBuilder.addPathSegment(objectIdString);
            httpBuilder.addPathSegment(kLikes);
            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            // The headers match like, so the server sees the same X-User-Id for adding and
            // removing a like.
            Request request = new Request.Builder()
                    .url(url)
                    .delete()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try{
                            // Only the success field of the generic ResponseData is checked, and
                            // onSuccess carries no value.
                            ResponseData data = gson.fromJson(jsonString, ResponseData.class);
                            if(data.success) {
                                callback.onSuccess();
                            } else {
                                callback.onFail(ErrorUtils.getException("unlike: data not success"));
                            }
                        }catch (Exception e) {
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

    /**
     * Lists the likes on one object at /v1/<type>/<objectId>/likes and parses them as a LikeList.
     * X-User-Id comes from HeHaManager's userId field rather than from UserManager.
     */
    public void getLikesWithTypes(LikeType type, String objectIdString, boolean getAllLike, final APIResponseTask callback) {
        try {
            UserManager.getInstance().getUserId();

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(type.toString());
            httpBuilder.addPathSegment(objectIdString);
            httpBuilder.addPathSegment(kLikes);
            // There are no braces, so only the addQueryParameter line depends on getAllLike. When
            // it is true, the query gains limit=-1; when it is false, no limit parameter is sent.
            if( getAllLike )
                httpBuilder.addQueryParameter("limit", String.valueOf(-1));
            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            // If HeHaManager's userId is null, addHeader throws while the request is built, and
            // the outer catch reports onFail.
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", HeHaManager.getInstance().userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));

                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {

                            LikeList data = gson.fromJson(jsonString, LikeList.class);
                            callback.onSuccess(data);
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

    /**
     * Posts contacts to /v1/members/check-with-mobile as a form with two fields, contacts and
     * is_member. is_member is the text true or false; a null isMember throws on toString and is
     * reported through onFail.
     */
    public void checkExistWithMobile(ArrayList<ContactData> contacts, Boolean isMember, final APIResponseTask callback) {
        try {
            String userId = UserManager.getInstance().getUserId();

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addPathSegment(kAPI_CheckExistWithMobile);
            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();
            // Each contact's getJson string becomes one element, so every contact is JSON text
            // nested inside a JSON string. Two contacts produce ["{...}","{...}"] with the inner
            // quotes escaped. An empty list sends [].
            ArrayList<String> arr = new ArrayList<String>();
            for (int i=0; i< contacts.size(); i++) {
                arr.add(contacts.get(i).getJson());
            }
            Gson gson = new Gson();
            String contactsString = gson.toJson(arr);

            // FormEncodingBuilder URL-encodes both values, so the nested JSON travels as ordinary
            // form text.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("contacts", contactsString)
                    .add("is_member", isMember.toString())
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {

                            // The raw List type gives Gson no element type. Objects come back as
                            // maps and numbers as Double, so callers must cast each element
                            // themselves.
                            List data = gson.fromJson(jsonString, List.class);
                            callback.onSuccess(data);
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

    /**
     * Searches members by username with a where filter on /v1/members, paged by limit and skip. A
     * null keyword passes through escapeJsonString as null, and String.format writes it as the
     * text null.
     */
    public void searchMembers(String keyword, int limit, int skip, final APIResponseTask callback) {
        try {
            String userId = UserManager.getInstance().getUserId();

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kMembers);
            // The JSON filter is URL-encoded by hand and then added with addEncodedQueryParameter,
            // so OkHttp does not encode it a second time. For example, keyword "ab" yields
            // where={"username":{"contains":"ab"}} in encoded form. The keyword is escaped as JSON
            // string content before it is inserted.
            httpBuilder.addEncodedQueryParameter(kWhere,
                    URLEncoder.encode(String.format(kAPI_SearchMembers, escapeJsonString(keyword)), "UTF-8"));

            // limit and skip follow the encoded where parameter. With limit 20 and skip 40, the
            // query ends in &limit=20&skip=40.
            httpBuilder.addQueryParameter("limit", String.valueOf(limit));
            httpBuilder.addQueryParameter("skip", String.valueOf(skip));
            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();
            String authorization = "Bearer " + UserManager.getInstance().getAccessToken();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {
                            // Each array element maps to a MemberData. An empty body yields null,
                            // which is passed to onSuccess.
                            List<MemberData> data = gson.fromJson(jsonString, new TypeToken<List<MemberData>>() {
                            }.getType());

                            callback.onSuccess(data);
                        } catch (Exception e) {
                            Log.d(TAG, e.getLocalizedMessage());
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

    /**
     * Fetches one member's profile at /v1/members/<userId> and returns it as a UserData.
     */
    public void getUserProfile ( String userId, final APIResponseTask callback) {
        String accessToken = UserManager.getInstance().getAccessToken();
        // && binds tighter than ||, so the call is refused when userId is null or empty, when the
        // access token is null, or when a logged-in user has an empty token. A guest with an
        // empty, non-null token passes. A refusal calls onFail synchronously and sends no request.
        if ( userId == null || userId.isEmpty() || accessToken == null || UserManager.getInstance().isLogged() && accessToken.isEmpty()) {
            callback.onFail(ErrorUtils.getException("getUserProfile userId or accessToken is null"));
            return;
        }
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addPathSegment(userId);

            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {

                            UserData data = gson.fromJson(jsonString, UserData.class);
                            callback.onSuccess(data);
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

    /**
     * Updates the logged-in member at /v1/members/<userId> with a PUT form, then parses the reply
     * as the updated UserData.
     */
    public void setUserProfile ( String nickname, String gender, String profileImg, final APIResponseTask callback) {
        String userId = UserManager.getInstance().getUserId();
        String accessToken = UserManager.getInstance().getAccessToken();
        // Both the user id and the access token must be non-null and non-empty. Otherwise onFail
        // runs synchronously and no request is made.
        if ( userId == null || userId.isEmpty() || accessToken == null || accessToken.isEmpty()) {
            callback.onFail(ErrorUtils.getException("setUserProfile: userId or accessToken is null"));
            return;
        }
        try {

            // profile_img is always part of the form. A null value becomes an empty string, so the
            // field is present with no content.
            if( profileImg == null ) {
                profileImg = "";
            }

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addPathSegment(userId);

            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            // Fields are added in the order gender, profile_img, username, and each value is
            // form-encoded.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("gender", gender)
                    .add("profile_img", profileImg)
                    .add("username", nickname)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {

                            // The reply body is expected to be the member object itself. An empty
                            // body gives null, which is passed to onSuccess.
                            UserData data = gson.fromJson(jsonString, UserData.class);
                            callback.onSuccess(data);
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

    // get POIs
    public void getPOIs(final String keyword, String area, final Boolean byDistance, final int index, final APIResponseTask callback) {
        // Searches places at /v1/search/places. The q value is built from keyword and area, lat
        // and long are added when requested and available, and start carries the result offset.
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kPOIbySearch);
            httpBuilder.addPathSegment(kPOIs);

            // Traces: keyword cafe with no area gives q=name:cafe. Keyword cat_facet:x gives
            // q=cat_facet:x. Keyword cafe with area central gives q=cafe AND area:central. A null
            // or empty keyword gives no q at all, even when area is set.
            String query = "";
            if( keyword != null && keyword.length() > 0 ) {
                if ( keyword.startsWith(kCategoryPrefix) ) {
                    query = keyword;
                } else {
                    query = "name:" + keyword;
                }
            }
            if( area != null ) {
                if ( keyword!=null && keyword.length() > 0) {
                    query = keyword + " AND area:" + area;
                }
            }
            if ( query.length() > 0 ) {
                httpBuilder.addQueryParameter("q", query);
            }
            // byDistance is a Boolean and is unboxed here, so it must not be null. The coordinates
            // are GPSLocationManager's current latitude and longitude written with String.valueOf,
            // for example lat=22.3&long=114.1, and they are sent only while location is enabled.
            if ( byDistance && GPSLocationManager.getInstance().isEnableLocated() ) {
                httpBuilder.addQueryParameter("lat", String.valueOf(GPSLocationManager.getInstance().latitude));
                httpBuilder.addQueryParameter("long", String.valueOf(GPSLocationManager.getInstance().longitude));
            }
            // start is always sent, so passing 0 asks for results from the beginning.
            httpBuilder.addQueryParameter("start", String.valueOf(index));
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));

                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        final String jsonString = response.body().string();
                        System.out.println( jsonString );
                        Gson gson = new Gson();
                        try {
                            // A null parse result, as from an empty body, is reported as a failure
                            // instead of being passed on.
                            POIList list = gson.fromJson(jsonString, POIList.class);
                            if ( null != list) {
                                System.out.println(list.toString());
                                callback.onSuccess(list);
                            } else {
                                Log.d(TAG, "Response is null");
                                callback.onFail(ErrorUtils.getException("getPOIs: list is null"));
                            }
                        } catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    // get POI by Id
    public void getPOIById(final String placeId, final APIResponseTask callback) {
        // Fetches one place at /v1/places/<placeId>. The device coordinates are added as lat and
        // long only when GPSLocationManager reports location as enabled.
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kPOIs);
            httpBuilder.addPathSegment(placeId);

            if ( GPSLocationManager.getInstance().isEnableLocated() ) {
                httpBuilder.addQueryParameter("lat", String.valueOf(GPSLocationManager.getInstance().latitude));
                httpBuilder.addQueryParameter("long", String.valueOf(GPSLocationManager.getInstance().longitude));
            }

            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }

                    } else {
                        final String jsonString = response.body().string();

                        Gson gson = new Gson();
                        try {
                            // As in getPOIs, a null result becomes onFail, so onSuccess always
                            // receives a POIData.
                            POIData poi = gson.fromJson(jsonString, POIData.class);
                            if ( null != poi ) {
                                callback.onSuccess(poi);
                            } else {
                                Log.d(TAG, "Response is null");
                                callback.onFail(ErrorUtils.getException("getPOIById: data is null"));
                            }
                        } catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    /**
     * Uploads one image as multipart form data to /v1/files/upload and hands the first entry of
     * the returned FileList to onSuccess. Every failure path, including errors while building the
     * request, is also logged to ErrorReportManager under the PublicationDetail screen name before
     * onFail.
     */
    public void uploadFile(File image, final APIResponseTask callback) {
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAPI_Files);
            httpBuilder.addPathSegment(kAPI_Upload);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            // The part is named uploadFile, and its file name is the device id, an underscore, the
            // current milliseconds and .jpg; device d1 at 1234 ms gives d1_1234.jpg. The content
            // is labelled image/jpeg whatever the file holds. The file is read when the request is
            // sent, not here.
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("uploadFile", AppGlobal.getInstance().getDeviceId() + "_" + System.currentTimeMillis() + ".jpg",
                            RequestBody.create(MediaType.parse("image/jpeg"), image))
                    .build();

            UserManager.getInstance().getAccessToken();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();
            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    // The report uses the exception's localized message, while onFail receives the
                    // full exception text.
                    ErrorReportManager.log(Screen.PublicationDetail.toString(),"UploadFail in API",e.getLocalizedMessage());
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        // The HTTP failure is logged with the status message only, before the body
                        // is read for the callback.
                        ErrorReportManager.log(Screen.PublicationDetail.toString(),"UploadFail in API",response.message());
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        final String jsonString = response.body().string();
                        Log.d(TAG, "Upload File Response = " + jsonString);
                        Gson gson = new Gson();
                        try {
                            // files.get(0) needs at least one entry. An empty or missing files
                            // list throws, and that is reported by the catch and logged to
                            // ErrorReportManager.
                            FileList data = gson.fromJson(jsonString, FileList.class);
                            if ( null != data ) {
                                callback.onSuccess(data.files.get(0));
                            } else {
                                Log.d(TAG, "Response is null");
                                ErrorReportManager.log(Screen.PublicationDetail.toString(),"UploadFail in API","Response is null");
                                callback.onFail(ErrorUtils.getException("uploadFile: Response is null"));

                            }
                        } catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            ErrorReportManager.log(Screen.PublicationDetail.toString(),"UploadFail in API",ex.getLocalizedMessage());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            ErrorReportManager.log(Screen.PublicationDetail.toString(),"UploadFail in API",e.getLocalizedMessage());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    /**
     * Creates a post with a multipart POST. images and tags must be non-null, since their sizes
     * are read; empty lists are allowed and simply leave out their parts.
     */
    public void createPost(String poiId, List<ImageData> images, List<String> tags, String content, final APIResponseTask callback) {
        try {
            String userId = UserManager.getInstance().getUserId();
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAPI_Posts);
            // The empty segment adds a trailing slash, so the URL ends in posts/ rather than
            // posts.
            httpBuilder.addPathSegment("");
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            // Keys go into a HashMap, so their order in the JSON is not fixed. For poiId p1, user
            // u1 and content hi, the part holds target_id p1, created_by u1 and content hi in some
            // order. target_id is left out when poiId is null or empty.
            Map<String, String> postDictionary = new HashMap<String, String>();

            if (poiId != null && !poiId.isEmpty()) {
                postDictionary.put("target_id", poiId);
            }

            // created_by is read from UserManager at call time. The same id is also sent in the
            // X-User-Id header.
            postDictionary.put("created_by", userId);
            postDictionary.put("content", content);
            Gson gson = new Gson();
            String imageString = gson.toJson(images);
            // The tags are copied into a plain ArrayList and serialised; food and cafe give
            // ["food","cafe"].
            ArrayList<String> arrTags = new ArrayList<String>();
            for (int i=0; i< tags.size(); i++) {
                arrTags.add(tags.get(i));
            }
            String tagString = gson.toJson(arrTags);

            MultipartBuilder multipartBuilder =  new MultipartBuilder();
            multipartBuilder.type(MultipartBuilder.FORM);

            // The post part is always present. Parts are added in the order post, images, tags,
            // and the images part is the Gson form of the ImageData list.
            multipartBuilder.addFormDataPart("post", gson.toJson(postDictionary));
            if (images.size() > 0) {
                multipartBuilder.addFormDataPart("images", gson.toJson(images));
            }
            if (tags.size() > 0) {
                multipartBuilder.addFormDataPart("tags", tagString);
            }
            Log.d(TAG, "Create Post " + gson.toJson(postDictionary));
            Log.d(TAG, "Create Post " + imageString);
            Log.d(TAG, "Create Post " + tagString);
            RequestBody formBody = multipartBuilder.build();


            UserManager.getInstance().getAccessToken();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    // Network failures here become a plain APIException rather than going through
                    // ErrorUtils.
                    callback.onFail(new APIException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {
                            // A 2xx reply still fails unless the body's success field is true.
                            // Apart from that, the body is ignored and onSuccess carries no value.
                            ResponseData data = gson.fromJson(jsonString, ResponseData.class);
                            if( data.success ) {
                                callback.onSuccess();
                            } else {
                                callback.onFail(ErrorUtils.getException("createPost: Response is null"));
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

    // get posts by tag
    public void getPostByTag(final String tag, final int offset, final int limit, final APIResponseTask callback) {
        // Fetches posts carrying a tag. For tag food, offset 0 and limit 20, the URL is
        // /v1/posts?offset=0&get=20&tags=food; the page size is sent under the name get.
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAPI_Posts);
            httpBuilder.addQueryParameter("offset", String.valueOf(offset));
            httpBuilder.addQueryParameter("get", String.valueOf(limit));
            httpBuilder.addQueryParameter("tags", tag);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request.Builder requstBuilder = new Request.Builder();
            requstBuilder.url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent());

            if (UserManager.getInstance().isLogged()) {
                requstBuilder.addHeader("X-User-Id", UserManager.getInstance().getUserId());
            }
            Request request = requstBuilder.build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        final String jsonString = response.body().string();
                        System.out.println( jsonString );

                        // Each request builds its own Gson with this adapter. Its rules are
                        // written out separately in getPosts, getPostByTag and getPostById, so a
                        // change to one copy must be made in all three.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(PostData.class, new JsonDeserializer<PostData>() {
                            @Override
                            public PostData deserialize(
                                    JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {

                                JsonObject object = json.getAsJsonObject();

                                Gson g = new Gson();

                                PostData data = null;

                                if (object.get("created_by") != null && object.get("created_by").isJsonObject() &&
                                        (object.get("place") == null || object.get("place").isJsonNull() || object.get("place").isJsonObject())) {
                                    data = g.fromJson(json, PostData.class);
                                } else if (object.get("place") == null || object.get("place").isJsonNull() || object.get("place").isJsonObject()) {
                                    Log.d(TAG, "invalid created_by");
                                    object.remove("created_by");
                                    data = g.fromJson(object, PostData.class);
                                    data.created_by = new UserData();
                                } else {
                                    if (object.get("place").isJsonArray()) {
                                        List<POIData> poiDatas = g.fromJson(object.get("place"), new TypeToken<List<POIData>>() {
                                        }.getType());
                                        object.remove("place");
                                        data = g.fromJson(object, PostData.class);
                                        if (poiDatas != null && !poiDatas.isEmpty()) {
                                            data.place = poiDatas.get(0);
                                        }
                                    }
                                }

                                return data;
                            }
                        });

                        Gson gson = gsonBuilder.create();
                        try {
                            PostList list = gson.fromJson(jsonString, PostList.class);
                            if ( null != list) {
                                callback.onSuccess(list);
                            } else {
                                Log.d(TAG, "Response is null");
                                callback.onFail(ErrorUtils.getException("getPostByTag: Response is null"));

                            }
                        } catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    // get post by Id
    public void getPostById(final String postId, final APIResponseTask callback) {
        // Fetches a single post at /v1/posts/<postId>. The PostData adapter applies to the
        // top-level object itself: a place array is reduced to its first entry, and a non-object
        // created_by is replaced with an empty UserData.
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAPI_Posts);
            httpBuilder.addPathSegment(postId);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request.Builder requstBuilder = new Request.Builder();
            requstBuilder.url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent());

            if (UserManager.getInstance().isLogged()) {
                requstBuilder.addHeader("X-User-Id", UserManager.getInstance().getUserId());
            }
            Request request = requstBuilder.build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        final String jsonString = response.body().string();
                        System.out.println( jsonString );

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(PostData.class, new JsonDeserializer<PostData>() {
                            @Override
                            public PostData deserialize(
                                    JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {

                                JsonObject object = json.getAsJsonObject();

                                Gson g = new Gson();

                                PostData data = null;

                                if (object.get("created_by") != null && object.get("created_by").isJsonObject() &&
                                        (object.get("place") == null || object.get("place").isJsonNull() || object.get("place").isJsonObject())) {
                                    data = g.fromJson(json, PostData.class);
                                } else if (object.get("place") == null || object.get("place").isJsonNull() || object.get("place").isJsonObject()) {
                                    Log.d(TAG, "invalid created_by");
                                    object.remove("created_by");
                                    data = g.fromJson(object, PostData.class);
                                    data.created_by = new UserData();
                                } else {
                                    if (object.get("place").isJsonArray()) {
                                        List<POIData> poiDatas = g.fromJson(object.get("place"), new TypeToken<List<POIData>>() {
                                        }.getType());
                                        object.remove("place");
                                        data = g.fromJson(object, PostData.class);
                                        if (poiDatas != null && !poiDatas.isEmpty()) {
                                            data.place = poiDatas.get(0);
                                        }
                                    }
                                }

                                return data;
                            }
                        });

                        Gson gson = gsonBuilder.create();
                        try {
                            // When the adapter returns null, as it does for a place that is a
                            // string or a number, the null check below reports a failure.
                            PostData data = gson.fromJson(jsonString, PostData.class);
                            if ( null != data) {
                                callback.onSuccess(data);
                            } else {
                                Log.d(TAG, "Response is null");
                                callback.onFail(ErrorUtils.getException("getPostById: Response is null"));
                            }
                        } catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    // get POI tags
    public void getPOITags(final APIResponseTask callback) {
        // Fetches the place tag list at /v1/tags/list, a JSON array parsed into POITagData items.
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kPOITags);
            httpBuilder.addPathSegment(kPOITagsList);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    // Network failures become a plain APIException, as in createPost.
                    callback.onFail(new APIException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        final String jsonString = response.body().string();

                        Gson gson = new Gson();
                        try {
                            List<POITagData> tagList = gson.fromJson(jsonString, new TypeToken<List<POITagData>>(){}.getType());
                            callback.onSuccess(tagList);
                        } catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    /**
     * Shortcut for getMembersByGroupId with the fixed group qs_kol.
     */
    public void getKOLs(int limit, final APIResponseTask callback) {
        getMembersByGroupId("qs_kol", limit, callback);
    }

    /**
     * Fetches the members of one group at /v1/members/groups/<groupId>?limit=n; qs_kol with limit
     * 5 gives groups/qs_kol?limit=5. The array is parsed into KOLData items. X-User-Id always
     * carries the current user id, so a null id fails in addHeader and reaches onFail through the
     * outer catch.
     */
    public void getMembersByGroupId(final String groupId, final int limit, final APIResponseTask callback) {
        try {
            String userId = UserManager.getInstance().getUserId();

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addPathSegment(kAPI_Groups);
            httpBuilder.addPathSegment(groupId);
            httpBuilder.addQueryParameter("limit", String.valueOf(limit));
            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();
            String authorization = "Bearer " + UserManager.getInstance().getAccessToken();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {
                            List<KOLData> data = gson.fromJson(jsonString, new TypeToken<List<KOLData>>() {
                            }.getType());

                            callback.onSuccess(data);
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

    //get APP version
    public void getAppVersion(final APIResponseTask callback) {
        // Fetches version data at /v1/configuration/hehalife/app_version as an AppVersionData,
        // sending the current user's id in X-User-Id.
        try {
            String userId = UserManager.getInstance().getUserId();
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kConfiguration);
            httpBuilder.addPathSegment(kAppName);
            httpBuilder.addPathSegment(kAPI_AppVersion);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            String authorization = "Bearer " + UserManager.getInstance().getAccessToken();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {
                            // Unlike getGeneralConfiguration, nothing is stored; the parsed object
                            // goes straight to onSuccess.
                            AppVersionData data = gson.fromJson(jsonString, AppVersionData.class);
                            callback.onSuccess(data);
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

    // get hot search tags
    public void getHotSearch(final APIResponseTask callback) {
        // Fetches /v1/hot/places, which must be a JSON array.
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kHotSearch);
            httpBuilder.addPathSegment(kHotSearchPlaces);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(new APIException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        final String jsonString = response.body().string();

                        Gson gson = new Gson();
                        try {
                            // Gson reads number elements as their text, while an object element
                            // makes the parse fail and leads to onFail.
                            List<String> tagList = gson.fromJson(jsonString, new TypeToken<List<String>>(){}.getType());
                            callback.onSuccess(tagList);
                        } catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    // get star users
    public void getStarUsers(final APIResponseTask callback) {
        // Fetches /v1/members?groups=qs_kol_recommend. The group is chosen by query parameter, not
        // by the group path that getMembersByGroupId uses.
        try {
            String userId = UserManager.getInstance().getUserId();
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addQueryParameter(kAPI_Groups, kAPI_kols);
            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();
            String authorization = "Bearer " + UserManager.getInstance().getAccessToken();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));

                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        final String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try {
                            // Elements map to UserData, not to the KOLData used by
                            // getMembersByGroupId.
                            List<UserData> data = gson.fromJson(jsonString, new TypeToken<List<UserData>>() {
                            }.getType());

                            callback.onSuccess(data);
                        } catch (Exception e) {
                            Log.d(TAG, e.getLocalizedMessage());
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

    // get comments of a post
    public void getPostComments(final String postID, final int offset, final int limit, final APIResponseTask callback) {
        // Pages the comments of one post at /v1/posts/<postID>/comments with offset and limit, and
        // returns a CommentList.
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAPI_Posts);
            httpBuilder.addPathSegment(postID);
            httpBuilder.addPathSegment(kAPI_Post_Comments);
            httpBuilder.addQueryParameter("offset", String.valueOf(offset));
            httpBuilder.addQueryParameter("limit", String.valueOf(limit));
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();
            String authorization = "Bearer " + UserManager.getInstance().getAccessToken();

            Request.Builder requstBuilder = new Request.Builder();
            requstBuilder.url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent());

            // X-User-Id is added only for a logged-in user, so guests can still list comments with
            // the remaining headers.
            if (UserManager.getInstance().isLogged()) {
                requstBuilder.addHeader("X-User-Id", UserManager.getInstance().getUserId());
            }
            Request request = requstBuilder.build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);

                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        final String jsonString = response.body().string();

                        Log.d(TAG, jsonString);
                        // A per-response Gson carries a CommentData adapter. It applies to each
                        // comment inside the CommentList.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(CommentData.class, new JsonDeserializer<CommentData>() {
                            @Override
                            public CommentData deserialize(
                                    JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {

                                JsonObject object = json.getAsJsonObject();

                                Gson g = new Gson();

                                CommentData data = null;

                                // When created_by is an object, the comment maps directly.
                                // Otherwise the field is removed and replaced by an empty
                                // UserData, so each CommentData gets an author object;
                                // {"created_by":123} parses with an empty author.
                                if (object.get("created_by") != null && object.get("created_by").isJsonObject()) {
                                    data = g.fromJson(json, CommentData.class);
                                } else {
                                    Log.d(TAG, "invalid comment created_by");
                                    object.remove("created_by");
                                    data = g.fromJson(object, CommentData.class);
                                    data.setCreated_by(new UserData());
                                }

                                return data;
                            }
                        });
                        Gson gson = gsonBuilder.create();
                        try {
                            CommentList data = gson.fromJson(jsonString, CommentList.class);
                            callback.onSuccess(data);
                        } catch (Exception e) {
                            Log.d(TAG, e.getLocalizedMessage());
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

    // add comment to a post
    public void CreatePostComment(String postID, String content, final APIResponseTask callback) {
        // Posts a new comment to /v1/posts/<postID>/comments as a multipart form and returns the
        // created CommentData from the response.
        try {
            String userId = UserManager.getInstance().getUserId();
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAPI_Posts);
            httpBuilder.addPathSegment(postID);
            httpBuilder.addPathSegment(kAPI_Post_Comments);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();
            MultipartBuilder multipartBuilder =  new MultipartBuilder();
            multipartBuilder.type(MultipartBuilder.FORM);
            // The comment text is the only part. The author is identified by the X-User-Id header,
            // not by anything in the body.
            multipartBuilder.addFormDataPart("comment", content);

            RequestBody formBody = multipartBuilder.build();

            UserManager.getInstance().getAccessToken();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id",userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(new APIException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        final String jsonString = response.body().string();

                        Log.d(TAG, jsonString);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // This adapter differs from the listing adapter in getPostComments: a
                        // missing or non-object created_by is filled with the current user's
                        // UserData from UserManager instead of an empty one.
                        gsonBuilder.registerTypeAdapter(CommentData.class, new JsonDeserializer<CommentData>() {
                            @Override
                            public CommentData deserialize(
                                    JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {

                                JsonObject object = json.getAsJsonObject();

                                Gson g = new Gson();

                                CommentData data = null;

                                if (object.get("created_by") != null && object.get("created_by").isJsonObject()) {
                                    data = g.fromJson(json, CommentData.class);
                                } else {
                                    Log.d(TAG, "invalid comment created_by");
                                    object.remove("created_by");
                                    data = g.fromJson(object, CommentData.class);
                                    data.setCreated_by(UserManager.getInstance().getUserData());
                                }

                                return data;
                            }
                        });
                        Gson gson = gsonBuilder.create();
                        try {
                            // The adapter applies to the CommentData nested in
                            // CommentResponseData. If success is false, or a null result fails on
                            // the field read, the failure is reported through onFail.
                            CommentResponseData data = gson.fromJson(jsonString, CommentResponseData.class);
                            if(data.success) {
                                callback.onSuccess(data.comment);

                            } else {
                                callback.onFail(ErrorUtils.getException("comment: data not success"));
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

    // delete post
    public void deletePost(String postID, final APIResponseTask callback) {
        // Deletes a post with DELETE /v1/posts/<postID>, sending the current user in X-User-Id.
        try {
            String userId = UserManager.getInstance().getUserId();
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAPI_Posts);
            httpBuilder.addPathSegment(postID);
            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .delete()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id",userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try{
                            ResponseData data = gson.fromJson(jsonString, ResponseData.class);
                            // Either form of success is accepted: a true success field, or a
                            // status of success. The boolean is tested first, so status is read
                            // only when success is false. A null status then throws, and the catch
                            // still reports a failure.
                            if( data.success || data.status.equals("success") ) {
                                callback.onSuccess();
                            }else{
                                callback.onFail(ErrorUtils.getException("deletePost: Reponse is null"));
                            }
                        }catch (Exception e) {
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

    // update the member's qs interests
    public void postQsInterest(List<String> interests, final APIResponseTask callback) {
        // Replaces the member's interests with a PUT to /v1/members/<userId>, where the id comes
        // from UserManager.
        try {
            String userId = UserManager.getInstance().getUserId();
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addPathSegment(userId);
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            Gson gson = new Gson();
            String imageString = gson.toJson(interests);

            // The list is serialised to JSON and sent as the single form field qs.interest.
            // Interests food and travel go out as ["food","travel"] after form encoding.
            formBuilder.add("qs.interest", imageString);

            Request request = new Request.Builder()
                    .url(url)
                    .put(formBuilder.build())
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id", userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        // Any 2xx reply counts as success without the body being parsed, and
                        // onSuccess carries no value.
                        callback.onSuccess();
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
        }
    }

    // query message center notifications:
    // /v1/qs/notifications/types/<types>?offset=<offset>&limit=<limit>
    public void getNotifications(String notificationsType, int offset, int limit, final APIResponseTask callback) {
        // Returns the page from the body and the overall count from the X-Total-Count header,
        // wrapped together in one MyMessageList.
        try {

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kQS);
            httpBuilder.addPathSegment(kAPI_notifications);
            httpBuilder.addPathSegment(kAPI_types);
            httpBuilder.addPathSegment(notificationsType);
            httpBuilder.addQueryParameter("offset", String.valueOf(offset));
            httpBuilder.addQueryParameter("limit", String.valueOf(limit));
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            String bearerToken = "Bearer " + UserManager.getInstance().getAccessToken();

            Request.Builder requstBuilder = new Request.Builder();
            requstBuilder.url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent());

            if (UserManager.getInstance().isLogged()) {
                requstBuilder.addHeader("X-User-Id", UserManager.getInstance().getUserId());
            }
            Request request = requstBuilder.build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // The adapter targets MessageCommentData, so it runs once for each entry
                        // of the returned array.
                        gsonBuilder.registerTypeAdapter(MessageCommentData.class, new JsonDeserializer<MessageCommentData>() {
                            @Override
                            public MessageCommentData deserialize(
                                    JsonElement json,
                                    Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {

                                JsonObject object = json.getAsJsonObject();

                                Gson g = new Gson();

                                MessageCommentData data = null;
                                // The target is treated like a post. If target is missing or not
                                // an object, an empty object stands in. When the target's
                                // created_by is an object, the whole entry maps directly.
                                // Otherwise created_by is dropped, the target is mapped to a
                                // PostData on its own and removed from the entry, and it is set
                                // back with setTarget after the rest is mapped. A missing target
                                // therefore yields an empty PostData.
                                JsonObject targetObject = object.get("target") instanceof JsonObject ? object.getAsJsonObject("target") : new JsonObject();
                                if (targetObject.get("created_by") != null && targetObject.get("created_by").isJsonObject()) {
                                    data = g.fromJson(json, MessageCommentData.class);
                                } else {
                                    targetObject.remove("created_by");
                                    PostData target = g.fromJson(targetObject, PostData.class);
                                    object.remove("target");
                                    data = g.fromJson(object, MessageCommentData.class);
                                    data.setTarget(target);
                                }

                                return data;
                            }
                        });

                        Gson gson = gsonBuilder.create();

                        try {
                            // The header is read before the body is parsed. A missing header makes
                            // Integer.valueOf throw on null, and a non-numeric value throws too;
                            // both end in onFail even when the body is fine. With X-Total-Count:
                            // 57 and ten items in the body, the MyMessageList holds those ten
                            // items and a total of 57.
                            int total = Integer.valueOf(response.header("X-Total-Count"));
                            List<MessageCommentData> data = gson.fromJson(jsonString, new TypeToken<List<MessageCommentData>>() {
                            }.getType());
                            callback.onSuccess(new MyMessageList(data, total));
                        } catch (Exception e) {
                            Log.d(TAG, e.getLocalizedMessage());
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

    // query unread message count: /v1/qs/notifications/unread/count
    public void getUnreadMessageCount(final APIResponseTask callback) {
        // Passes only the total to onSuccess, boxed as an Integer. Nothing else from
        // UnReadMessageData reaches the caller.
        try {

            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kQS);
            httpBuilder.addPathSegment(kAPI_notifications);
            httpBuilder.addPathSegment(kAPI_unread);
            httpBuilder.addPathSegment(kAPI_count);

            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request.Builder requstBuilder = new Request.Builder();
            requstBuilder.url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent());

            if (UserManager.getInstance().isLogged()) {
                requstBuilder.addHeader("X-User-Id", UserManager.getInstance().getUserId());
            }
            Request request = requstBuilder.build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();

                        try {
                            UnReadMessageData data = gson.fromJson(jsonString, UnReadMessageData.class);
                            // A null parse result, as from an empty body, throws on getTotal and
                            // is reported through onFail.
                            callback.onSuccess(Integer.valueOf(data.getTotal()));
                        } catch (Exception e) {
                            Log.d(TAG, e.getLocalizedMessage());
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

    // get point shop auth
    public void getShopAuth( final APIResponseTask callback) {
        // Fetches /v1/members/shopAuth and converts the body into a PointShopAuthData.
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);

            httpBuilder.addPathSegment(kMembers);
            httpBuilder.addPathSegment("shopAuth");

            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }

                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        try {
                            // The conversion goes through GsonUtils.changeGsonToBean instead of a
                            // local Gson. Anything it throws is reported through onFail.
                            PointShopAuthData data = GsonUtils.changeGsonToBean(jsonString, PointShopAuthData.class);
                            callback.onSuccess(data);
                        }catch (Exception e) {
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

    // load system tags list
    public void getTagsList(final Context context, final APIResponseTask callback){
        // Fetches the tag list and parses it as the same TagSearchData type that getSearchTagsList
        // returns.
        try {
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            // The version segment is written out here instead of using kVersion, which makes this
            // the one endpoint in the class on v1.1: /v1.1/tags/list.
            httpBuilder.addPathSegment("v1.1");
            httpBuilder.addPathSegment("tags");
            httpBuilder.addPathSegment("list");
            httpBuilder.build();
            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A network failure is logged and reported to the callback.
                    Log.d(TAG, "getTagsList onFailure!");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Log.d(TAG, "getTagsList onResponse! result");
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));

                        }

                    } else {
                        Gson gson = new Gson();
                        String jsonString = response.body().string();
                        try {
                            // An empty body gives null, which is passed to onSuccess.
                            TagSearchData data = gson.fromJson(jsonString, TagSearchData.class);
                            callback.onSuccess(data);
                        }catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));

        }
    }

    // return search tags list
    public void getSearchTagsList (final APIResponseTask callback, String keyWord, int offset){
        // q=name:<keyword>&start=<offset>

        try {
            // Searches tags at /v1/search/tags. The version is written as a literal here; it
            // matches kVersion.
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment("v1");
            httpBuilder.addPathSegment("search");
            httpBuilder.addPathSegment("tags");

            // name: is always prepended, unlike in getPOIs. A null keyWord is concatenated as the
            // text null. addQueryParameter percent-encodes the value, so for keyword cafe and
            // offset 10 the query is q=name:cafe&start=10 in encoded form.
            httpBuilder.addQueryParameter("q", "name:"+keyWord);
            httpBuilder.addQueryParameter("start", String.valueOf(offset));
            httpBuilder.build();

            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A network failure is logged and reported to the callback.
                    Log.d(TAG, "getSearchTagsList onFailure!");
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Log.d(TAG, "getSearchTagsList onResponse! result");
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));

                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));

                        }

                    } else {
                        Gson gson = new Gson();
                        String jsonString = response.body().string();

                        try {
                            Log.d(TAG, "jsonString = " + jsonString);
                            TagSearchData data = gson.fromJson(jsonString, TagSearchData.class);
                            callback.onSuccess(data);
                        }catch (Exception ex) {
                            Log.d(TAG, "JsonSyntaxException = " + ex.toString());
                            callback.onFail(ErrorUtils.getException(ex.toString()));
                        }

                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception = " + e.toString());
            callback.onFail(ErrorUtils.getException(e.toString()));

        }
    }

    /**
     * Reports a post with an empty-form POST to /v1/posts/<postId>/spam.
     */
    public void reportSpam(Integer postId, final APIResponseTask callback) {
        try {
            String userId = UserManager.getInstance().getUserId();
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kAPI_Posts);
            // String.valueOf turns the Integer id into the segment, so 42 gives /v1/posts/42/spam.
            httpBuilder.addPathSegment(String.valueOf(postId));
            httpBuilder.addPathSegment(kSpam);
            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();
            RequestBody formBody = new FormEncodingBuilder()
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-User-Id",userId)
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "onFailure");
                    callback.onFail(ErrorUtils.getException(e.toString()));

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        Log.d(TAG, "Unexpected code " + response);
                        if(response.body() != null){
                            callback.onFail(ErrorUtils.getException(response.body().string(), response.message()));
                        }else{
                            callback.onFail(ErrorUtils.getException(response.message()));
                        }
                    } else {
                        String jsonString = response.body().string();

                        Log.d(TAG, jsonString);

                        Gson gson = new Gson();
                        try{
                            ResponseData data = gson.fromJson(jsonString, ResponseData.class);
                            // Success is judged as in deletePost: a true success field, or a
                            // status of success, with status read only when success is false.
                            if( data.success || data.status.equals("success") ) {
                                callback.onSuccess();
                            }else{
                                callback.onFail(ErrorUtils.getException("reportSpam: Reponse is null"));
                            }
                        }catch (Exception e) {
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

    /**
     * Reads the city list from CityManager's local source and calls back synchronously on the
     * caller's thread; no network request is made. Any exception from the read becomes onFail.
     */
    public void getLocalCities(Context context, final APIResponseTask callback) {
        try {
            List<CityBean> data = CityManager.getInstance().getLocalCityList(context);
            callback.onSuccess(data);
        } catch (Exception e) {
            callback.onFail(ErrorUtils.getException(e.toString()));
        }
    }

    /**
     * Returns the city list from /v1/configuration/qs_city_list, or from APIObjectCache when
     * forceReload is false and the cached list is not empty. The cache list must exist, because
     * isEmpty is called on it.
     */
    public void getCitesFromServer(boolean forceReload, final APIResponseTask callback) {

        // An empty cache counts as no cache. After an empty server answer, the next call without
        // forceReload sends a new request.
        if( !forceReload && APIObjectCache.getInstance().mCityListCache.isEmpty() == false ) {
            Log.i(TAG, "getCitesFromServer() from API Object cache!");
            List<CityBean> data = APIObjectCache.getInstance().mCityListCache;
            callback.onSuccess(data);
        } else {
            Log.i(TAG, "getCitesFromServer() force reload");
            HttpUrl.Builder httpBuilder = new HttpUrl.Builder();
            httpBuilder.scheme(kScheme);
            httpBuilder.host(kHost);
            httpBuilder.addPathSegment(kVersion);
            httpBuilder.addPathSegment(kConfiguration);
            httpBuilder.addPathSegment(kCities);
            httpBuilder.build();

            Log.d(TAG, httpBuilder.toString());
            String url = httpBuilder.toString();

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", APIUtils.getAuthorization())
                    .addHeader("User-Agent", APIUtils.getUserAgent())
                    .build();

            OkHttpClient client = new QsOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    Log.d(TAG, "getCites() onFailure e = " + e.getLocalizedMessage());
                    callback.onFail(ErrorUtils.getException(e.toString()));
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    Log.d(TAG, "getCites() onResponse onSuccess!");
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
                            Log.d(TAG, "getCites() success, and parse json!");
                            List<CityBean> data = gson.fromJson(jsonString, new TypeToken<List<CityBean>>() {
                            }.getType());
                            // The parsed list is cached before onSuccess, so the next call without
                            // forceReload is answered from memory with the same list.
                            APIObjectCache.getInstance().saveCities(data);
                            callback.onSuccess(data);
                        } catch (Exception e) {
                            Log.d(TAG, "getCites() success, but parse error!");
                            callback.onFail(ErrorUtils.getException(e.toString()));
                        }
                    }
                }
            });
        }
    }

}
