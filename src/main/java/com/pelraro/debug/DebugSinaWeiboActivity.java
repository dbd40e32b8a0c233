/*
 * A debug screen that wires four buttons to Sina Weibo calls: authorize, renew the access token,
 * and two that only write a log line. onCreate sets up the SocialManager app config before any
 * button listener is attached. Every activity result is passed on to SinaWeiboManager so the SSO
 * flow started by auth() can report back. The inner AuthListener turns a finished authorization
 * bundle into mAccessToken and, when that session is valid, updateTokenView shows the token and
 * its expiry.
 */
package com.pelraro.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.sdk.social.SinaWeiboManager;
import com.pelraro.sdk.social.SocialManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class DebugSinaWeiboActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "DebugSinaWeiboActivity";
    private Context mContext;

    /**
     * Holds the token parsed in AuthListener.onComplete; updateTokenView dereferences it, so it
     * must be set before that method runs.
     */
    private Oauth2AccessToken mAccessToken;
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_sina_weibo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = getApplicationContext();

        // initial app signature/appkey config
        SocialManager.getInstance().initApp(mContext);

        Button btnAuth = (Button) findViewById(R.id.btn_auth);
        btnAuth.setOnClickListener(this);
        Button btnGetUserInfo = (Button) findViewById(R.id.btn_get_user_info);
        btnGetUserInfo.setOnClickListener(this);
        Button btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);
        Button btnRenewToken = (Button) findViewById(R.id.btn_renew_token);
        btnRenewToken.setOnClickListener(this);

        textView = (TextView) findViewById(R.id.text_view);
    }

    /**
     * Passes this activity to SinaWeiboManager, so the SSO result comes back through this
     * activity's onActivityResult.
     */
    public void auth() {
        SinaWeiboManager.getInstance().auth(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, then the manager gets the same three values for every request code,
        // leaving any filtering by code to it.
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        SinaWeiboManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; get-user-info and share only log, and unlisted ids
        // fall to default and do nothing.
        switch (v.getId()) {
            case R.id.btn_auth:
                Log.d(TAG, "Auth");
                auth();
                break;
            case R.id.btn_get_user_info:
                Log.d(TAG, "Get User Info");
                break;
            case R.id.btn_share:
                Log.d(TAG, "Share");
                break;
            case R.id.btn_renew_token:
                renewToken();
                break;
            default:
                break;
        }
    }

    private void renewToken() {
        // The anonymous APICallback overrides nothing, so success and failure follow APICallback's
        // own methods and this screen shows nothing for either.
        SinaWeiboManager.getInstance().renewAccessToken(new APIResponseTask(new APICallback() {}));
    }

    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Builds the token from the bundle the SDK hands to onComplete; the validity check
            // below picks which message is shown.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            if (mAccessToken.isSessionValid()) {
                updateTokenView(false);
                Toast.makeText(DebugSinaWeiboActivity.this,
                        "auth success", Toast.LENGTH_SHORT).show();
            } else {
                // On an invalid session the bundle may still carry a code; for a code of abc the
                // toast reads auth_failed, a newline, then Obtained the code: abc.
                String code = values.getString("code");
                String message = "auth_failed";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(DebugSinaWeiboActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(DebugSinaWeiboActivity.this,
                    "auth cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(DebugSinaWeiboActivity.this,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With hasExisted false, shows the token and its expiry as yyyy/MM/dd HH:mm:ss in 24-hour
     * form; getExpiresTime goes to Date, which takes milliseconds since the epoch.
     */
    private void updateTokenView(boolean hasExisted) {
        String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(
                new java.util.Date(mAccessToken.getExpiresTime()));
        if (hasExisted) {
            textView.setText("token_has_existed");
        } else {
            textView.setText(mAccessToken.getToken() + " / " + date);
        }
    }
}
