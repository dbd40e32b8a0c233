/*
 * Builds the settings screen and handles its taps: clearing the cache, opening privacy, feedback
 * and about-us pages, checking for an app update, a hidden server screen, a push notification
 * switch, and logout. onCreateView inflates the layout, restores the push switch from preferences
 * and registers this fragment as the click listener, and onClick dispatches by view id. Logout
 * runs in a fixed order: deRegisterPush removes any stored push token on the server, then logout
 * ends the server session, and its success clears local state and restarts MainActivity in a fresh
 * task. One lazily created LoadingDialog is shared by these network calls.
 */
package com.pelraro.qs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.pelraro.qs.R;
import com.pelraro.qs.activity.MainActivity;
import com.pelraro.qs.activity.ServerActivity;
import com.pelraro.qs.activity.WebViewActivity;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.core.AppUpdateManager;
import com.pelraro.qs.core.SettingsManager;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.gson.AppVersionData;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.core.APIManager;
import com.pelraro.sdk.flux.ActionCreators;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.SocialManager;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";


    /**
     * Kept as a field because switchPushNotification reads its checked state instead of taking the
     * listener's isChecked argument.
     */
    private Switch mSwitchPush;
    /**
     * Created on first showLoading and reused afterwards, so every show and hide acts on the same
     * dialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * Counts taps on the version button. It is reset in onCreate, not in onCreateView, so taps
     * carry over if only the view is recreated.
     */
    private int debugCount = 0;
    /**
     * Number of taps that opens ServerActivity. With 5, taps one to four do nothing and the fifth
     * opens the screen.
     */
    private int MAX_COUNT = 5;

    public SettingsFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        debugCount = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView!");
        final View rootLayout = inflater.inflate(R.layout.settings_layout, container, false);

        getActivity().setTitle(R.string.title_settings);

        View item1 = rootLayout.findViewById(R.id.settings_layout_item_1);
        View item2 = rootLayout.findViewById(R.id.settings_push_item);
        View item3 = rootLayout.findViewById(R.id.settings_layout_item_3);
        // Items 3 to 6 share one row layout, so each label is found inside its own row by the same
        // child id and filled in below.
        TextView itemText3 = (TextView)item3.findViewById(R.id.settings_layout_item_text);
        View item4 = rootLayout.findViewById(R.id.settings_layout_item_4);
        TextView itemText4 = (TextView)item4.findViewById(R.id.settings_layout_item_text);
        // Item 4 is hidden, but it still gets a click listener below. onClick has no case for its
        // id, so a tap on it would fall to default.
        item4.setVisibility(View.GONE);
        View item5 = rootLayout.findViewById(R.id.settings_layout_item_5);
        TextView itemText5 = (TextView)item5.findViewById(R.id.settings_layout_item_text);
        TextView btnLogin = (TextView)rootLayout.findViewById(R.id.settings_btn_logout);
        View item6 = rootLayout.findViewById(R.id.settings_layout_item_6);
        TextView itemText6 = (TextView)item6.findViewById(R.id.settings_layout_item_text);
        View btnCheckVersion = rootLayout.findViewById(R.id.settings_btn_check_version);
        TextView txtVersion = (TextView)rootLayout.findViewById(R.id.settings_version_text);
        txtVersion.setText(AppGlobal.getInstance().getVersionName());
        View btnAppUpdate = rootLayout.findViewById(R.id.settings_btn_app_update);
        mSwitchPush = (Switch)rootLayout.findViewById(R.id.settings_push_switch);
        // The listener is attached before the saved state is applied. Because of that, setChecked
        // below runs switchPushNotification and the tracking call whenever it changes the switch
        // from its layout default.
        mSwitchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                switchPushNotification();
                TrackingManager.getInstance().trackAction(Screen.PersonalSetting, Action.Click, Label.ButtonPushNotification);
            }
        });

        // Restores the switch from the value that switchPushNotification last saved.
        if(PreferencesUtils.loadIsPush(mContext)){
            mSwitchPush.setChecked(true);
        }else{
            mSwitchPush.setChecked(false);
        }

        boolean logged = UserManager.getInstance().isLogged();

        item1.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);
        item5.setOnClickListener(this);
        item6.setOnClickListener(this);
        btnCheckVersion.setOnClickListener(this);
        btnAppUpdate.setOnClickListener(this);

        // The logout button is only wired when a user is logged in. Otherwise it is removed from
        // the layout, so its onClick case cannot be reached.
        if(logged) {
            btnLogin.setOnClickListener(this);
        }
        else {
            btnLogin.setVisibility(View.GONE);
        }



        itemText3.setText(mContext.getResources().getString(R.string.settings_privacy));
        itemText4.setText(mContext.getResources().getString(R.string.settings_rating));
        itemText5.setText(mContext.getResources().getString(R.string.settings_comment));
        itemText6.setText(mContext.getResources().getString(R.string.settings_about_us));

        return rootLayout;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){



            // The dialog is hidden as soon as clearCache returns on this thread, so it is visible
            // only for that call.
            case R.id.settings_layout_item_1:
                showLoading();
                AppGlobal.getInstance().clearCache();
                hideLoading();
                CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.settings_clear_image_cache_done));

                TrackingManager.getInstance().trackAction(Screen.PersonalSetting, Action.Click, Label.ButtonClearCache);
                break;

            case R.id.settings_layout_item_3:
                gotoWebView(SettingsManager.getInstance().privacyUrl);
                TrackingManager.getInstance().trackAction(Screen.PersonalSetting, Action.Click, Label.ButtonPrivacy);
                break;

            case R.id.settings_layout_item_5:
                gotoWebView(SettingsManager.getInstance().feedbackUrl);
                TrackingManager.getInstance().trackAction(Screen.PersonalSetting, Action.Click, Label.ButtonFeedback);
                break;

            case R.id.settings_layout_item_6:
                gotoWebView(SettingsManager.getInstance().aboutUsUrl);
                TrackingManager.getInstance().trackAction(Screen.PersonalSetting, Action.Click, Label.ButtonAboutUs);
                break;
            case R.id.settings_btn_app_update:
                checkAppUpdate();
                TrackingManager.getInstance().trackAction(Screen.PersonalSetting, Action.Click, Label.ButtonUpgrade);
                break;

            // Every tap goes through showServerInfo, which opens the server screen only on every
            // MAX_COUNT-th tap.
            case R.id.settings_btn_check_version:
                TrackingManager.getInstance().trackAction(Screen.PersonalSetting, Action.Click, Label.ButtonAppVersion);
                showServerInfo();
                break;

            // Local user data and the fan and follow stores are cleared only once the server
            // logout succeeds, so an early return leaves both local data and session as they are.
            case R.id.settings_btn_logout:
                deRegisterPush();

                TrackingManager.getInstance().trackAction(Screen.PersonalSetting, Action.Click, Label.ButtonLogout);
                break;

            default:
                break;
        }
    }

    private static final String APP_ID = "YOUR_BAIDU_PUSH_API_KEY";
    private void switchPushNotification(){
        Log.d(TAG, "mSwitchPush.isChecked() = "+mSwitchPush.isChecked());
        // isChecked already holds the new state here. Checking starts the push service with APP_ID
        // and unchecking stops it.
        if(mSwitchPush.isChecked()){
            PushManager.startWork(mContext, 0,
                    APP_ID);

        }
        else{
            PushManager.stopWork(mContext);
        }
        // Persisted so the next onCreateView shows the switch in the same state.
        PreferencesUtils.saveIsPush(mContext, mSwitchPush.isChecked());
    }

    /**
     * First step of logout. It needs a network connection, then either deregisters the saved push
     * id or, when none is stored, goes straight to logout.
     */
    private void deRegisterPush() {
        if(!NetworkUtils.isConnected(mContext)){
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }

        String pushId = PreferencesUtils.loadPushId(mContext);
        // The dialog stays up across both server calls and is hidden by their callbacks. A failed
        // deregistration stops the flow before logout is called.
        showLoading();
        if(pushId!=null && pushId.length()>0) {
            APIManager.getInstance().deRegisterPushToken(PreferencesUtils.loadPushId(mContext), new APIResponseTask(new APICallback<Object>() {
                @Override
                public void onSuccess() {
                    // The upload flag is cleared once the server has dropped the token, before the
                    // session itself is ended.
                    PreferencesUtils.saveIsUploadPush(mContext, false);
                    logout();
                }

                @Override
                public void onFail(APIException e) {
                    hideLoading();
                    CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.alert_logout_error));
                }
            }));
        }else{
            logout();
        }

    }

    private void clearUserData() {
        // set empty to clean user cache
        ActionCreators.invoke(FluxGlobal.getInstance().myFansStore, "set_my_fans_list", new Object());
        ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore, "set_my_follows_list", new Object());
        // Drops the cached user object after both stores are reset.
        UserManager.getInstance().setUserData(null);
    }

    /**
     * Ends the server session. Only on success are stores, social status and the interest flag
     * reset, before the app restarts.
     */
    private void logout(){
        if(!NetworkUtils.isConnected(mContext)){
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }
        HeHaManager.getInstance().logout(new APIResponseTask(new APICallback<Object>() {
            @Override
            public void onSuccess() {
                hideLoading();

                clearUserData();
                SocialManager.getInstance().clearAllStatus();
                // reset IsInterest Boolean to judge whether show interest popup or not
                PreferencesUtils.saveIsInterestShown(mContext, false);

                Intent intent = new Intent(mContext, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task, so the fresh
                // MainActivity has no settings screen below it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // startActivity on a fragment that is not attached is skipped. The host activity
                // is still finished through mContext.
                if(isAdded())
                    startActivity(intent);

                ((Activity)mContext).finish();
            }

            @Override
            public void onFail(APIException e) {
                hideLoading();
                CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.alert_logout_error));
            }
        }));
    }

    private void checkAppUpdate(){

        if(!NetworkUtils.isConnected(mContext)){
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            return;
        }
        showLoading();
        com.pelraro.qs.core.APIManager.getInstance().getAppVersion(new APIResponseTask(new APICallback<AppVersionData>() {

            @Override
            public void onSuccess(AppVersionData response) {
                hideLoading();

                Log.d(TAG, response.toString());
                // A missing store or minimum version falls back to the current version, so an
                // absent field is compared against the version already installed.
                String currentVersion = AppGlobal.getInstance().getVersionName();
                String storeVersion = response.aos_app_version;
                String minVersion = response.aos_min_app_version;

                if(storeVersion==null || storeVersion.isEmpty()) storeVersion = currentVersion;
                if(minVersion==null || minVersion.isEmpty()) minVersion = currentVersion;

                // Starts as true, so if versionCompare throws, the user sees the up-to-date toast
                // rather than the update alert.
                boolean alreadyLatest = true;
                try{
                    // An update is offered when either the minimum version or the store version
                    // compares greater than the installed one.
                    if(AppGlobal.versionCompare(minVersion, currentVersion)>0 || AppGlobal.versionCompare(storeVersion, currentVersion)>0) alreadyLatest = false;
                    else alreadyLatest = true;
                }catch(Exception e){
                    e.printStackTrace();
                }

                if(alreadyLatest) {
                    CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.settings_app_version_latest));
                }else{
                    // The update URL comes from the same response; AppUpdateManager shows the
                    // alert.
                    AppUpdateManager.getInstance(mContext).showAlert(response.aos_update_url);
                }

            }

            @Override
            public void onFail(APIException e) {
                hideLoading();
                CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.settings_app_version_latest));
            }
        }));
    }

    private void showServerInfo(){

        // Example: with MAX_COUNT 5, debugCount goes 1, 2, 3, 4, and at 5 it is reset to 0 and
        // ServerActivity opens.
        debugCount++;
        if(debugCount >= MAX_COUNT) {
            debugCount = 0;
            Intent intent = new Intent(mContext, ServerActivity.class);
            startActivity(intent);
        }
    }

    private void gotoWebView(String url){

        Intent intent = new Intent(mContext, WebViewActivity.class);
        // WebViewActivity receives the page address under the extra key "loadUrl".
        intent.putExtra("loadUrl", url);
        startActivity(intent);
        ((Activity)mContext).overridePendingTransition( R.anim.slide_from_right, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with endTrackScreen in onPause, so each visible period of this screen is tracked
        // once.
        TrackingManager.getInstance().trackScreen(Screen.PersonalSetting);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.PersonalSetting);
    }



    private void showLoading(){
        // Creates the dialog only once, so repeated calls reuse the same instance.
        if(loadingDialog==null) loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
    }

    private void hideLoading(){
        // Does nothing if showLoading was never called, so callbacks can call it safely.
        if(loadingDialog!=null) loadingDialog.dismiss();
    }




}
