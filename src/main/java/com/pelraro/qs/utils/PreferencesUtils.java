/*
 * Reads and writes the app's saved settings and cached data through Android SharedPreferences,
 * with one pair of static save and load methods for each value. Each call opens the shared file
 * named by PREFERENCES_NAME, except the default-username pair, which opens a file named after the
 * current user id. Object data such as the post, ad, activity, topic, ad-type and configuration
 * lists is turned into JSON with Gson on save and parsed back on load, while flags and strings are
 * stored directly. Every save ends with commit(), which writes to disk on the calling thread
 * before returning. No state is kept between calls, so the methods can be called in any order.
 */
package com.pelraro.qs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.AdTypeData;
import com.pelraro.qs.data.TopicDataList;
import com.pelraro.qs.data.gson.ActivitiesList;
import com.pelraro.qs.data.gson.AdList;
import com.pelraro.qs.data.gson.ConfigurationGeneralData;
import com.pelraro.qs.data.gson.ConfigurationUIData;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.sdk.core.Server;
import com.pelraro.sdk.social.HeHaManager;

import java.util.ArrayList;
import java.util.List;

public class PreferencesUtils {

    /**
     * Public keys used by the save and load methods below; the city key is never used alone, only
     * as a suffix after a user id or the anonymous prefix.
     */
    public static final String KEY_SELECT_CITY = "select_city";
    public static final String KEY_IS_SHOW_HOME_TIPS = "is_show_home_tips";
    public static final String KEY_IS_SHOW_HOME_TOPICS_TIPS = "is_show_home_topic_tips";
    public static final String KEY_IS_SHOW_DISCOVERY_TIPS = "is_show_discovery_tips";

    /**
     * Selectors for saveAdList and loadAdList: DATA_TYPE_HOME picks the home ad key, and any other
     * value picks the discover key, not only DATA_TYPE_DISCOVER but also an unlisted one such as
     * 7.
     */
    public static final int DATA_TYPE_HOME = 0;
    public static final int DATA_TYPE_DISCOVER = 1;

    private static final String TAG = "PreferenceUtils";

    /**
     * Name of the single shared file that every method opens, except setDefaultUsername and
     * loadDefaultUsername.
     */
    private static final String PREFERENCES_NAME = "hehalife_aos";
    /**
     * Format for the per-user file name; String.format puts the user id in place of %s, so a user
     * id of 42 gives the file user_42.
     */
    private static final String PREFERENCES_USER = "user_%s";

    private static final String KEY_SERVER = "server_type";
    private static final String KEY_LOGIN_AREA_CODE = "login_area_code";
    private static final String KEY_LOGIN_MOBILE = "login_mobile";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_POST_LIST = "post_list";

    private static final String KEY_HOME_AD_LIST = "home_ad_list";
    private static final String KEY_DISCOVER_AD_LIST = "discover_ad_list";

    private static final String KEY_ACTIVITIES = "activities";
    private static final String KEY_TOPICS = "topics";
    private static final String KEY_AD_TYPES = "ad_types";
    private static final String KEY_UI_DATA = "ui_data";
    private static final String KEY_GENERAL_DATA = "general_data";
    private static final String KEY_PUSH_ID = "push_id";
    private static final String KEY_IS_PUSH = "is_push";
    private static final String KEY_IS_INTEREST_SHOWN = "is_interest_shown";
    private static final String KEY_IS_UPLOAD_PUSH = "is_upload_push";

    /**
     * Both default-username methods use this string as written, placeholder included, so they read
     * and write the same key within each per-user file.
     */
    private static final String KEY_IS_DEFAULT_USERNAME = "is_default_username_%s";


