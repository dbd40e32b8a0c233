/*
 * Collects a mobile number and country code for sign-up, checks them, asks the server to verify
 * the number, and on success moves to the code-verification screen. Every click goes through
 * onClick, which sends it to registration, the terms web page, the login screen, the country
 * picker, or a social-provider auth call. The picked country comes back in onActivityResult under
 * request code 101 and updates areaCode and countryData, which registration then reads. One lazily
 * built LoadingDialog is shared: showLoading opens it before network work, and hideLoading closes
 * it from callbacks and from onResume. Screen tracking starts in onResume and ends in onPause.
 */
package com.pelraro.qs.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.MainActivity;
import com.pelraro.qs.activity.SelectCountryActivity;
import com.pelraro.qs.activity.WebViewActivity;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.core.SettingsManager;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.utils.PhoneUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.sdk.core.APICallback;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.core.CountryManager;
import com.pelraro.sdk.data.CountryData;
import com.pelraro.sdk.social.HeHaManager;
import com.pelraro.sdk.social.SocialManager;
import com.pelraro.sdk.social.core.Provider;

import java.util.List;

public class RegistrationFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
	public static final String TAG = "RegistrationFragment";
	private EditText mobileEdit;
	private Button countryNumBtn;
	private CheckBox newsCheck;
	private CheckBox acceptCheck;
	/**
	 * Default dialling code; setAreaCode uses it to find the country shown on the button, and
	 * registration picks the phone-number rule from it.
	 */
	private String areaCode = "86";
	/**
	 * Country shown on countryNumBtn; it stays null until setAreaCode finds a match or the picker
	 * returns one, and getCountryName reads it without a null check.
	 */
	private CountryData countryData;
	/**
	 * Follows the newsletter checkbox from onCheckedChanged and is handed to
	 * CodeVerificationFragment; it starts true until the box first changes.
	 */
	private boolean isEdm = true;
	/**
	 * Created on the first showLoading and reused for every later request.
	 */
	private LoadingDialog loadingDialog;

	public static RegistrationFragment newInstance() {
		RegistrationFragment fragment = new RegistrationFragment();
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_back:
				// After popping back, flowType is reset to NORMAL, so the next onCreateView shows
				// the login button again instead of hiding it.
				fragmentManager.popBackStack();
				((MainActivity)getActivity()).flowType = MainActivity.FlowType.NORMAL;
				TrackingManager.getInstance().trackAction(Screen.Registration, Action.Click, Label.ButtonBack);
				break;
			case R.id.registration_btn_register:
				// registration shows its own error toasts; the click is tracked whether or not it
				// passes validation.
				registration();
		        TrackingManager.getInstance().trackAction(Screen.Registration, Action.Click, Label.ButtonRegister);
				break;
			case R.id.registration_btn_terms:
				gotoTerms();
				break;
			case R.id.title_btn_right:
				gotoLoginFragment();
		        TrackingManager.getInstance().trackAction(Screen.Registration, Action.Click, Label.ButtonLogin);
				break;
			case R.id.mobile_input_btn_country:
		        TrackingManager.getInstance().trackAction(Screen.Registration, Action.Click, Label.ButtonCountryCode);
				gotoSelectCountryActivity();
				break;
			case R.id.other_account_btn_wb:
		        TrackingManager.getInstance().trackAction(Screen.Registration, Action.Click, Label.ButtonWeiboLogIn);
		        // Social auth needs a network connection; offline, only a toast is shown and no
		        // dialog opens.
		        if (NetworkUtils.isConnected(mContext)) {
		            // Closed by onResume once an auth screen returns, or by MainActivity on a failure.
		            showLoading();
		            SocialManager.getInstance().auth(Provider.Weibo);
		        } else {
		            CommonUtils.showToastNoNetworkOnSubmit(mContext);
		        }
				break;
			case R.id.other_account_btn_wx:
		        TrackingManager.getInstance().trackAction(Screen.Registration, Action.Click, Label.ButtonWechatLogIn);
		        if (NetworkUtils.isConnected(mContext)) {
		            showLoading();
		            SocialManager.getInstance().auth(Provider.WeChat);
		        } else {
		            CommonUtils.showToastNoNetworkOnSubmit(mContext);
		        }
				break;
			case R.id.other_account_btn_qq:
		        TrackingManager.getInstance().trackAction(Screen.Registration, Action.Click, Label.ButtonQQ);
		        if (NetworkUtils.isConnected(mContext)) {
		            showLoading();
		            SocialManager.getInstance().auth(Provider.QQ);
		        } else {
		            CommonUtils.showToastNoNetworkOnSubmit(mContext);
		        }
				break;
			default:
				break;
		}
	}

    @Override
    public void onPause() {
	    super.onPause();
		Log.d(TAG, "onPause");
		TrackingManager.getInstance().endTrackScreen(Screen.Registration);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Does nothing when no dialog was ever created or it is already gone, so it can run on
        // every resume.
        hideLoading();

		Log.d(TAG, "onResume");
		TrackingManager.getInstance().trackScreen(Screen.Registration);
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.registration_check_news:
				// Only unticking gives a warning, as a long toast; ticking back is silent, and
				// isEdm follows the box in both cases.
				if (!isChecked) {
					CommonUtils.showToast(mContext, R.string.alert_no_tick_no_news_recevice, Toast.LENGTH_LONG);
				}
				isEdm = isChecked;
				TrackingManager.getInstance().trackAction(Screen.Registration, Action.Click, Label.CheckBoxSubscription);
				break;
			case R.id.registration_check_accept:
		        // Acceptance is not copied into a field; registration reads acceptCheck directly
		        // when the button is pressed.
		        TrackingManager.getInstance().trackAction(Screen.Registration, Action.Click, Label.CheckBoxAgreement);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootLayout = inflater.inflate(R.layout.registration_layout, container, false);

		// The title bar, flow indicator, mobile input and social buttons are separate sub-layouts,
		// so each child view is looked up through its container.
		View titleView = rootLayout.findViewById(R.id.registration_title);
		ImageButton btn_back = (ImageButton) titleView.findViewById(R.id.title_btn_back);
		Button loginBtn = (Button) titleView.findViewById(R.id.title_btn_right);

		View flowView = rootLayout.findViewById(R.id.registration_flow);
		TextView stepText1 = (TextView) flowView.findViewById(R.id.registration_flow_step1);

		View mobileInput = rootLayout.findViewById(R.id.registration_mobile_input);
		countryNumBtn = (Button) mobileInput.findViewById(R.id.mobile_input_btn_country);
		mobileEdit = (EditText) mobileInput.findViewById(R.id.mobile_input_edit_phone);
		mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					TrackingManager.getInstance().trackAction(Screen.Registration, Action.OnFocus, Label.TextMobileNo);
				}
			}
		});
		Button btn_register = (Button) rootLayout.findViewById(R.id.registration_btn_register);

		newsCheck = (CheckBox) rootLayout.findViewById(R.id.registration_check_news);
		acceptCheck = (CheckBox) rootLayout.findViewById(R.id.registration_check_accept);
		Button btn_terms = (Button) rootLayout.findViewById(R.id.registration_btn_terms);

		View otherAccountView = rootLayout.findViewById(R.id.registration_other_account);
		ImageButton wbBtn = (ImageButton) otherAccountView.findViewById(R.id.other_account_btn_wb);
		ImageButton wxBtn = (ImageButton) otherAccountView.findViewById(R.id.other_account_btn_wx);
		ImageButton qqBtn = (ImageButton) otherAccountView.findViewById(R.id.other_account_btn_qq);
		// Marks step one of the flow indicator as current with the title colour and fake-bold
		// paint.
		stepText1.setTextColor(mContext.getResources().getColor(R.color.title_background));
		TextPaint tp = stepText1.getPaint();
		tp.setFakeBoldText(true);

		btn_back.setOnClickListener(this);
		// In the LOGIN flow the login button gets no listener and is made INVISIBLE, which keeps
		// its space in the title bar.
		if (((MainActivity)getActivity()).flowType != MainActivity.FlowType.LOGIN) {
			loginBtn.setOnClickListener(this);
		} else {
			loginBtn.setVisibility(View.INVISIBLE);
		}
		countryNumBtn.setOnClickListener(this);
		// Must come after countryNumBtn is bound, because it writes the button's label.
		setAreaCode();
		btn_register.setOnClickListener(this);
		btn_terms.setOnClickListener(this);
		newsCheck.setOnCheckedChangeListener(this);
		acceptCheck.setOnCheckedChangeListener(this);
		wbBtn.setOnClickListener(this);
		wxBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);
		return rootLayout;
	}

	private void registration() {
		// In debug-layout mode, validation and the server call are skipped and verification opens
		// with a fixed number and code "86".
		if (AppGlobal.isDebugLayout()) {
			gotoCodeVerification("12345678901", "86");
		}else {
			String mobile = mobileEdit.getText().toString();
			// An empty string means every check passed. The terms check comes first, so while
			// terms are unaccepted the number is never validated.
			String err_String = "";
			if (!acceptCheck.isChecked()) {
				err_String = mContext.getResources().getString(R.string.alert_not_accept_tnc);
			} else {
				boolean isMobile;
                // "86" and "852" each have their own number rule; any other code only requires the
                // text to be numeric.
                if (areaCode.equals("86")) {
                    isMobile = PhoneUtils.isCNMobileNum(mobile);
                } else if (areaCode.equals("852")) {
                    isMobile = PhoneUtils.isHKMobileNum(mobile);
                } else {
                    isMobile = CommonUtils.isNum(mobile);
                }
                if (!isMobile) {
					err_String = mContext.getResources().getString(R.string.alert_invalid_mobile_length);
				}
			}
			if (err_String.isEmpty()) {
				onRegister(areaCode, mobile);
			} else {
				CommonUtils.showToast(mContext, err_String);
			}
		}
	}

	/**
	 * Sends the number to the server for verification; both callbacks close the loading dialog
	 * before acting.
	 */
	private void onRegister(final String code, final String mobile) {
        Log.d(TAG, "areaCode = " + areaCode);
		if (NetworkUtils.isConnected(mContext)) {
			showLoading();
			HeHaManager.getInstance().verifyMobile(code, mobile, false, new APIResponseTask(new APICallback() {
				@Override
				public void onSuccess() {
					hideLoading();
					gotoCodeVerification(mobile, code);
				}

				@Override
				public void onFail(APIException e) {
					hideLoading();
					// A failure whose localized message is empty is treated like success and still
					// opens verification; a non-empty message is shown as a toast and the user
					// stays here.
					if (e.getLocalizedMessage().isEmpty()) {
						gotoCodeVerification(mobile, code);
					} else {
						CommonUtils.showToast(mContext, e.getLocalizedMessage());
					}
				}
			}));
		} else {
			CommonUtils.showToastNoNetworkOnSubmit(mContext);
		}
	}

	private void gotoCodeVerification(String mobile, String code) {
		// newInstance takes the code before the mobile, the reverse of this method's parameter
		// order.
		CodeVerificationFragment codeVerificationFragment = CodeVerificationFragment.newInstance(code, mobile, isEdm, false);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
		transaction.replace(R.id.fragment_main, codeVerificationFragment, "CodeVerification");
		// The back-stack entry is named with TAG, so pressing back on verification returns to this
		// screen.
		transaction.addToBackStack(TAG);
		transaction.commit();
	}

	private void gotoTerms() {
		Intent intent = new Intent(mContext, WebViewActivity.class);
		// The terms URL comes from SettingsManager; the title string is passed as the page
		// heading.
		intent.putExtra("loadUrl", SettingsManager.getInstance().termsUrl);
		intent.putExtra("titleString", getActivity().getResources().getString(R.string.login_read_terms));
		startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
	}

	private void gotoLoginFragment() {
		LoginFragment loginFragment = LoginFragment.newInstance(false);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
		transaction.replace(R.id.fragment_main, loginFragment, "LoginFragment");
		// Unlike the verification transaction, this back-stack entry has no name.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only an OK result for request 101 that carries data; cancelling the picker keeps
		// the current code and label.
		if (resultCode == Activity.RESULT_OK && requestCode == 101 && data != null) {
			// countryData is set before getCountryName runs, because that method reads it.
			countryData = (CountryData) data.getParcelableExtra("countryData");
			countryNumBtn.setText(getCountryName());
			areaCode = countryData.getCode();
		}
	}

	private String getCountryName() {
		StringBuilder builder = new StringBuilder();
		// Names longer than three characters are cut to their first two plus "...": "Australia"
		// with code "61" gives "Au...(+61)", while "USA" with "1" stays "USA(+1)".
		if (countryData.getCountry().length() > 3) {
			builder.append(countryData.getCountry().substring(0, 2));
			builder.append("...");
		} else {
			builder.append(countryData.getCountry());
		}
		builder.append("(+").append(countryData.getCode()).append(")");
		return builder.toString();
	}

	private void gotoSelectCountryActivity() {
		Intent intent = new Intent(mContext, SelectCountryActivity.class);
		// Request code 101 must match the check in onActivityResult, or the picked country is
		// ignored.
		startActivityForResult(intent, 101);
		((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
	}

	private void setAreaCode() {
		// If the list is null or no entry's code equals areaCode, the button keeps its layout text
		// and countryData stays null.
		List<CountryData> countryDataList = CountryManager.getInstance().getCountryList(mContext);
		if (countryDataList != null) {
			for (CountryData data : countryDataList) {
				if (areaCode.equals(data.getCode())) {
					this.countryData = data;
					countryNumBtn.setText(getCountryName());
					break;
				}
			}
		}
	}

	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(mContext);
		}
		loadingDialog.show();
	}

	/**
	 * Public, and guarded so that calling it while nothing is showing does nothing.
	 */
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
