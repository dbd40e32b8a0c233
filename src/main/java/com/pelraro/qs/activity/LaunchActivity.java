package com.pelraro.qs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelraro.qs.R;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.UserManager;
import com.pelraro.sdk.core.APIException;

/**
 * Launcher screen. It loads the general and UI configuration and the ad types, then opens the home
 * screen for a signed-in user and MainActivity otherwise, once all three have answered; a failed
 * request does not hold the app back.
 */
public class LaunchActivity extends Activity {

    private int pendingRequests = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        APIManager.getInstance().getGeneralConfiguration(this, new APIResponseTask(new Done()));
        APIManager.getInstance().getUIConfiguration(this, new APIResponseTask(new Done()));
        APIManager.getInstance().getAdTypes(this, new APIResponseTask(new Done()));
    }

    private class Done extends APICallback {
        @Override
        public void onSuccess() {
            onRequestDone();
        }

        @Override
        public void onFail(APIException e) {
            onRequestDone();
        }
    }

    private void onRequestDone() {
        if (--pendingRequests > 0 || isFinishing()) {
            return;
        }
        Class<?> next = UserManager.getInstance().isLogged() ? HomeActivity.class : MainActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
