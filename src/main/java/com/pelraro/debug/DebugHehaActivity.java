/*
 * A debug screen for HeHa account flows: each of nine buttons is dispatched by view id in onClick
 * to a private method that calls the HeHaManager or APIManager singleton. The HeHaManager calls
 * are given the fixed code and mobile fields, and onLogin also uses the password field. One
 * EditText is read as the verification code by onVerifyCode and as the new password by
 * onSetPassword and onResetPassword, so its contents must fit the button pressed. The HeHaManager
 * callbacks log, print the stack trace on failure and show a toast with either "onSuccess" or the
 * exception's localized message. onGetUserInfo fires three independent requests whose callbacks
 * only log.
 */
package com.pelraro.debug;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelraro.qs.R;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.social.HeHaManager;

/**
 * The activity itself is the single click listener for all buttons, so adding a button means
 * registering it in onCreate and adding its id to the onClick switch.
 */
public class DebugHehaActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DebugHehaActivity";

    /**
     * Fixed values sent with requests here: code and mobile go to every HeHaManager call, while
     * the password field is read only by onLogin.
     */
    String code = "86";
    String mobile = "13000000000";
    String password = "YOUR_PASSWORD";
    /**
     * Shared input box; its text is read at click time, not when it changes.
     */
    EditText txtInput;

    /**
     * The application context is used for toasts, so callbacks that arrive after the activity is
     * gone do not show toasts through a destroyed activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug_heha);

        this.context = this.getApplicationContext();

        Button btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        Button btnVerifyCode = (Button) findViewById(R.id.btn_verify_code);
        btnVerifyCode.setOnClickListener(this);

        Button btnVerifyCall = (Button) findViewById(R.id.btn_verify_call);
        btnVerifyCall.setOnClickListener(this);

        Button btnGetUserInfo = (Button) findViewById(R.id.btn_get_user_info);
        btnGetUserInfo.setOnClickListener(this);

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        Button btnLogout = (Button) findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);

        Button btnSetPassword = (Button) findViewById(R.id.btn_set_password);
        btnSetPassword.setOnClickListener(this);

        Button btnRefreshToken = (Button) findViewById(R.id.btn_refresh_token);
        btnRefreshToken.setOnClickListener(this);

        Button btnResetPassword = (Button) findViewById(R.id.btn_reset_password);
        btnResetPassword.setOnClickListener(this);

        // Assigned in onCreate before any click can arrive, which the handlers that read txtInput
        // rely on.
        txtInput = (EditText) findViewById(R.id.txt_input_password);
    }

    @Override
    public void onClick(View v) {
        // Switching on R.id values requires them to be compile-time constants; ids not listed fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.btn_register:
                onRegister();
                break;

            case R.id.btn_verify_code:
                onVerifyCode();
                break;

            case R.id.btn_verify_call:
                onVerifyCall();
                break;

            case R.id.btn_set_password:
                onSetPassword();
                break;

            case R.id.btn_login:
                onLogin();
                break;

            case R.id.btn_get_user_info:
                onGetUserInfo();
                break;

            case R.id.btn_logout:
                onLogout();
                break;

            case R.id.btn_refresh_token:
                onRefreshToken();
                break;

            case R.id.btn_reset_password:
                onResetPassword();
                break;
        }
    }

    private void onRegister() {
        // The false flag is fixed for this call; no field or input changes it.
        HeHaManager.getInstance().verifyMobile(code, mobile, false, new APIResponseTask<>(new APICallback<Void>() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess onRegister");
                CommonUtils.showToast(context, "onSuccess");
            }

            @Override
            public void onFail(APIException e) {
                // Failure is reported three ways: a log line, the stack trace and a toast of the
                // localized message.
                Log.d(TAG, "onFail onRegister");
                e.printStackTrace();
                CommonUtils.showToast(context, e.getLocalizedMessage());
            }
        }));
    }

    private void onVerifyCode() {
        // The text is passed exactly as typed, including an empty string when nothing was entered,
        // and is also written to the debug log.
        String verifyCode = txtInput.getText().toString();
        Log.d(TAG, verifyCode);
        HeHaManager.getInstance().verifyCode(code, mobile, verifyCode, new APIResponseTask<>(new APICallback<Void>() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess onVerifyCode");
                CommonUtils.showToast(context, "onSuccess");
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail onVerifyCode");
                e.printStackTrace();
                CommonUtils.showToast(context, e.getLocalizedMessage());
            }
        }));
    }

    private void onVerifyCall() {
        // Uses the same code and mobile as onRegister, with the flag again fixed to false.
        HeHaManager.getInstance().voiceCall(code, mobile, false, new APIResponseTask<>(new APICallback<Void>() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess onVerifyCall");
                CommonUtils.showToast(context, "onSuccess");
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail onVerifyCall");
                e.printStackTrace();
                CommonUtils.showToast(context, e.getLocalizedMessage());
            }
        }));
    }

    private void onLogin() {
        // Logs in with the password field, not the input box; typing a new password and pressing
        // set password does not change what is sent here.
        HeHaManager.getInstance().getHeHaToken(code, mobile, password, true, false, new APIResponseTask<>(new APICallback<Void>() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess onLogin");
                CommonUtils.showToast(context, "onSuccess");
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail onLogin");
                e.printStackTrace();
                CommonUtils.showToast(context, e.getLocalizedMessage());
            }
        }));
    }

    private void onLogout() {
        // Takes no account values; only the callback is passed.
        HeHaManager.getInstance().logout(new APIResponseTask<>(new APICallback<Void>() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess onLogout");
                CommonUtils.showToast(context, "onSuccess");
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail onLogout");
                e.printStackTrace();
                CommonUtils.showToast(context, e.getLocalizedMessage());
            }
        }));
    }

    private void onSetPassword() {
        // This local variable shadows the password field, so the field keeps its original value
        // and onLogin is unaffected.
        String password = txtInput.getText().toString();
        HeHaManager.getInstance().resetPassword(code, mobile, password, new APIResponseTask<>(new APICallback<Void>() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess onSetPassword");
                CommonUtils.showToast(context, "onSuccess");
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail onSetPassword");
                e.printStackTrace();
                CommonUtils.showToast(context, e.getLocalizedMessage());
            }
        }));
    }

    private void onResetPassword() {
        // Makes the same resetPassword call as onSetPassword with the same arguments; only the log
        // text differs.
        String password = txtInput.getText().toString();
        HeHaManager.getInstance().resetPassword(code, mobile, password, new APIResponseTask<>(new APICallback<Void>() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess onResetPassword");
                CommonUtils.showToast(context, "onSuccess");
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail onResetPassword");
                e.printStackTrace();
                CommonUtils.showToast(context, e.getLocalizedMessage());
            }
        }));
    }

    private void onRefreshToken() {
        // Takes no account values; success or failure is shown by toast like the other HeHa calls.
        HeHaManager.getInstance().renewAccessToken(new APIResponseTask<>(new APICallback<Void>() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess onRefreshToken");
                CommonUtils.showToast(context, "onSuccess");
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail onRefreshToken");
                e.printStackTrace();
                CommonUtils.showToast(context, e.getLocalizedMessage());
            }
        }));
    }

    private void onGetUserInfo() {
        // The three requests are started back to back without waiting, so their callbacks may log
        // in any order; each reads the user id from UserManager again.
        APIManager.getInstance().getUserProfile(UserManager.getInstance().getUserId(), new APIResponseTask<>(new APICallback<UserData>() {

            @Override
            public void onSuccess(UserData data) {
                Log.d(TAG, "onSuccess onGetUserInfo");
                Log.d(TAG, data.toString());
            }

            // Unlike the HeHa callbacks, failures here only log a fixed message, with no toast or
            // exception detail.
            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail onGetUserInfo");
            }
        }));

        // The 0 and -1 arguments are fixed for this debug call.
        APIManager.getInstance().getMyFansUser(UserManager.getInstance().getUserId(), 0, -1, new APIResponseTask<>(new APICallback<LikeList>() {

            @Override
            public void onSuccess(LikeList result) {
                Log.d(TAG, "onSuccess getMyFansUser");
                Log.d(TAG, result.toString());
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail getMyFansUser");
            }
        }));

        // Like the two calls above, results are only logged.
        APIManager.getInstance().getMyFollowUser(UserManager.getInstance().getUserId(), new APIResponseTask<>(new APICallback<LikeList>() {

            @Override
            public void onSuccess(LikeList result) {
                Log.d(TAG, "onSuccess getMyFollowUser");
                Log.d(TAG, result.toString());
            }

            @Override
            public void onFail(APIException e) {
                Log.d(TAG, "onFail getMyFollowUser");
            }
        }));
    }

}
