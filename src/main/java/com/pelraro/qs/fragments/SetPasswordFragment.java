/*
 * newInstance stores the area code, the number, the EDM flag and the reset flag as arguments, and
 * onCreate reads them back and picks the tracking screen. onCreateView hides the registration step
 * indicator for a reset. The confirm button runs setPassword, which checks for a non-empty
 * password and a network connection, then shows a loading dialog. It calls resetPassword or
 * getHeHaToken with one callback that hides the dialog, saves the login number on success and then
 * navigates. onResume and onPause start and end tracking of the same screen.
 */
package com.pelraro.qs.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.MainActivity;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.sdk.core.APICallback;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.social.HeHaManager;

/**
 * Step 3 of registration, or the last step of a password reset: the verified number gets its
 * password and the user is signed in. A new member then sees users to follow; a reset goes home.
 */
public class SetPasswordFragment extends BaseFragment {
    public static final String TAG = "SetPasswordFragment";

    private String areaCode;
    private String phoneString;
    private boolean isEdm;
    private boolean isForgetPassword;
    private EditText passwordEdit;
    private LoadingDialog loadingDialog;
    /**
     * Defaults to the registration screen; onCreate switches it for a reset, and every tracking
     * call in this class reports against it.
     */
    private Screen currentScreen = Screen.PasswordSetting;

    /**
     * The bundle keys written here must match the ones onCreate reads.
     */
    public static SetPasswordFragment newInstance(String areaCode, String phone, boolean isEdm, boolean isForgetPassword) {
        SetPasswordFragment fragment = new SetPasswordFragment();
        Bundle args = new Bundle();
        args.putString("code", areaCode);
        args.putString("phoneString", phone);
        args.putBoolean("isEdm", isEdm);
        args.putBoolean("isForgetPassword", isForgetPassword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep null and false, which selects the registration path
        // with no number.
        if (getArguments() != null) {
            areaCode = getArguments().getString("code");
            phoneString = getArguments().getString("phoneString");
            isEdm = getArguments().getBoolean("isEdm");
            isForgetPassword = getArguments().getBoolean("isForgetPassword");
        }
        if (isForgetPassword) {
            currentScreen = Screen.ForgetPasswordResetPassword;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.set_password_layout, container, false);

        View titleView = rootLayout.findViewById(R.id.set_password_title);
        titleView.findViewById(R.id.title_btn_back).setOnClickListener(this);
        // INVISIBLE keeps the button's layout space while hiding it.
        titleView.findViewById(R.id.title_btn_right).setVisibility(View.INVISIBLE);
        ((TextView) titleView.findViewById(R.id.title_text_title)).setText(R.string.register_subtitle_step3);

        View flowView = rootLayout.findViewById(R.id.set_password_flow);
        if (isForgetPassword) {
            flowView.setVisibility(View.GONE);
        } else {
            TextView stepText3 = (TextView) flowView.findViewById(R.id.registration_flow_step3);
            // Marks step 3 as current in the registration flow by recolouring its label and
            // drawing it in fake bold.
            stepText3.setTextColor(mContext.getResources().getColor(R.color.title_background));
            stepText3.getPaint().setFakeBoldText(true);
        }

        passwordEdit = (EditText) rootLayout.findViewById(R.id.set_password_edit);
        rootLayout.findViewById(R.id.set_password_confirm_btn).setOnClickListener(this);
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_back:
                fragmentManager.popBackStack();
                TrackingManager.getInstance().trackAction(currentScreen, Action.Click, Label.ButtonBack);
                break;
            case R.id.set_password_confirm_btn:
                // The click is tracked even when setPassword returns early on an empty password or
                // no network.
                setPassword();
                TrackingManager.getInstance().trackAction(currentScreen, Action.Click,
                        isForgetPassword ? Label.ButtonConfirm : Label.ButtonCompleteRegistration);
                break;
        }
    }

    private void setPassword() {
        String password = passwordEdit.getText().toString();
        // Only an empty string is rejected; a password made of spaces passes on to the server.
        if (password.isEmpty()) {
            CommonUtils.showToast(mContext, getString(R.string.alert_password_empty));
            return;
        }
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }
        // Both callbacks hide this dialog, so it stays up until the request succeeds or fails.
        showLoading();
        APIResponseTask task = new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                // Only the area code and the number are stored; the password itself is not saved
                // here.
                PreferencesUtils.saveLoginPreferences(mContext, areaCode, phoneString);
                if (isForgetPassword) {
                    ((MainActivity) getActivity()).gotoHomeActivity();
                } else {
                    gotoFollowKolFragment();
                }
            }

            @Override
            public void onFail(APIException e) {
                hideLoading();
                CommonUtils.showToast(mContext, e.getLocalizedMessage());
            }
        });
        // A reset goes to the password reset call, while registration sets the password and signs
        // in through getHeHaToken.
        if (isForgetPassword) {
            HeHaManager.getInstance().resetPassword(areaCode, phoneString, password, task);
        } else {
            HeHaManager.getInstance().getHeHaToken(areaCode, phoneString, password, isEdm, true, task);
        }
    }

    /**
     * Replaces this fragment and adds the change to the back stack, so Back returns here; the four
     * animations are enter, exit, pop enter and pop exit.
     */
    private void gotoFollowKolFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        transaction.replace(R.id.fragment_main, FollowKolFragment.newInstance(), FollowKolFragment.TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showLoading() {
        // Created lazily once and reused for later submissions.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // The checks make hiding harmless when the dialog was never created or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(currentScreen);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the screen tracking started in onResume, so each visible period is recorded once.
        TrackingManager.getInstance().endTrackScreen(currentScreen);
    }
}
