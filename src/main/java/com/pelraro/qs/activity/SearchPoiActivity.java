/*
 * Hosts place search in one content container. The intent's "category" extra picks the screen: 1
 * shows the results list for a keyword, anything else shows the search page.
 * launchSearchPoiListActivity builds the intent for the first case. The toolbar's navigation icon
 * and system back both go through onBackPressed, which pops fragment back stack entries before
 * finishing with a slide-out animation. A double tap on the toolbar asks myRefreshInterface, when
 * one is set, to scroll to the top, and resume and pause are reported to TrackingManager.
 */
package com.pelraro.qs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.fragments.SearchPoiFragment;
import com.pelraro.qs.fragments.SearchPoiListFragment;
import com.pelraro.qs.utils.CommonUtils;

/**
 * Place search host: category 0 opens the search page, category 1 the results for `keyword`.
 */
public class SearchPoiActivity extends BaseActivity {

    public static void launchSearchPoiListActivity(Activity activity, String keyword) {
        Intent intent = new Intent(activity, SearchPoiActivity.class);
        // Category 1 is the value onCreate checks to show the results list instead of the search
        // page.
        intent.putExtra("category", 1);
        intent.putExtra("keyword", keyword);
        activity.startActivity(intent);
        // Must come right after startActivity to replace the default enter transition; the
        // matching exit animation is in onBackPressed.
        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_poi);
        titleText = (TextView) findViewById(R.id.search_view_title_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.search_view_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_default);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isDoubleClick judges from tap timing; the null check covers the case where no
                // refresh listener is set.
                if (CommonUtils.isDoubleClick() && myRefreshInterface != null) {
                    myRefreshInterface.refreshToTop();
                }
            }
        });

        // On recreation the fragment manager restores the previous fragment, so replacing it again
        // would discard the restored one and its state.
        if (savedInstanceState == null) {
            // Any category other than 1, including a missing extra (default 0), shows the search
            // page; a null keyword is passed on unchanged.
            Fragment fragment = getIntent().getIntExtra("category", 0) == 1
                    ? SearchPoiListFragment.newInstance(getIntent().getStringExtra("keyword"))
                    : SearchPoiFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.search_view_content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the navigation icon set above; routing it through onBackPressed
        // keeps both back paths the same.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back stack entries are popped one per press; only with an empty stack does the activity
        // finish.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.slide_to_right);
        }
    }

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
