/*
 * A debug screen that initializes the app globals and builds a left sliding menu. It wires buttons
 * that either open other debug screens or send sample API requests whose results only go to the
 * log. The toolbar's navigation icon is delivered as the home item to onOptionsItemSelected, which
 * opens the menu created in onCreate. That makes onCreate the one place where the menu, its list
 * and every click handler are set up.
 */
package com.pelraro.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.ServerActivity;
import com.pelraro.qs.activity.adapter.SlidingMenuAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.data.gson.POIList;
import com.pelraro.qs.data.gson.PostList;
import com.pelraro.sdk.core.APIException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class DebugActivity extends AppCompatActivity {
    private static final String TAG = "DebugActivity";

    /**
     * Holds the application context, not the activity; it is only used as the source for Intents
     * that launch the other debug screens.
     */
    private Context mContext;

    /**
     * Assigned in onCreate; onOptionsItemSelected calls showMenu on it, so the home item can only
     * be handled once onCreate has run.
     */
    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The activity is not kept here, so a listener holding mContext does not keep this
        // activity alive through it.
        mContext = this.getApplicationContext();

        // Init app global variables
        AppGlobal.getInstance().init(this.getApplicationContext());
        // The version values are read after init so they come from the initialized globals; they
        // are used only for the log line.
        int versionCode = AppGlobal.getInstance().getVersionCode();
        String versionName = AppGlobal.getInstance().getVersionName();
        Log.d(TAG, "VersionName = " + versionName + ", VersionCode = " + versionCode);

        // Clicks on this icon reach onOptionsItemSelected as android.R.id.home, which is where the
        // menu is opened.
        toolbar.setNavigationIcon(R.mipmap.icon_nav_menu);

        /* Sliding Menu */
        // Get screen width
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        // setBehindOffset takes how much of the content stays visible, so width minus menu width
        // leaves the open menu exactly menu_width wide; e.g. a 1080 px screen with a 300 px menu
        // gives 780, leaving 300 px of menu and 780 px of content.
        int slidingMenuOffset = screenWidth - (int) this.getResources().getDimension(R.dimen.menu_width);

        // attach menu
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        // Only drags that start in the edge margin open the menu, so touches elsewhere in the
        // content are left to the content views.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setBehindOffset(slidingMenuOffset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // The menu layout is set on slidingMenu, so the list and settings views below must be
        // looked up through slidingMenu rather than the activity.
        slidingMenu.setMenu(R.layout.sliding_menu);

        // attach list view
        ListView lvSlidingMenu = (ListView) slidingMenu.findViewById(R.id.slidingMenu);
        // The adapter starts with an empty list.
        SlidingMenuAdapter slidingMenuAdapter = new SlidingMenuAdapter(this, R.layout.cell_sliding_menu, new ArrayList<>());
        lvSlidingMenu.setAdapter(slidingMenuAdapter);

        // attach layout settings
        LinearLayout layoutSettings = (LinearLayout) slidingMenu.findViewById(R.id.menuSettings);

        // Set sliding menu click
        lvSlidingMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are fixed indexes: 0, 1 and 2 log Home, Friends and Profile; any other
                // position is ignored.
                switch (position) {
                    case 0:
                        Log.d(TAG, "Home clicked");
                        break;
                    case 1:
                        Log.d(TAG, "Friends clicked");
                        break;
                    case 2:
                        Log.d(TAG, "Profile clicked");
                        break;
                }
            }
        });

        // Set settings click
        layoutSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only logs; no screen is opened for settings.
                Log.d(TAG, "Settings clicked");
            }
        });

        Button btnWeibo = (Button) findViewById(R.id.btnWeibo);
        btnWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Intent uses the application context only as its source; startActivity is
                // called on the activity, so no new-task flag is needed.
                Intent intent = new Intent(mContext, DebugSinaWeiboActivity.class);
                startActivity(intent);
            }
        });

        Button btnHeHa = (Button) findViewById(R.id.btnHeHa);
        btnHeHa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DebugHehaActivity.class);
                startActivity(intent);
            }
        });

        Button btnWeChat = (Button) findViewById(R.id.btnWeChat);
        btnWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DebugWechatActivity.class);
                startActivity(intent);
            }
        });

        Button btnGetPosts = (Button) findViewById(R.id.btnGetPosts);
        btnGetPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sample request with fixed arguments; success logs result.toString() and
                // failure logs the exception's localized message, and nothing else happens either
                // way.
                APIManager.getInstance().getPosts("", "", 0, 1, new APIResponseTask<>(new APICallback<PostList>() {
                    @Override
                    public void onSuccess(PostList result) {
                        Log.d(TAG, "onSuccess = " + result.toString());
                    }

                    @Override
                    public void onFail(APIException e) {
                        Log.d(TAG, "onFail = " + e.getLocalizedMessage());
                    }
                }));
            }
        });

        Button btnGetPOIs = (Button) findViewById(R.id.btnGetPOIs);
        btnGetPOIs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the posts request: fixed arguments, with the result or the
                // failure only logged.
                APIManager.getInstance().getPOIs("H", null, false, 0, new APIResponseTask<>(new APICallback<POIList>() {

                    @Override
                    public void onSuccess(POIList result) {
                        Log.d(TAG, "onSuccess = " + result.toString());
                    }

                    @Override
                    public void onFail(APIException e) {
                        Log.d(TAG, "onFail = " + e.getLocalizedMessage());
                    }
                }));
            }
        });

        Button btnChangeServer = (Button) findViewById(R.id.btnChangeServer);
        btnChangeServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ServerActivity the same way as the other debug screens.
                Intent intent = new Intent(mContext, ServerActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the home click after opening the menu with animation; any other
        // item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                slidingMenu.showMenu(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
