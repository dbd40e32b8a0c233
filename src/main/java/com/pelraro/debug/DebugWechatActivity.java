/*
 * A debug screen with three buttons for WeChat: authorize through WeChatManager, share, and renew
 * the access token from the refresh token with a callback that only logs its outcome. Activity
 * results are echoed to a toast and to standard output, and the pause and resume lifecycle steps
 * are logged.
 */
package com.pelraro.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.pelraro.qs.R;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.social.WeChatManager;

public class DebugWechatActivity extends Activity {

    private static final String TAG = "DebugWeChat";
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_wechat);
        // The activity itself serves as the context here, so WeChatManager.auth receives an
        // activity context.
        mContext = DebugWechatActivity.this;

        Button btnAuth = (Button) findViewById(R.id.btn_wechat_auth);
        btnAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auth();
            }
        });
        Button btnShare = (Button) findViewById(R.id.btn_wechat_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        Button btnGetToken = (Button) findViewById(R.id.btn_wechat_get_token);
        btnGetToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAccessToken();
            }
        });
    }

    protected void auth() {
        Log.d(TAG, "auth");
        // Logs first, then starts authorization with the activity context set in onCreate.
        WeChatManager.getInstance().auth(mContext);
    }

    private void share() {

    }

    private void getAccessToken() {
        Log.d(TAG, "getAccessToken by Refesh Token");
        // Both callbacks below only log a fixed line; neither changes the screen.
        WeChatManager.getInstance().renewAccessToken(new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "getAccessToken by Refesh Token onSuccess");
            }

            @Override
            public void onFail(APIException error) {
                Log.d(TAG, "getAccessToken by Refesh Token onFail");
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both outputs carry the same text; with request code 256 and RESULT_OK, whose value is
        // -1, it reads onActivityResult: requestCode = 256, resultCode = -1.
        CommonUtils.showToast(mContext,
                "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);

        System.out.println("onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Only request code 256 has a case, and it logs only when the result is RESULT_OK; every
        // other code or result does nothing further.
        switch (requestCode) {
            case 256:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "RESULT_OK");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");
    }
}