    /**
     * Maps the stored name back to a Server constant by comparing it with each constant's
     * toString(). With nothing stored, the default is UAT's name, so a fresh install gives UAT. A
     * stored string that matches none of the three gives Development.
     */
    public static Server loadServerPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        String serverString = pref.getString(KEY_SERVER, Server.UAT.toString());
        Server server;
        if (serverString.equals(Server.Development.toString())) {
            server = Server.Development;
        } else if (serverString.equals(Server.UAT.toString())) {
            server = Server.UAT;
        } else if (serverString.equals(Server.Production.toString())) {
            server = Server.Production;
        } else {
            server = Server.Development;
        }
        return server;
    }

    /**
     * Stores server.toString(), the same form loadServerPreferences compares against; a null
     * server throws here before anything is written.
     */
    public static void saveServerPreferences(Context context, Server server) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_SERVER, server.toString());
        editor.commit();
    }

    /**
     * Returns a two-element array with the area code at index 0 and the mobile number at index 1;
     * each falls back to the default passed to getString when it was never saved.
     */
    public static String[] loadLoginPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        String[] result =
                {
                        pref.getString(KEY_LOGIN_AREA_CODE, ""),
                        pref.getString(KEY_LOGIN_MOBILE, "")
                };
        return result;
    }

    public static void saveLoginPreferences(Context context, String areaCode, String mobile) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Both keys are removed and committed before the new pair is put and committed again, so
        // this makes two disk writes; a reader between the two commits sees neither value.
        editor.remove(KEY_LOGIN_AREA_CODE);
        editor.remove(KEY_LOGIN_MOBILE);
        editor.commit();
        editor.putString(KEY_LOGIN_AREA_CODE, areaCode);
        editor.putString(KEY_LOGIN_MOBILE, mobile);
        editor.commit();
    }

    /**
     * Only ever writes false, so after the first call the flag stays false;
     * loadFirstLaunchPreferences returns true until then.
     */
    public static void saveFirstLaunchPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_FIRST_LAUNCH, false);
        editor.commit();
    }

    public static boolean loadFirstLaunchPreferences(Context context) {
        boolean result;
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        result = pref.getBoolean(KEY_FIRST_LAUNCH, true);
        return result;
    }

    /**
     * Serializes the whole list with Gson under one key, replacing any earlier copy; there is no
     * merging with what was stored before.
     */
    public static void savePostList(Context context, PostList postList) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        editor.putString(KEY_POST_LIST, gson.toJson(postList));
        editor.commit();
    }

    /**
     * Gson returns null for a null string, so when nothing was saved the caller gets null, not the
     * empty PostList built first. That empty object is returned only if parsing throws, and then
     * the stack trace is printed and the error is swallowed.
     */
    public static PostList loadPostList(Context context) {
        PostList post = new PostList();
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Gson gson = new Gson();

        try {
            post = gson.fromJson(pref.getString(KEY_POST_LIST, null), PostList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return post;
    }

    /**
     * The typeId test here must match the one in loadAdList, or a list saved for one screen would
     * be read back for the other.
     */
    public static void saveAdList(Context context, AdList adList, int typeId) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        editor.putString((typeId == DATA_TYPE_HOME) ? KEY_HOME_AD_LIST : KEY_DISCOVER_AD_LIST,
                gson.toJson(adList));
        editor.commit();
    }

    /**
     * Reads the key picked by typeId in the same way saveAdList picked it, so the home and
     * discover lists are cached apart; returns null when that key was never saved.
     */
    public static AdList loadAdList(Context context, int typeId) {
        AdList ad = new AdList();
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Gson gson = new Gson();

        try {
            ad = gson.fromJson(
                    pref.getString((typeId == DATA_TYPE_HOME)
                            ? KEY_HOME_AD_LIST : KEY_DISCOVER_AD_LIST, null), AdList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ad;
    }

    /**
     * Stored under KEY_ACTIVITIES as JSON; loadActivitiesList reads the same key back.
     */
    public static void saveActivitiesList(Context context, ActivitiesList activitiesList) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_ACTIVITIES, new Gson().toJson(activitiesList));
        editor.commit();
    }

    /**
     * Same pattern as loadPostList: null when nothing was saved, and the empty ActivitiesList only
     * when parsing fails.
     */
    public static ActivitiesList loadActivitiesList(Context context) {
        ActivitiesList activitiesList = new ActivitiesList();
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Gson gson = new Gson();

        try {
            activitiesList = gson.fromJson(pref.getString(KEY_ACTIVITIES, null), ActivitiesList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return activitiesList;
    }

    /**
     * Paired with loadTopic, which reads back the same KEY_TOPICS entry.
     */
    public static void saveTopicList(Context context, TopicDataList topicDataList) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_TOPICS, new Gson().toJson(topicDataList));
        editor.commit();
    }

    /**
     * Returns null when no topics were saved, or the empty TopicDataList if the stored JSON cannot
     * be parsed.
     */
    public static TopicDataList loadTopic(Context context) {
        TopicDataList topicDataList = new TopicDataList();
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Gson gson = new Gson();

        try {
            topicDataList = gson.fromJson(pref.getString(KEY_TOPICS, null), TopicDataList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return topicDataList;
    }

    /**
     * Serializes the list itself rather than a wrapper object, so the stored JSON is a bare array.
     */
    public static void saveAdTypes(Context context, List<AdTypeData> adTypes) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_AD_TYPES, new Gson().toJson(adTypes));
        editor.commit();
    }

    public static List<AdTypeData> loadAdTypes(Context context) {
        List<AdTypeData> adTypes = new ArrayList<>();
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Gson gson = new Gson();

        try {
            // The TypeToken keeps the List<AdTypeData> element type, which a plain List.class
            // would lose, so Gson builds AdTypeData objects instead of generic maps. As elsewhere,
            // the result is null when nothing was saved.
            adTypes = gson.fromJson(pref.getString(KEY_AD_TYPES, null),
                    new TypeToken<List<AdTypeData>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adTypes;
    }

    /**
     * Replaces the whole stored UI configuration with the JSON of data.
     */
    public static void saveUIData(Context context, ConfigurationUIData data) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UI_DATA, new Gson().toJson(data));
        editor.commit();
    }

    /**
     * Null when no UI configuration was ever saved; the empty ConfigurationUIData survives only a
     * parsing failure.
     */
    public static ConfigurationUIData loadUIData(Context context) {
        ConfigurationUIData data = new ConfigurationUIData();
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Gson gson = new Gson();

        try {
            data = gson.fromJson(pref.getString(KEY_UI_DATA, null), ConfigurationUIData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Replaces the whole stored general configuration with the JSON of data.
     */
    public static void saveGeneralData(Context context, ConfigurationGeneralData data) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_GENERAL_DATA, new Gson().toJson(data));
        editor.commit();
    }

    /**
     * Null when nothing was saved; the empty ConfigurationGeneralData survives only a parsing
     * failure.
     */
    public static ConfigurationGeneralData loadGeneralData(Context context) {
        ConfigurationGeneralData data = new ConfigurationGeneralData();
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        Gson gson = new Gson();

        try {
            data = gson.fromJson(pref.getString(KEY_GENERAL_DATA, null), ConfigurationGeneralData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static void savePushId(Context context, String pushId) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_PUSH_ID, pushId);
        editor.commit();
    }

    /**
     * Returns what savePushId last stored. The catch prints the trace and keeps the initial value
     * if the stored entry is not a String, since getString throws a ClassCastException in that
     * case.
     */
    public static String loadPushId(Context context) {
        String pushId = "";
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        try {
            pushId = pref.getString(KEY_PUSH_ID, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushId;
    }

    public static void saveIsPush(Context context, boolean isPush) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_PUSH, isPush);
        editor.commit();
    }

    /**
     * Defaults to true when never saved, so it returns true until saveIsPush stores false; a
     * stored non-boolean value is caught and also gives true.
     */
    public static boolean loadIsPush(Context context) {
        boolean isPush = true;
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        try {
            isPush = pref.getBoolean(KEY_IS_PUSH, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPush;
    }

    public static void saveIsInterestShown(Context context, boolean isUpdateInterest) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_INTEREST_SHOWN, isUpdateInterest);
        editor.commit();
    }

    /**
     * Returns false until saveIsInterestShown stores true; a stored value of the wrong type is
     * caught and gives false.
     */
    public static boolean loadIsInterestShown(Context context) {
        boolean isUpdateInterest = false;
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        try {
            isUpdateInterest = pref.getBoolean(KEY_IS_INTEREST_SHOWN, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdateInterest;
    }

    public static void saveIsUploadPush(Context context, boolean isUploadPush) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_UPLOAD_PUSH, isUploadPush);
        editor.commit();
    }

    /**
     * Returns false until saveIsUploadPush stores true; a stored value of the wrong type is caught
     * and gives false.
     */
    public static boolean loadIsUploadPush(Context context) {
        boolean isUploadPush = false;
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        try {
            isUploadPush = pref.getBoolean(KEY_IS_UPLOAD_PUSH, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUploadPush;
    }

    /**
     * Writes the public KEY_IS_SHOW_HOME_TIPS key that loadIsShowHomeTips reads.
     */
    public static void saveIsShowHomeTips(Context context, boolean isShowTips) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_SHOW_HOME_TIPS, isShowTips);
        editor.commit();
    }

    /**
     * Writes a separate key from saveIsShowHomeTips, so the two tip flags change independently.
     */
    public static void saveIsShowHomeTopicTips(Context context, boolean isShowTips) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_SHOW_HOME_TOPICS_TIPS, isShowTips);
        editor.commit();
    }

    /**
     * False when never saved or when the stored value is not a boolean.
     */
    public static boolean loadIsShowHomeTips(Context context) {
        boolean isShowTips = false;
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        try {
            isShowTips = pref.getBoolean(KEY_IS_SHOW_HOME_TIPS, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShowTips;
    }

    /**
     * Reads the flag written by saveIsShowHomeTopicTips; false when it was never saved.
     */
    public static boolean loadIsShowHomeTopicTips(Context context) {
        boolean isShowTips = false;
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        try {
            isShowTips = pref.getBoolean(KEY_IS_SHOW_HOME_TOPICS_TIPS, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShowTips;
    }

    /**
     * Writes the public KEY_IS_SHOW_DISCOVERY_TIPS key that loadIsShowDiscoveryTips reads.
     */
    public static void saveIsShowDiscoveryTips(Context context, boolean isShowTips) {
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_SHOW_DISCOVERY_TIPS, isShowTips);
        editor.commit();
    }

    /**
     * False when never saved or when the stored value is not a boolean.
     */
    public static boolean loadIsShowDiscoveryTips(Context context) {
        boolean isShowTips = false;
        SharedPreferences pref = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_APPEND);

        try {
            isShowTips = pref.getBoolean(KEY_IS_SHOW_DISCOVERY_TIPS, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isShowTips;
    }

    /**
     * Writes into the per-user file named from HeHaManager's userId, so each user has a separate
     * flag. The id is read at call time, so the flag lands in whichever user's file is current at
     * that moment.
     */
    public static void setDefaultUsername(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(
                String.format(PREFERENCES_USER, HeHaManager.getInstance().userId), Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_IS_DEFAULT_USERNAME, value);
        editor.commit();
    }

    /**
     * Reads from the file of whichever user is current in HeHaManager; returns true when that
     * user's file has no value yet.
     */
    public static boolean loadDefaultUsername(Context context) {
        boolean result;
        SharedPreferences pref = context.getSharedPreferences(
                String.format(PREFERENCES_USER, HeHaManager.getInstance().userId), Context.MODE_APPEND);
        result = pref.getBoolean(KEY_IS_DEFAULT_USERNAME, true);
        return result;
    }

    /**
     * The key depends on login state: when logged in it is UserManager's id plus the suffix, so id
     * 42 gives 42_select_city; otherwise it is anonymous_select_city. Both keys live in the shared
     * file, and the id comes from UserManager, not from HeHaManager as the username methods use.
     */
    public static void saveSelectedCityName(Context context, String cityName){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        if(UserManager.getInstance().isLogged()){
            editor.putString(String.format("%s_%s", UserManager.getInstance().getUserId(), KEY_SELECT_CITY), cityName);
        }else{
            editor.putString(String.format("%s_%s", "anonymous", KEY_SELECT_CITY), cityName);
        }
        editor.commit();
    }

    /**
     * Builds the key the same way saveSelectedCityName does, so the login state must be the same
     * at save and load time to find the value; returns null when that key was never written.
     */
    public static String loadSelectedCityName(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        String selectedCityName;
        if(UserManager.getInstance().isLogged()){
            selectedCityName = pref.getString(String.format("%s_%s",
                    UserManager.getInstance().getUserId(), KEY_SELECT_CITY), null);
        }else{
            selectedCityName = pref.getString(String.format("%s_%s",
                    "anonymous", KEY_SELECT_CITY), null);
        }
        return selectedCityName;
    }

    /**
     * Writes an empty string instead of removing the key, so loadSelectedCityName then returns
     * that value instead of null. It always uses UserManager's id, without checking isLogged.
     */
    public static void clearSelectedCityName(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(String.format("%s_%s", UserManager.getInstance().getUserId(), KEY_SELECT_CITY), "");
        editor.commit();
    }

    /**
     * Same as clearSelectedCityName but for the anonymous key, which saveSelectedCityName uses
     * whenever no user is logged in.
     */
    public static void clearAnonymousSelectedCityName(Context context){
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(String.format("%s_%s", "anonymous", KEY_SELECT_CITY), "");
        editor.commit();
    }
}
