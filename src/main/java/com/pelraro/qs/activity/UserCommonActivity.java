/*
 * Hosts a single user-related fragment chosen by the integer categoryTag. onCreate fills
 * categoryTag and the matching fields either from a deep link whose path holds "members" or from
 * intent extras. It then inflates the layout and calls addCategoryFragment, which places the
 * fragment and sets currentScreen for tracking and myRefreshInterface for double-tap refresh. Back
 * presses from the toolbar, from the profile's own back buttons or from the system all go through
 * onBackPressed. That method closes the activity when a starting fragment is showing and otherwise
 * pops the fragment back stack.
 */
package com.pelraro.qs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.fragments.BaseFragment;
import com.pelraro.qs.fragments.FindFriendFragment;
import com.pelraro.qs.fragments.InviteFriendsFragment;
import com.pelraro.qs.fragments.MyFansFragment;
import com.pelraro.qs.fragments.MyFollowsFragment;
import com.pelraro.qs.fragments.SettingsFragment;
import com.pelraro.qs.fragments.UserProfileFragment;
import com.pelraro.qs.fragments.UserProfileSettingFragment;
import com.pelraro.qs.utils.CommonUtils;

import java.util.List;

public class UserCommonActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    private static final String TAG = "CommonActivity";

    private AppBarLayout barLayout;

    private String userName;
    private String userID;

    private String keyWord;

    private String nickName;
    private String gender;
    private String profileUrl;

    /**
     * Selects the fragment: 0 profile settings, 1 follows, 2 fans, 3 a user profile, 4 invite
     * friends, 5 friend search, 6 settings; any other value adds no fragment.
     */
    private int categoryTag = 0;

    private Screen currentScreen;

    private boolean isLike = false;

    /**
     * Set only on the deep-link path and passed to UserProfileFragment together with isLike.
     */
    private boolean needToLike = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // For a link whose path contains "members", the segment at index 1 is taken as the
                // user id. A path with fewer than two segments goes to the main activity instead.
                if (data != null && data.getPathSegments().contains("members")) {
                    // Logged-out users are sent to MainActivity; the return skips setContentView,
                    // and gotoMainActivity finishes this activity.
                    if(!UserManager.getInstance().isLogged()){
                        gotoMainActivity();
                        return;
                    }
                    // Recorded for logged-in users before the segment count is checked, so a link
                    // that is too short is still tracked.
                    TrackingManager.getInstance().trackAction(Screen.Scanner, Action.Scan, Label.ThirdPartyScanner);

                    List<String> params = data.getPathSegments();
                    if (params.size() < 2) {
                        gotoMainActivity();
                        return;
                    }
                    // For a path of /members/42 the segments are [members, 42], so userID becomes
                    // "42".
                    userID = params.get(1);
                    categoryTag = 3;
                    needToLike = true;
                }

            } else {
                // Reached only when the intent has no data URI; a data URI without a "members"
                // segment leaves categoryTag at 0 with no extras read, which opens profile
                // settings.
                categoryTag = intent.getIntExtra("categoryTag", 0);
                if (categoryTag == 0) {
                    gender = intent.getStringExtra("gender");
                    profileUrl = intent.getStringExtra("profileUrl");
                    nickName = intent.getStringExtra("nickName");

                } else if (categoryTag == 3) {
                    userID = intent.getStringExtra("userID");
                    isLike = intent.getBooleanExtra("isLike", false);

                } else if (categoryTag == 5) {
                    keyWord = intent.getStringExtra("keyword");
                } else if (categoryTag == 1 || categoryTag == 2) {
                    userID = intent.getStringExtra("userID");
                    userName = intent.getStringExtra("userName");
                }
            }
        }
        setContentView(R.layout.common_activity_main);

        barLayout = (AppBarLayout) findViewById(R.id.common_activity_bar_layout);
        // titleText is not declared here, so it is the field inherited from BaseActivity.
        titleText = (TextView) findViewById(R.id.common_activity_title_text);

        Toolbar toolbar = (Toolbar) findViewById(R.id.common_activity_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only fragments that set myRefreshInterface in addCategoryFragment scroll back to
                // the top on a double tap of the toolbar.
                if (CommonUtils.isDoubleClick() && myRefreshInterface != null) {
                    myRefreshInterface.refreshToTop();
                }
            }
        });
        toolbar.setNavigationIcon(R.mipmap.back_default);

        // Has to follow setContentView, because case 3 hides barLayout and every case targets the
        // content container from that layout.
        addCategoryFragment();
    }

    private void addCategoryFragment() {
        Fragment fragment = null;

        switch (categoryTag) {
            case 0:  //个人资料
                fragment = new UserProfileSettingFragment();
                currentScreen = Screen.ProfileSetting;
                myRefreshInterface = null;
                break;
            case 1:
                fragment = MyFollowsFragment.newInstance(userID, userName);
                myRefreshInterface = (MyFollowsFragment) fragment;
                currentScreen = Screen.MyFollow;
                break;
            case 2:
                fragment = MyFansFragment.newInstance(userID, userName);
                myRefreshInterface = (MyFansFragment) fragment;
                currentScreen = Screen.MyFan;
                break;
            case 3:
                // The profile shows without the app bar; its back controls reach the activity
                // through onButtonClick.
                barLayout.setVisibility(View.GONE);
                fragment = UserProfileFragment.newInstance(userID, isLike,needToLike);
                currentScreen = Screen.Profile;
                myRefreshInterface = null;
                break;
            case 4:
                fragment = InviteFriendsFragment.newInstance();
                myRefreshInterface = (InviteFriendsFragment) fragment;
                currentScreen = Screen.FriendInvitationContact;
                break;
            case 5:
                fragment = FindFriendFragment.newInstance(keyWord);
                myRefreshInterface = (FindFriendFragment) fragment;
                currentScreen = Screen.SearchFriend;
                break;
            case 6:
                fragment = new SettingsFragment();
                currentScreen = Screen.PersonalSetting;
                break;
            default:
                break;
        }

        if (fragment != null) {
            // The first fragment itself goes on the back stack, so popping it would leave the
            // container empty; that is why onBackPressed finishes the activity for these fragments
            // instead.
            getSupportFragmentManager().beginTransaction().replace(R.id.common_activity_content, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onButtonClick(int id, int comeFromTag) {
        switch (id) {
            case R.id.user_profile_back_background:
            case R.id.user_profile_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 关闭activity
     */
    private void finishActivity() {
        // currentScreen is still null when categoryTag matched no case or when onCreate left early
        // for MainActivity, so no back click is tracked then.
        if (currentScreen != null) {
            TrackingManager.getInstance().trackAction(currentScreen, Action.Click, Label.ButtonBack);
        }

        finish();
        // Called after finish so the closing animation replaces the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_to_right);

    }

    /**
     * 前往首页
     */
    private void gotoMainActivity(){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finishActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.common_activity_content);
        // The fragments listed are the ones addCategoryFragment can place first. A
        // UserProfileFragment counts only when categoryTag is 3, so under any other tag it is
        // popped rather than closing the activity.
        if(fragment instanceof MyFollowsFragment
                || fragment instanceof MyFansFragment
                || fragment instanceof UserProfileSettingFragment
                ||(categoryTag == 3 && fragment instanceof UserProfileFragment)
                ||fragment instanceof InviteFriendsFragment
                ||fragment instanceof FindFriendFragment
                ||fragment instanceof SettingsFragment){
            finishActivity();
        }else{
            getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * TrackingManager
     */

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().trackActivityPause(this);
    }
}
