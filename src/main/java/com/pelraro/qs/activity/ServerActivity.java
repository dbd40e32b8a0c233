/*
 * Shows the app version plus the API and login base addresses for the selected backend, and can
 * switch that backend. The chosen Server value lives in the server field: radio clicks and
 * loadPreferences set it, and updateTextInfo turns it into the text shown. Saving runs in a fixed
 * order: it deregisters the push token, persists the choice, then kills the process and schedules
 * LaunchActivity so the app starts again on the new backend. onCreate hides the save button and
 * all three radio buttons and fixes server to Production, so the screen as laid out here only
 * displays the production settings.
 */
package com.pelraro.qs.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.pelraro.qs.R;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.utils.PreferencesUtils;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.core.APIManager;
import com.pelraro.sdk.core.Server;
import com.pelraro.sdk.social.SocialManager;

public class ServerActivity extends Activity {

    private EditText textInfo;

    /**
     * Backend whose addresses are displayed and which savePreferences persists; onCreate
     * overwrites this initial Development value with Production.
     */
    private Server server = Server.Development;
    private Context mContext;

    /**
     * Life Cycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        mContext = this;
        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // restartApp has to come last because it ends the process with System.exit, so
                // nothing placed after it in this handler would run.
                deRegisterPush();
                savePreferences();
                restartApp();
            }
        });
        textInfo = (EditText) findViewById(R.id.text_info);
        // With the button gone, the deregister, save and restart path can't be reached from this
        // screen's views.
        btnSave.setVisibility(View.GONE);

        RadioButton r1 = (RadioButton) findViewById(R.id.rb_dev);
        RadioButton r2 = (RadioButton) findViewById(R.id.rb_uat);
        RadioButton r3 = (RadioButton) findViewById(R.id.rb_pro);

        r1.setVisibility(View.GONE);
        r2.setVisibility(View.GONE);
        r3.setVisibility(View.GONE);

        // The stored preference is not read here; loadPreferences is the method that restores it
        // and checks the matching radio button.
        server = Server.Production;

        updateTextInfo();
    }

    /**
     * Fetch data from SharedPreference
     */
    private void loadPreferences() {
        // Reads the persisted backend, checks the radio button that matches it and refreshes the
        // text so the view agrees with the field.
        server = PreferencesUtils.loadServerPreferences(mContext);
        switch (server) {
            case Development:
                RadioButton rbDev = (RadioButton) findViewById(R.id.rb_dev);
                rbDev.setChecked(true);
                break;
            case UAT:
                RadioButton rbUTA = (RadioButton) findViewById(R.id.rb_uat);
                rbUTA.setChecked(true);
                break;
            case Staging:
                RadioButton rbStaging = (RadioButton) findViewById(R.id.rb_dev);
                rbStaging.setChecked(true);
                break;
            case Production:
                RadioButton rbPro = (RadioButton) findViewById(R.id.rb_pro);
                rbPro.setChecked(true);
                break;
            default:
                break;
        }
        updateTextInfo();
    }

    private void deRegisterPush() {
        // Clears the stored push-upload flag before asking the server to drop the saved push id;
        // both callbacks are empty, so the request's success or failure has no effect here.
        PreferencesUtils.saveIsUploadPush(mContext, false);
        APIManager.getInstance().deRegisterPushToken(PreferencesUtils.loadPushId(mContext),
                new APIResponseTask(new APICallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(APIException apiException) {
                    }
                }));
    }

    /**
     * Save to the SharedPreference
     */
    private void savePreferences() {
        PreferencesUtils.saveServerPreferences(mContext, server);
    }

    /**
     * Has the public void (View) shape Android needs for a click handler named in a layout's
     * onClick attribute; the field changes only when the clicked button ends up checked.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.rb_dev:
                if (checked)
                    server = Server.Development;
                break;
            case R.id.rb_uat:
                if (checked)
                    server = Server.UAT;
                break;
            case R.id.rb_pro:
                if (checked)
                    server = Server.Production;
                break;
            default:
                break;
        }
        updateTextInfo();
    }

    /**
     * Update the text result
     */
    private void updateTextInfo() {
        // Both addresses stay empty if server matches no case; Development and Staging show the
        // same pair.
        String apiServer = "";
        String oauthServer = "";
        switch (server) {
            case Development:
                apiServer = "https://staging-api.service.example/";
                oauthServer = "https://staging-login.service.example/";
                break;
            case UAT:
                apiServer = "https://uat-api.service.example/";
                oauthServer = "https://uat-login.service.example/";
                break;
            case Staging:
                apiServer = "https://staging-api.service.example/";
                oauthServer = "https://staging-login.service.example/";
                break;
            case Production:
                apiServer = "https://api.service.example/";
                oauthServer = "https://login.service.example/";
                break;
            default:
                break;
        }
        String versionBranchCommit = "1.1.1.2070";
        textInfo.setText(String.format("%s\n\napiServer = %s\n\noauthServer = %s", versionBranchCommit, apiServer, oauthServer));
    }


    /**
     * Restart App
     */
    private void restartApp() {
        // Clears social login state, then arms a one-shot RTC alarm 100 ms ahead that fires a
        // PendingIntent for LaunchActivity; FLAG_CANCEL_CURRENT first cancels any earlier
        // PendingIntent with the same request code. moveTaskToBack hides the task and System.exit
        // kills the process, so the launch that follows starts in a fresh process.
        SocialManager.getInstance().clearAllStatus();
        Intent mStartActivity = new Intent(mContext, LaunchActivity.class);
        int mPendingIntentId = 81777778;
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        moveTaskToBack(true);
        System.exit(0);
    }

    /**
     * TrackingManager
     */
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
