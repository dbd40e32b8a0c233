/*
 * A debug screen for QQ login through the TencentQQManager singleton. onCreate registers this
 * activity with the manager before wiring any button, so login and logout always follow
 * registration. Login and logout pass the activity itself. onActivityResult forwards every result
 * to the manager before the default handling, which is how a result delivered to this activity
 * reaches the manager.
 */
package com.pelraro.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelraro.qs.R;
import com.pelraro.sdk.social.TencentQQManager;

public class DebugQQActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug_qq);

        // Runs before the listeners are set, so no button handler can reach the manager ahead of
        // registration.
        register();

        Button btnLogin = (Button) findViewById(R.id.btn_qq_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        Button btnLogout = (Button) findViewById(R.id.btn_qq_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        Button btnGetUserInfo = (Button) findViewById(R.id.btn_qq_get_user_info);
        btnGetUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserInfo();
            }
        });

        Button btnShare = (Button) findViewById(R.id.btn_qq_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void register() {
        TencentQQManager.getInstance().register(this);
    }

    private void login() {
        // The activity is passed so results started from it come back through onActivityResult
        // below.
        TencentQQManager.getInstance().auth(this);
    }

    private void logout() {
        TencentQQManager.getInstance().logout(this);
    }

    private void getUserInfo() {

    }

    private void share() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded without filtering by requestCode, and before super so the
        // manager sees it first.
        TencentQQManager.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
