/*
 * Shows the phone number a verification code was sent to, runs a resend countdown, lets the user
 * ask for a new SMS code or a voice call, and submits the typed code to the server. onCreate reads
 * the arguments, onCreateView wires the views and a Handler, and onActivityCreated starts a
 * TimeCounter whose tick and finish messages go through that Handler to update the tag text. When
 * the countdown ends, or a request fails, enableGetCodeButton shows either the retry buttons or a
 * tappable support-line message. The flags isNeedVoice, isEnableTimer, isTimerRunning and the
 * counter getCodeCount are shared across the lifecycle callbacks and the server callbacks, and
 * decide which of those states appears. A confirmed code leads to SetPasswordFragment.
 */
package com.pelraro.qs.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.MainActivity;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.sdk.core.APICallback;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.social.HeHaManager;

public class CodeVerificationFragment extends BaseFragment {
    public static final String TAG = "CodeVerification";

    /**
     * Read once when the class is initialized, so later changes to resendInterval are not seen
     * here; it is in seconds, because startCodeTimer multiplies it by 1000 and TimeCounter counts
     * it down one per tick.
     */
    private static final int AGAIN_TIME = AppGlobal.getInstance().resendInterval;
    /**
     * Message.what values that TimeCounter sends to the handler built in onCreateView.
     */
    private static final int COUNT_DOWN = 0;
    private static final int CODE_TIMER = 1;
    private static final int VOICE_TIMER = 2;
    /**
     * Compared with areaCode in enableGetCodeButton to pick which support message and phone number
     * to show.
     */
    public static final String CODE_CN = "86";
    public static final String CODE_TAIWAN = "886";
    public static final String CODE_HK = "852";

    /**
     * While true, onActivityCreated starts the countdown; set false after a verify result and in
     * onDestroyView, so a view rebuilt from the back stack skips the countdown once and the flag
     * is then reset to true.
     */
    private boolean isNeedVoice = true;
    /**
     * Cleared in onDestroyView and set again only by startCodeTimer; when it is false,
     * onCreateView shows the end-of-countdown state at once.
     */
    private boolean isEnableTimer = true;
    /**
     * Set by startCodeTimer and cleared by stopTimer or the CODE_TIMER message; while true, the
     * resend and voice buttons send no request.
     */
    private boolean isTimerRunning = false;
    /**
     * Starts at 1 and grows by one after each successful resend or voice call; for example 1 to 2
     * after the first resend still shows the buttons later (2 < 3), but after a second resend it
     * is 3 and the support contact is shown instead.
     */
    private int getCodeCount = 1 ;
    private Button againBtn;
    private Button voiceCallBtn;
    private String phoneString;
    private String areaCode;
    private EditText VerifyCodeEdit;
    private TimeCounter codeTimer;
    private TextView codeTagText;
    private LoadingDialog loadingDialog;
    private Handler handler;
    private String sendingString;
    private boolean isEdm;
    private boolean isForgetPassword = false;
    private Screen currentScreen = Screen.Verification;

    /**
     * The keys put here must match the ones onCreate reads; arguments in a Bundle are kept when
     * the framework recreates the fragment.
     */
    public static CodeVerificationFragment newInstance(String code, String phoneString, boolean isEdm, boolean isForgetPassword) {
        CodeVerificationFragment fragment = new CodeVerificationFragment();

        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("phoneString", phoneString);
        args.putBoolean("isEdm", isEdm);
        args.putBoolean("isForgetPassword", isForgetPassword);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate fragments; values come from
     * the arguments instead.
     */
    public CodeVerificationFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.areaCode = getArguments().getString("code");
            this.phoneString = getArguments().getString("phoneString");
            this.isEdm = getArguments().getBoolean("isEdm");
            this.isForgetPassword = getArguments().getBoolean("isForgetPassword");
        }

