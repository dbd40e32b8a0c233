package com.pelraro.qs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pelraro.qs.R;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.fragments.FollowKolFragment;
import com.pelraro.qs.fragments.LoginFragment;
import com.pelraro.qs.fragments.RegistrationFragment;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.sdk.social.core.Provider;

/**
 * Sign-up and login host. The welcome panel shows while no fragment is on the back stack; the
 * account fragments are swapped into fragment_main. It also receives the result of a Weibo,
 * WeChat or QQ login started from RegistrationFragment.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, SocialManager.SocialManagerListener {

    /**
     * Records how the account flow was entered. The register button sets NORMAL, while the login
     * button and the isGotoLogin entry set LOGIN.
     */
    public enum FlowType {NORMAL, LOGIN}

    public FlowType flowType = FlowType.NORMAL;

    private View welcomeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        welcomeView = findViewById(R.id.main_welcome);
        findViewById(R.id.main_btn_register).setOnClickListener(this);
        findViewById(R.id.main_btn_login).setOnClickListener(this);
        findViewById(R.id.main_btn_browse).setOnClickListener(this);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The welcome panel shows only while the back stack is empty, so popping the last
                // account fragment brings it back.
                welcomeView.setVisibility(fragmentManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        // The listener fires only on later changes. After recreation the restored back stack must
        // hide the panel from the start.
        welcomeView.setVisibility(fragmentManager.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);

        // On recreation the fragment manager restores the login fragment itself, so adding it
        // again here would stack a second copy.
        if (savedInstanceState == null && getIntent().getBooleanExtra("isGotoLogin", false)) {
            flowType = FlowType.LOGIN;
            showFragment(LoginFragment.newInstance(true), "LoginFragment");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_btn_register:
                flowType = FlowType.NORMAL;
                showFragment(RegistrationFragment.newInstance(), RegistrationFragment.TAG);
                TrackingManager.getInstance().trackAction(Screen.LoginActivation, Action.Click, Label.ButtonRegister);
                break;
            case R.id.main_btn_login:
                flowType = FlowType.LOGIN;
                showFragment(LoginFragment.newInstance(false), "LoginFragment");
                TrackingManager.getInstance().trackAction(Screen.LoginActivation, Action.Click, Label.ButtonLogin);
                break;
            case R.id.main_btn_browse:
                gotoHomeActivity();
                TrackingManager.getInstance().trackAction(Screen.LoginActivation, Action.Click, Label.ButtonHomePage);
                break;
        }
    }

    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        // The fragment is replaced and pushed under the same tag. Back then returns to the
        // previous step or the welcome panel, and onAuthComplete finds RegistrationFragment by
        // this tag.
        transaction.replace(R.id.fragment_main, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Leaves the account flow for the home screen, reusing a home screen already below this one.
     */
    public void gotoHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        // Finishing after the start removes the account flow from the task, so back from home does
        // not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Weibo and QQ return their single sign-on result here.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A first social login is a new member, who is offered users to follow; others go home.
     */
    @Override
    public void onAuthComplete(Provider provider, boolean success, boolean isFirst) {
        if (!success) {
            CommonUtils.showToast(this, getString(R.string.alert_social_login_failed));
            // Only the registration fragment shows a loading state. If it has already been popped,
            // the toast alone reports the failure.
            Fragment registration = getSupportFragmentManager().findFragmentByTag(RegistrationFragment.TAG);
            if (registration != null) {
                ((RegistrationFragment) registration).hideLoading();
            }
        } else if (isFirst) {
            showFragment(FollowKolFragment.newInstance(), FollowKolFragment.TAG);
        } else {
            gotoHomeActivity();
        }
    }

    @Override
    public void onShareComplete(Provider provider, boolean success, String errMsg) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set again on each resume, so social results reach this activity after
        // another screen has taken the listener.
        SocialManager.getInstance().setListener(this);
        TrackingManager.getInstance().trackScreen(Screen.LoginActivation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.LoginActivation);
    }

    @Override
    protected void onDestroy() {
        // Kept until here: a Weibo or QQ result arrives before onResume, a WeChat one while paused.
        SocialManager.getInstance().removeListener();
        super.onDestroy();
    }
}
