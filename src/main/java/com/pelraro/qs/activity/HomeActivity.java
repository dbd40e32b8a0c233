/*
 * Main screen behind a left sliding menu: the menu list switches a single content container
 * between the discover feed, friends and the user's profile, and a separate settings row opens
 * settings. Friends and profile need a logged-in user; without one the activity finishes and opens
 * MainActivity to log in. Intents that arrive at creation or later can ask to return to the
 * discover feed and to share a new post through SharePostHelper, which is created once and
 * released in onDestroy. While visible it listens for location update broadcasts and keeps
 * LocationService running, and on the feed a back press exits only when repeated within two
 * seconds.
 */
package com.pelraro.qs.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.SlidingMenuAdapter;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.fragments.BaseFragment;
import com.pelraro.qs.fragments.DiscoverFragment;
import com.pelraro.qs.fragments.FriendFragment;
import com.pelraro.qs.fragments.SettingsFragment;
import com.pelraro.qs.fragments.UserProfileFragment;
import com.pelraro.qs.location.LocationReceiver;
import com.pelraro.qs.location.Constants;
import com.pelraro.qs.location.LocationService;
import com.pelraro.qs.utils.SettingUtils;
import com.pelraro.qs.utils.share.SharePostHelper;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.utils.ShareUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class HomeActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener, SocialManager.SocialManagerListener {

    private static final String TAG = "HomeActivity";
    private FragmentManager fragmentManager;
    private Context mContext;
    private SlidingMenuAdapter menuAdapter;
    private ImageView settingImage;
    private TextView settingText;
    private LocationReceiver receiver = new LocationReceiver();
    private SlidingMenu slidingMenu;
    private SharePostHelper sharePostHelper;
    /**
     * Time of the last back press on the feed in milliseconds; 0 means no press yet, so the first
     * press always shows the hint.
     */
    private long firstTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mContext = this;
        fragmentManager = getSupportFragmentManager();
        titleText = (TextView) findViewById(R.id.activity_title_text);
        setTitle(R.string.app_name);
        setTitle("");
        toolbar.setNavigationIcon(R.mipmap.icon_nav_menu);

        //设置slidingMenu的宽度属性
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width minus the menu width is how much content stays visible when the menu opens;
        // for example 1080 px wide with an 800 px menu leaves 280 px.
        int behindOffSet = dm.widthPixels - (int) getResources().getDimension(R.dimen.menu_width);

        //设置SlidingMenu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setBehindOffset(behindOffSet);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.sliding_menu);

        //找到SlidingMenu控件ListView
        ListView slidingMenuList = (ListView) slidingMenu.findViewById(R.id.slidingMenu);
        // Built with an empty list; position 0, 1 and 2 are handled below as home, friends and
        // profile.
        menuAdapter = new SlidingMenuAdapter(this, R.layout.cell_sliding_menu, new ArrayList<>());
        slidingMenuList.setAdapter(menuAdapter);
        View settingsLayout = slidingMenu.findViewById(R.id.menuSettings);
        settingImage = (ImageView) findViewById(R.id.menu_setting_image);
        settingText = (TextView) findViewById(R.id.menu_setting_text);
        // The discover feed is the first content; the menu is told to close, which has no visible
        // effect yet.
        changeFragment(DiscoverFragment.newInstance(), R.string.app_name, true);

        slidingMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a list row removes the settings highlight; the settings row does the
                // reverse with index -1.
                changSettingIcon(false);
                menuAdapter.setSelectIndex(position);
                menuAdapter.notifyDataSetChanged();
                switch (position) {
                    case 0://首页
                        TrackingManager.getInstance().trackAction(Screen.Menu, Action.Click, Label.ButtonHomePage);
                        changeFragment(DiscoverFragment.newInstance(), R.string.app_name, true);
                        Log.d(TAG, "Home clicked");
                        break;
                    case 1://好友
                        TrackingManager.getInstance().trackAction(Screen.Menu, Action.Click, Label.ButtonFriend);
                        if (UserManager.getInstance().isLogged()) {
                            FriendFragment myFriendFragment = FriendFragment.newInstance();
                            changeFragment(myFriendFragment, R.string.menu_friends, true);
                        } else {
                            // Without a login this activity finishes before MainActivity is
                            // started with isGotoLogin, so returning does not land on the menu
                            // again.
                            finish();
                            gotoMainActivity();
                        }
                        Log.d(TAG, "Friends clicked");
                        break;
                    case 2://个人
                        TrackingManager.getInstance().trackAction(Screen.Menu, Action.Click, Label.ButtonProfile);
                        if (UserManager.getInstance().isLogged()) {
                            UserProfileFragment userProFileFragment = UserProfileFragment.newInstance(UserManager.getInstance().getUserId(),false,false);
                            changeFragment(userProFileFragment, R.string.menu_user_profile, true);
                        } else {
                            finish();
                            gotoMainActivity();
                        }
                        Log.d(TAG, "Profile clicked");
                        break;
                }
                // Rebuilds the toolbar menu, which shows the search item only for the discover
                // feed.
                invalidateOptionsMenu();
            }
        });

        //设置界面
        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index -1 matches no row, so no list item stays highlighted while settings is
                // shown.
                menuAdapter.setSelectIndex(-1);
                menuAdapter.notifyDataSetChanged();
                changSettingIcon(true);
                SettingsFragment settingsFragment = new SettingsFragment();
                changeFragment(settingsFragment, R.string.title_settings, true);
                invalidateOptionsMenu();
                Log.d(TAG, "Settings clicked");
            }
        });
        logUser();
        // Sharing runs only on a fresh start; after recreation the same intent is still attached
        // and would share the post twice.
        if (savedInstanceState == null) {
            sharePost(getIntent());
        }
    }

    /**
     * Coming back after a new post (isGotoDiscovery): the discover feed is shown and reloaded, and
     * the post is shared as asked.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        if (intent.getBooleanExtra(SettingUtils.IS_GOTO_DISCOVERY, false)) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_home);
            // If the feed is already shown it is only told to refresh after the new post;
            // otherwise the menu selection is reset to the first row and a new feed replaces the
            // content.
            if (fragment instanceof DiscoverFragment) {
                ((DiscoverFragment) fragment).setCreatePostRefresh(true);
            } else {
                changSettingIcon(false);
                menuAdapter.setSelectIndex(0);
                menuAdapter.notifyDataSetChanged();
                changeFragment(DiscoverFragment.newInstance(), R.string.app_name, true);
                invalidateOptionsMenu();
            }
        }
        sharePost(intent);
    }

    /**
     * Shares the new post's first image (and, to Weibo, its text) to Weibo and/or WeChat when the
     * compose screen asked for it.
     */
    private void sharePost(Intent intent) {
        boolean shareWB = intent.getBooleanExtra(SettingUtils.IS_SHARE_WB, false);
        boolean shareWX = intent.getBooleanExtra(SettingUtils.IS_SHARE_WX, false);
        // Returns before decoding or creating the helper when no target was asked for.
        if (!shareWB && !shareWX) {
            return;
        }
        byte[] imageData = intent.getByteArrayExtra(ShareUtils.IMAGE_DATA);
        // The bitmap is null when the intent carries no image bytes or they cannot be decoded, and
        // null is passed on as is.
        Bitmap bitmap = imageData == null ? null : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (sharePostHelper == null) {
            // Created on the first share and reused afterwards; onDestroy unregisters it only if
            // it was created.
            sharePostHelper = SharePostHelper.register(this);
        }
        if (shareWB) {
            sharePostHelper.shareToWB(this, bitmap, intent.getStringExtra(ShareUtils.CONTENT_STRING));
        }
        if (shareWX) {
            sharePostHelper.shareToWX(this, bitmap);
        }
    }

    /**
     * Share and authentication results are not acted on here.
     */
    @Override
    public void onShareComplete(Provider provider, boolean success, String errMsg) {
    }

    @Override
    public void onAuthComplete(Provider provider, boolean success, boolean isFirst) {
    }

    @Override
    protected void onDestroy() {
        if (sharePostHelper != null) {
            sharePostHelper.unRegister();
        }
        super.onDestroy();
    }

    private void logUser() {
        // Each identifier is sent to Crashlytics only when present, so a logged-in user without a
        // name still gets the id attached.
        if (UserManager.getInstance().isLogged()) {
            if (UserManager.getInstance().getUserId() != null) {
                Crashlytics.setUserIdentifier(UserManager.getInstance().getUserId());
            }
            if (UserManager.getInstance().getUsername() != null) {
                Crashlytics.setUserName(UserManager.getInstance().getUsername());
            }
        }
    }

    /**
     * Replaces without adding to the back stack, so back never returns to a previous menu screen;
     * needHide is unboxed, and every caller passes true to close the menu.
     */
    private void changeFragment(Fragment targetFragment, int targetTitle, Boolean needHide) {
        fragmentManager.beginTransaction().replace(R.id.fragment_home, targetFragment).commit();
        setTitle(targetTitle);
        if (needHide)
            slidingMenu.showContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.HomePage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        if (fragment instanceof DiscoverFragment) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_no_item, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                TrackingManager.getInstance().trackAction(Screen.Menu, Action.Click, Label.ButtonMenu);
                slidingMenu.showMenu(true);
                // Screen.Menu is tracked only when the sliding menu reports itself shown after the
                // open call.
                if (slidingMenu.isShown()) {
                    TrackingManager.getInstance().trackScreen(Screen.Menu);
                }
                result = true;
                break;

            case R.id.action_search:
                TrackingManager.getInstance().trackAction(Screen.Menu, Action.Click, Label.ButtonSearch);
                // The search screen opens with category 0 and slides in from the right over a
                // fade.
                gotoSearchPoi();
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onButtonClick(int type, int data) {

    }

    @Override
    public void onBackPressed() {
        // Back is handled only on the discover feed; other screens keep their content.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        Boolean isHome = false;
        if (fragment instanceof DiscoverFragment) {
            isHome = true;
            Log.d(TAG, "is HomeFragment");
        } else {
            Log.d(TAG, "not is HomeFragment");
        }
        if (isHome) {
            // A guest goes to MainActivity with no extras, and this activity is not finished.
            if (!UserManager.getInstance().isLogged()) {
                //goto MainActivity
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else {
                //点击两次退出程序
                long secondTime = System.currentTimeMillis();
                // Exits when two presses fall within 2000 ms: a press at 10000 ms sets firstTime,
                // and one at 11500 ms gives 1500, which is not above 2000, so the task moves to
                // the background instead of finishing.
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(HomeActivity.this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                } else {
                    moveTaskToBack(true);
                }
            }
        }
    }

    private void gotoSearchPoi() {
        Intent intent = new Intent(this, SearchPoiActivity.class);
        intent.putExtra("category", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    private void gotoMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isGotoLogin",true);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the receiver only gets update and
        // failure broadcasts while the screen is visible.
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_data");
        filter.addAction(Constants.INTENT_ACTION_UPDATE_DATA_FAILED);
        registerReceiver(receiver, filter);
        Intent locationIntent = new Intent(this, LocationService.class);
        // The location service runs only between onStart and onStop; each stop sends a stop
        // request for it.
        startService(locationIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        Intent locationIntent = new Intent(this, LocationService.class);
        stopService(locationIntent);
    }

    private void changSettingIcon(boolean isColoured) {
        if (isColoured) {
            settingImage.setImageResource(R.mipmap.icon_menu_settings_select);
            settingText.setTextColor(getResources().getColor(R.color.title_background));
        } else {
            settingImage.setImageResource(R.mipmap.icon_menu_settings);
            // Opaque white for the unselected settings label, while the selected state uses the
            // title background color.
            settingText.setTextColor(0xFFFFFFFF);
        }
    }
}