        // Every tracking call in this fragment uses currentScreen, so the forgot-password flow is
        // reported under its own screen.
        if (isForgetPassword) {
            this.currentScreen = Screen.ForgetPasswordVerification;
        }

        // Fetched once; the COUNT_DOWN handler appends the remaining seconds to it.
        sendingString = getActivity().getResources().getString(R.string.register_code_sending);
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(
                R.layout.registration_verification_layout, container, false);

        View titleView = rootLayout.findViewById(R.id.registration_verification_title);

        // 头部标题栏
        ImageButton backBtn = (ImageButton) titleView.findViewById(R.id.title_btn_back);
        Button loginBtn = (Button) titleView.findViewById(R.id.title_btn_right);
        TextView titleText = (TextView) titleView.findViewById(R.id.title_text_title);

        // 电话的文字，重获取验证的button
        TextView phoneView = (TextView) rootLayout.findViewById(R.id.registration_verification_phone_text);
        againBtn = (Button) rootLayout.findViewById(R.id.registration_verification_again_btn);
        VerifyCodeEdit = (EditText) rootLayout.findViewById(R.id.registration_verification_code_edit);
        // Tracks only when the field gains focus, not when it loses it.
        VerifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    TrackingManager.getInstance().trackAction(currentScreen, Action.OnFocus, Label.TextVerificationMessage);
                }
            }
        });

        codeTagText = (TextView) rootLayout.findViewById(R.id.registration_code_tag_text);

        Button confirmBtn = (Button) rootLayout
                .findViewById(R.id.registration_verification_confirm_btn);
        voiceCallBtn = (Button) rootLayout.findViewById(R.id.registration_voice_call);

        //进度条
        View flowView = rootLayout.findViewById(R.id.registration_verification_flow);

        // The forgot-password flow hides the registration step bar and gives the tag layout its
        // own margins; otherwise step 2 is marked as current with colour, image and bold text on
        // steps 1 and 2.
        if(isForgetPassword){
            flowView.setVisibility(View.GONE);
            setTagLayoutParams(rootLayout);
        }else {
            // 设置粗体和字体颜色
            TextView stepText1 = (TextView) flowView
                    .findViewById(R.id.registration_flow_step1);
            TextView stepText2 = (TextView) flowView
                    .findViewById(R.id.registration_flow_step2);
            ImageView stepImg = (ImageView) flowView
                    .findViewById(R.id.registration_flow_step2_img);

            stepText2.setTextColor(mContext.getResources().getColor(
                    R.color.title_background));
            stepImg.setImageResource(R.mipmap.register_flow_liang_2);

            TextPaint tp1 = stepText1.getPaint();
            TextPaint tp2 = stepText2.getPaint();
            tp1.setFakeBoldText(true);
            tp2.setFakeBoldText(true);
        }

        // The cast expects the host to be MainActivity; the login shortcut is hidden when the user
        // came from the login flow or is resetting a password.
        if (((MainActivity) getActivity()).flowType == MainActivity.FlowType.LOGIN || isForgetPassword) {
            loginBtn.setVisibility(View.INVISIBLE);
        } else {
            loginBtn.setOnClickListener(this);
        }
        titleText.setText(mContext.getResources().getString(
                R.string.register_subtitle_step2));
        backBtn.setOnClickListener(this);

        voiceCallBtn.setOnClickListener(this);

        againBtn.setOnClickListener(this);
        // After onDestroyView no countdown is running, so a rebuilt view goes straight to the
        // retry or contact state.
        if (!isEnableTimer) {
            enableGetCodeButton(false);
        }

        confirmBtn.setOnClickListener(this);

        // For example area code "86" and phone "12345678" give "+86 12345678".
        String tmpPhone = "+" + areaCode + " " + phoneString;
        phoneView.setText(tmpPhone);

        // Built in onCreateView on the main thread, so the CountDownTimer messages touch the views
        // on that thread; TimeCounter reads this field each time it sends, so it always reaches
        // the current handler.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                System.out.println("CodeVer handler = " + msg.what);
                switch (msg.what) {
                    case COUNT_DOWN:
                        // For example with a 60-second interval the first tick shows the sending
                        // text followed by "(59)".
                        String tmpText = sendingString + "(" + msg.arg1 + ")";
                        codeTagText.setText(tmpText);
                        break;
                    // The countdown has ended, so the retry buttons or contact text are shown and
                    // the buttons may send requests again.
                    case CODE_TIMER:
                        enableGetCodeButton(false);
                        Log.d(TAG, "  isTimerRunning false");
                        isTimerRunning = false;
                        break;
                }

                return true;
            }
        });

        Log.d(TAG, "onCreateView");
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");

        // Starts the countdown the first time the view is built; when isNeedVoice was cleared, the
        // countdown is skipped once and the flag is set back for next time.
        if (isNeedVoice) {
            startCodeTimer();
        } else {
            isNeedVoice = true;
        }
    }

    /**
     * Chooses between two end states: the retry and voice buttons while fewer than 3 requests have
     * been counted and isShowPhone is false, or otherwise a support message that dials on tap. For
     * example areaCode "852" picks the Hong Kong text and number, and any code other than the
     * three constants picks the "other" pair.
     */
    private void enableGetCodeButton(boolean isShowPhone) {
        if (getCodeCount < 3 && !isShowPhone) {
            codeTagText.setText(mContext.getResources().getString(
                    R.string.register_retry_get_code));
            againBtn.setVisibility(View.VISIBLE);
            voiceCallBtn.setVisibility(View.VISIBLE);
        } else {
            int resourceID;
            String phoneString = mContext.getResources().getString(
                    R.string.register_contact_services_cn_phone);
            if (areaCode.equals(CODE_CN)) {
                resourceID = R.string.register_contact_services_cn;
            } else if (areaCode.equals(CODE_HK)) {
                resourceID = R.string.register_contact_services_hk;
                phoneString = mContext.getResources().getString(
                        R.string.register_contact_services_hk_phone);
            } else if (areaCode.equals(CODE_TAIWAN)) {
                resourceID = R.string.register_contact_services_taiwan;
                phoneString = mContext.getResources().getString(
                        R.string.register_contact_services_taiwan_phone);
            } else {
                resourceID = R.string.register_contact_services_other;
                phoneString = mContext.getResources().getString(
                        R.string.register_contact_services_other_phone);
            }

            Log.d(TAG, "areaCode:" + areaCode);
            Log.d(TAG, "resource:" + mContext.getResources().getString(resourceID));
            codeTagText.setText(mContext.getResources().getString(resourceID));
            againBtn.setVisibility(View.GONE);
            voiceCallBtn.setVisibility(View.GONE);

            // A final copy is needed because the anonymous listener cannot capture the reassigned
            // local phoneString.
            final String phoneTempString = phoneString;
            codeTagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    takeAPhone(phoneTempString);
                }
            });
        }
    }

    /**
     * Asks before dialing; Cancel only closes the dialog, and Call starts ACTION_CALL, which
     * places the call directly and needs the CALL_PHONE permission.
     */
    private void takeAPhone(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(
                R.string.alert_title_phone_call));
        builder.setMessage(phone);
        builder.setNegativeButton(R.string.action_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        builder.setPositiveButton(R.string.action_call,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                });
        builder.show();
    }

    /**
     * Counts one successful request toward the limit of 3 and hides both buttons while the new
     * countdown runs.
     */
    private void unEnableGetCodeButton() {
        getCodeCount++;
        againBtn.setVisibility(View.GONE);
        voiceCallBtn.setVisibility(View.GONE);
    }


    /**
     * Every button registered in onCreateView routes here by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_back:
                fragmentManager.popBackStack();
                TrackingManager.getInstance().trackAction(currentScreen, Action.Click, Label.ButtonBack);
                break;
            case R.id.registration_verification_again_btn:
                Log.d(TAG, "  isTimerRunning：" + isTimerRunning);
                // Taps during a countdown are ignored so a second request is not sent before the
                // interval ends.
                if(!isTimerRunning) {
                    onRegister(areaCode, phoneString);
                    TrackingManager.getInstance().trackAction(currentScreen, Action.Click, Label.ButtonGetNewVerificationMessage);
                }
                break;
            case R.id.registration_voice_call:
                if(!isTimerRunning) {
                    TrackingManager.getInstance().trackAction(currentScreen, Action.Click, Label.ButtonAudio);
                    onVerifyCall(areaCode, phoneString);
                }
                break;
            case R.id.registration_verification_confirm_btn:
                confirmVerifyCode();
                TrackingManager.getInstance().trackAction(currentScreen, Action.Click, Label.ButtonConfirm);
                break;

            case R.id.title_btn_right:
                gotoLoginFragment();
                TrackingManager.getInstance().trackAction(currentScreen, Action.Click, Label.ButtonLogin);
                break;
        }
    }

    /**
     * Any existing timer is cancelled and cleared first, so only one TimeCounter ever posts
     * messages and the check below always creates a fresh one.
     */
    private void startCodeTimer() {
        isEnableTimer = true;
        isTimerRunning = true;

        if (codeTimer != null) {
            stopTimer();
        }

        if (codeTimer == null) {
            // For example a 60-second interval gives 60000 ms ticking every 1000 ms.
            codeTimer = new TimeCounter((AGAIN_TIME * 1000), 1000);
            codeTimer.start();
        }


    }

    /**
     * Clearing codeTimer lets startCodeTimer create a new one; when no timer exists only the flag
     * is reset.
     */
    private void stopTimer() {
        Log.d(TAG, "stopTimer");

        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }

        isTimerRunning = false;
    }


    /**
     * Debug layouts go straight to the next step without a server check; otherwise the code must
     * be non-empty and pass CommonUtils.isNum before it is sent.
     */
    private void confirmVerifyCode() {

        if (AppGlobal.isDebugLayout()) {
            gotoSetPasswordFragment();
        } else {
            String verifyCode = VerifyCodeEdit.getText().toString();
            if (!verifyCode.isEmpty() && CommonUtils.isNum(verifyCode)) {
                onVerifyCode(areaCode, phoneString, verifyCode);
            } else {
                CommonUtils.showToast(mContext, R.string.err_smscode_verify, Toast.LENGTH_SHORT);
            }
        }


    }

    /**
     * Stops at once with a toast when offline. Either result stops the countdown and clears
     * isNeedVoice, so returning here from the back stack skips it; a failure passes true, which
     * shows the support contact whatever getCodeCount is.
     */
    private void onVerifyCode(String areacode, String mobile, String code) {
        Log.d(TAG, "onVerifyCode");
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }
        showLoading();
        HeHaManager.getInstance().verifyCode(areacode, mobile, code, new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess() {
               hideLoading();
               isNeedVoice = false;
               stopTimer();
               enableGetCodeButton(false);
               gotoSetPasswordFragment();
            }

            @Override
            public void onFail(APIException e) {
                hideLoading();
                isNeedVoice = false;
                stopTimer();
                enableGetCodeButton(true);
                CommonUtils.showToast(mContext, e.getLocalizedMessage());
            }
        }));
    }

    /**
     * Passes the same arguments on; with addToBackStack, Back returns here and the view is rebuilt
     * after onDestroyView. The four animations are enter, exit, pop-enter and pop-exit.
     */
    private void gotoSetPasswordFragment() {
        SetPasswordFragment setpasswordFrag = SetPasswordFragment.newInstance(
                areaCode, phoneString, isEdm, isForgetPassword);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left,
                R.anim.slide_to_right);
        transaction.replace(R.id.fragment_main, setpasswordFrag,
                "SetPasswordFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Success restarts the countdown and counts one request toward the limit; failure only shows
     * the server's message and leaves the buttons as they were.
     */
    private void onVerifyCall(String areacode, String mobile) {
        Log.d(TAG, "onVerifyCall");
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }

        showLoading();
        HeHaManager.getInstance().voiceCall(areacode, mobile, isForgetPassword, new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                CommonUtils.showToast(mContext, mContext.getResources().getString(R.string.label_voice_call_after));
                startCodeTimer();
                unEnableGetCodeButton();
            }

            @Override
            public void onFail(APIException e) {
                hideLoading();
                Log.d(TAG, e.getLocalizedMessage());
                CommonUtils.showToast(mContext, e.getLocalizedMessage());
            }
        }));
	}

	/**
	 * Asks the server to send a new SMS code; success restarts the countdown and counts the
	 * request, failure shows the support contact and a fixed error toast.
	 */
	private void onRegister(String areacode, String mobile) {
        Log.d(TAG, "onRegister");
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnSubmit(mContext);
            return;
        }

        showLoading();
        HeHaManager.getInstance().verifyMobile(areacode, mobile, isForgetPassword, new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                startCodeTimer();
                unEnableGetCodeButton();
            }

            @Override
            public void onFail(APIException e) {
                hideLoading();
                Log.d(TAG, e.getLocalizedMessage());
                enableGetCodeButton(true);
                CommonUtils.showToast(mContext, R.string.err_smscode_get_fail, Toast.LENGTH_SHORT);
            }
        }));
	}

    /**
     * The dialog is created once and reused for each request.
     */
    private void showLoading() {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    /**
     * Checks isShowing so the server callbacks can call this whether or not the dialog is open.
     */
    private void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Ends the screen timing started in onResume; both use currentScreen.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");
        TrackingManager.getInstance().endTrackScreen(currentScreen);
    }

    @Override
    public void onDestroyView() {
        // Stopping here keeps the timer from posting to the handler after the views are gone; the
        // two flags below make a rebuilt view show the retry state and skip the countdown.
        stopTimer();

        Log.d(TAG, "onDestroyView");
        isNeedVoice = false;
        isEnableTimer = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        TrackingManager.getInstance().trackScreen(currentScreen);
    }

    /**
     * Shows its own count rather than millisUntilFinished: tempInt starts at AGAIN_TIME and drops
     * by one before each tick message, so 60 shows 59, 58 and so on, and onFinish sends
     * CODE_TIMER.
     */
    public class TimeCounter extends CountDownTimer {
        int tempInt = AGAIN_TIME;

        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Message msg = Message.obtain();
            msg.what = CODE_TIMER;
            handler.sendMessage(msg);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Message msg = Message.obtain();
            msg.what = COUNT_DOWN;
            tempInt--;
            msg.arg1 = tempInt;
            handler.sendMessage(msg);
        }
    }

    /**
     * Replaces the tag layout's parameters with full width, wrapped height and 15 dp, converted to
     * pixels, on the left, top and right margins.
     */
    private void setTagLayoutParams(View rootLayout) {
        LinearLayout tag_layout = (LinearLayout) rootLayout.findViewById(R.id.registration_verification_tag_layout);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int layoutMargin = CommonUtils.dip2px(mContext, 15);

        params.setMargins(layoutMargin, layoutMargin, layoutMargin, 0);

        tag_layout.setLayoutParams(params);
    }

    /**
     * Opens the login screen with the same slide animations and puts this fragment on the back
     * stack so Back returns here.
     */
    private void gotoLoginFragment() {
        LoginFragment loginFragment = LoginFragment.newInstance(false);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_from_right,
                R.anim.slide_to_left, R.anim.slide_from_left,
                R.anim.slide_to_right);
        transaction.replace(R.id.fragment_main, loginFragment,
                "LoginFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
