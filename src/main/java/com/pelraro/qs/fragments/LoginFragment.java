/*
 * Signs a user in with area code, mobile number and password, and routes the login screen's other
 * buttons. Back either finishes the activity or pops the back stack, depending on how login was
 * opened. Register and forgot password each replace this fragment in R.id.fragment_main and add a
 * back-stack entry. The area code starts as 86, then yields to the last saved login and to any
 * country picked in SelectCountryActivity. A successful sign-in saves the code and number and
 * hands over to MainActivity's home; every failure is shown as a toast.
 */
package com.pelraro.qs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.MainActivity;
import com.pelraro.qs.activity.SelectCountryActivity;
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
import com.pelraro.sdk.data.CountryData;
import com.pelraro.sdk.social.HeHaManager;

/**
 * Login with area code, mobile and password. The last number used is filled in again. A forgotten
 * password starts the SMS verification of the typed number in reset mode.
 */
public class LoginFragment extends BaseFragment {
    public static final String TAG = "LoginFragment";

    private EditText mobileEdit;
    private EditText passwordEdit;
    private Button countryNumBtn;
    /**
     * Stored without the plus sign, which is added only for display on the button.
     */
    private String areaCode = "86";
    /**
     * True when MainActivity was opened straight into login, so back leaves the activity.
     */
    private boolean isGotoLogin;
    private LoadingDialog loadingDialog;

    /**
     * The flag goes into the arguments, so it is restored with the fragment and read back in
     * onCreate.
     */
    public static LoginFragment newInstance(boolean isGotoLogin) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("isGotoLogin", isGotoLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isGotoLogin = getArguments().getBoolean("isGotoLogin");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.login_layout, container, false);

        View titleView = rootLayout.findViewById(R.id.login_title);
        titleView.findViewById(R.id.title_btn_back).setOnClickListener(this);
        Button registerBtn = (Button) titleView.findViewById(R.id.title_btn_right);
        registerBtn.setText(R.string.action_register);
        registerBtn.setOnClickListener(this);
        ((TextView) titleView.findViewById(R.id.title_text_title)).setText(R.string.title_login);

        View mobileInput = rootLayout.findViewById(R.id.login_mobile_input);
        countryNumBtn = (Button) mobileInput.findViewById(R.id.mobile_input_btn_country);
        mobileEdit = (EditText) mobileInput.findViewById(R.id.mobile_input_edit_phone);
        passwordEdit = (EditText) rootLayout.findViewById(R.id.login_edit_password);
        countryNumBtn.setOnClickListener(this);
        rootLayout.findViewById(R.id.login_btn_login).setOnClickListener(this);
        rootLayout.findViewById(R.id.login_btn_forget_password).setOnClickListener(this);

        String[] lastLogin = PreferencesUtils.loadLoginPreferences(mContext);
        // A saved area code must be present for both saved values to be used. With none, the
        // default 86 stays and the number box is left empty.
        if (!lastLogin[0].isEmpty()) {
            areaCode = lastLogin[0];
            mobileEdit.setText(lastLogin[1]);
        }
        countryNumBtn.setText("+" + areaCode);
        return rootLayout;
    }

    @Override
    public void onClick(View v) {
        // Each branch acts first and then records its button tap for tracking.
        switch (v.getId()) {
            case R.id.title_btn_back:
                // Opened straight into login, back closes the activity; otherwise it returns to
                // the previous fragment.
                if (isGotoLogin) {
                    getActivity().finish();
                } else {
                    fragmentManager.popBackStack();
                }
                TrackingManager.getInstance().trackAction(Screen.Login, Action.Click, Label.ButtonBack);
                break;
            case R.id.title_btn_right:
                // Registration hides its login shortcut in this flow, so the two never loop.
                ((MainActivity) getActivity()).flowType = MainActivity.FlowType.LOGIN;
                replaceWith(RegistrationFragment.newInstance(), RegistrationFragment.TAG);
                TrackingManager.getInstance().trackAction(Screen.Login, Action.Click, Label.ButtonRegister);
                break;
            case R.id.mobile_input_btn_country:
                // 101 is the request code onActivityResult checks for the picked country.
                startActivityForResult(new Intent(mContext, SelectCountryActivity.class), 101);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
                TrackingManager.getInstance().trackAction(Screen.Login, Action.Click, Label.ButtonCountryCode);
                break;
            case R.id.login_btn_login:
                login();
                TrackingManager.getInstance().trackAction(Screen.Login, Action.Click, Label.ButtonLogin);
                break;
            case R.id.login_btn_forget_password:
                forgetPassword();
                TrackingManager.getInstance().trackAction(Screen.Login, Action.Click, Label.ButtonForgetPassword);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this request with data changes the code. A cancelled picker keeps
        // the current code.
        if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
            CountryData countryData = data.getParcelableExtra("countryData");
            areaCode = countryData.getCode();
            countryNumBtn.setText("+" + areaCode);
        }
    }

    /**
     * Checks run in order: a numeric mobile, a non-empty password, then the network. The first
     * failure shows its toast and nothing is sent.
     */
    private void login() {
        final String mobile = mobileEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        if (!CommonUtils.isNum(mobile)) {
            CommonUtils.showToast(mContext, getString(R.string.alert_invalid_mobile_length));
        } else if (password.isEmpty()) {
            CommonUtils.showToast(mContext, getString(R.string.alert_password_empty));
        } else if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
        } else {
            showLoading();
            // The login is saved only after the server accepts it, so a failed attempt never
            // replaces the number filled in next time.
            HeHaManager.getInstance().getHeHaToken(areaCode, mobile, password, false, false, new APIResponseTask(new APICallback() {
                @Override
                public void onSuccess() {
                    hideLoading();
                    PreferencesUtils.saveLoginPreferences(mContext, areaCode, mobile);
                    ((MainActivity) getActivity()).gotoHomeActivity();
                }

                @Override
                public void onFail(APIException e) {
                    hideLoading();
                    CommonUtils.showToast(mContext, e.getLocalizedMessage());
                }
            }));
        }
    }

    /**
     * Sends a reset code to the typed number, then verifies it and sets a new password.
     */
    private void forgetPassword() {
        // Checks the number and the network the same way login does, but needs no password.
        final String mobile = mobileEdit.getText().toString();
        if (!CommonUtils.isNum(mobile)) {
            CommonUtils.showToast(mContext, getString(R.string.alert_invalid_mobile_length));
        } else if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
        } else {
            showLoading();
            HeHaManager.getInstance().verifyMobile(areaCode, mobile, true, new APIResponseTask(new APICallback() {
                @Override
                public void onSuccess() {
                    hideLoading();
                    // The code screen replaces login only after the SMS request succeeds. A failed
                    // send keeps the user here with the error toast.
                    replaceWith(CodeVerificationFragment.newInstance(areaCode, mobile, false, true), CodeVerificationFragment.TAG);
                }

                @Override
                public void onFail(APIException e) {
                    hideLoading();
                    CommonUtils.showToast(mContext, e.getLocalizedMessage());
                }
            }));
        }
    }

    /**
     * Every replace is added to the back stack, so back from registration or code verification
     * returns to login. The four animations cover enter and exit plus their reverse when the entry
     * is popped.
     */
    private void replaceWith(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        transaction.replace(R.id.fragment_main, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Also checks isShowing, so a dialog that is already closed is left alone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.Login);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.Login);
    }
}
