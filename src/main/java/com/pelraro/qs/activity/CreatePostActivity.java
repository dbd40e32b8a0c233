/*
 * Hosts the post-composing flow in one fragment container: it reads the chosen photo paths, an
 * optional source name and a post tag from the launching intent, then opens the compose fragment.
 * switchToFragment swaps in the compose, place-selection or image-preview fragment and pushes each
 * onto the back stack, while comeFromTag remembers the last destination so finish() can pick the
 * exit animation. Back presses, the toolbar arrow and the home menu item all go through one path:
 * on the compose screen a confirm dialog guards leaving, and on other screens the back stack is
 * popped. Resume, pause and back clicks are reported to TrackingManager.
 */
package com.pelraro.qs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.core.CreatePostFromSource;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.ImageData;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.fragments.BaseFragment;
import com.pelraro.qs.fragments.CreatePostFragment;
import com.pelraro.qs.fragments.PoiSelectionFragment;
import com.pelraro.qs.fragments.PostImagesFragment;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class CreatePostActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    public enum CreatePostFragments{POI_SELECTION, CREATE_POST, POST_IMAGES}

    private static final String TAG = "CreatePostActivity";
    /**
     * Images and the index used when switchToFragment opens the POST_IMAGES preview; both must be
     * set before that call.
     */
    public List<ImageData> postImages = new ArrayList<>();
    public int selectedIndex;
    public POIData selectedPoi;
    /**
     * Photo paths from the launching intent, passed unchanged to the compose fragment; null when
     * the extra is absent.
     */
    private ArrayList<String> selectedPhotoPaths;
    /**
     * Stays Unknown unless the intent names a source; only FromTopicPost changes what the compose
     * fragment receives.
     */
    private CreatePostFromSource mFromSource = CreatePostFromSource.Unknown;
    /**
     * Last destination passed to switchToFragment; popping the back stack does not update it, so
     * finish() sees the most recent switch, not the visible fragment.
     */
    CreatePostFragments comeFromTag = CreatePostFragments.POI_SELECTION;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "CreatePostActivity onCreate!");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
        titleText = (TextView) findViewById(R.id.create_post_title_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.create_post_toolbar);
        setSupportActionBar(toolbar);

        if (getIntent() != null) {
            selectedPhotoPaths = getIntent().getStringArrayListExtra("postImages");
            String sourceStr = getIntent().getStringExtra("from_source");
            // valueOf needs the exact constant name, so a non-empty string that matches no
            // constant throws IllegalArgumentException here.
            if (!TextUtils.isEmpty(sourceStr)) {
                mFromSource = CreatePostFromSource.valueOf(sourceStr);
            }
        }

        toolbar.setNavigationIcon(R.mipmap.back_default);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackDialog();
            }
        });

        // Pan instead of resize when the keyboard opens, and keep the keyboard hidden when the
        // screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a double tap on the toolbar scrolls to top, and only while the
                // place-selection fragment is showing, since only that branch sets
                // myRefreshInterface.
                if (CommonUtils.isDoubleClick()) {
                    if (myRefreshInterface != null) {
                        myRefreshInterface.refreshToTop();
                    }
                }
            }
        });

        // The first compose fragment is also added to the back stack; onBackPressed never pops it
        // directly but shows the leave dialog instead.
        switchToFragment(CreatePostFragments.CREATE_POST);
    }


    public void switchToFragment(CreatePostFragments destination) {
        comeFromTag = destination;
        Fragment nextFragment = null;
        String tag = "";
        // Cleared on every switch so the toolbar double tap does not reach a fragment that is no
        // longer shown.
        myRefreshInterface = null;
        switch (destination) {
            case POI_SELECTION:
                nextFragment = new PoiSelectionFragment();
                tag = "PoiSelectionFragment";
                myRefreshInterface = (PoiSelectionFragment) nextFragment;
                break;
            case CREATE_POST:
                // Both branches pass the same photos and tag; they differ only in the source
                // handed on, FromTopicPost or Unknown for any other value.
                switch (mFromSource){
                    case FromTopicPost:
                        nextFragment = CreatePostFragment.newInstance(selectedPhotoPaths)
                                .addPostTag(getIntent().getStringExtra("postTag"))
                                .addFromSource(CreatePostFromSource.FromTopicPost);
                        break;
                    default:
                        nextFragment = CreatePostFragment.newInstance(selectedPhotoPaths)
                                .addPostTag(getIntent().getStringExtra("postTag"))
                                .addFromSource(CreatePostFromSource.Unknown);
                        break;
                }
                tag = "CreatePostFragment";
                break;
            case POST_IMAGES:
                nextFragment = PostImagesFragment.newInstance(postImages, selectedIndex, true);
                break;
            default:
                break;
        }

        if (nextFragment != null) {
            // Each switch replaces the container and records the transaction, so a back press
            // returns to the previous fragment with the reverse slide animations.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right).replace(R.id.fragment_create_post, nextFragment, tag).addToBackStack(null).commit();
        }
    }

    @Override
    public void onButtonClick(int type, int data) {

    }

    /**
     * finish() has already set a transition by the time this runs; the call after it sets fade-in
     * and slide-to-right again.
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_to_right);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The toolbar home item reuses the back-press path, so tracking and the leave dialog
            // apply to it too.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The visible fragment decides the outcome: compose asks for confirmation, place selection
        // and other screens are popped, each with its own tracking screen.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_create_post);
        if (fragment instanceof CreatePostFragment) {
            TrackingManager.getInstance().trackAction(Screen.PublicationDetail, Action.Click, Label.ButtonBack);
            showBackDialog();
        } else {
            if (fragment instanceof PoiSelectionFragment)
                TrackingManager.getInstance().trackAction(Screen.PublicationPOI, Action.Click, Label.ButtonBack);
            else
                TrackingManager.getInstance().trackAction(Screen.Tag, Action.Click, Label.ButtonBack);
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Shared by the toolbar arrow and back press; leaving the activity needs an explicit confirm
     * in the dialog only from the compose screen.
     */
    private void showBackDialog() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_create_post);
        if (fragment instanceof CreatePostFragment) {
            ConfirmDialog dialog = new ConfirmDialog(this, getResources().getString(R.string.back_alert_message));
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingManager.getInstance().trackAction(Screen.UserPost, Action.Click, Label.ButtonConfirmDelete);
                    finishActivity();
                }
            });

            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only records the choice and leaves the user on the compose screen.
                    TrackingManager.getInstance().trackAction(Screen.UserPost, Action.Click, Label.ButtonContinuePublish);
                }
            });
            dialog.show();
        } else {
            getSupportFragmentManager().popBackStack();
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

    /**
     * Closing from the image preview slides down, and any other last destination slides right.
     */
    @Override
    public void finish() {
        super.finish();
        if (comeFromTag == CreatePostFragments.POST_IMAGES) {
            overridePendingTransition(R.anim.fade_in, R.anim.slide_to_bottom);
        } else {
            overridePendingTransition(R.anim.fade_in, R.anim.slide_to_right);
        }
    }
}
