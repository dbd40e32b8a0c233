/*
 * Captures the default locale's language and country into the shared "sp_isActive" store during
 * initAlldata and reads them back later. Latitude and longitude are not stored but fetched live
 * from LocaleInfoUtil with the held Application on each call.
 */
package com.galvizo.square.prefs;

import android.app.Application;

import com.galvizo.square.utils.LocaleInfoUtil;
import com.galvizo.square.utils.SharedPreferenceUtil;

import java.util.Locale;

public class LocaleInfoPre {
	private static LocaleInfoPre mInstance = null;
	private static Application mContext = null;

	private static SharedPreferenceUtil sp;
	private LocaleInfoPre(){
	}
	public static LocaleInfoPre getInstance(Application mcontext){
		if(mInstance != null){
			mContext = mcontext;
			return mInstance;
		}
		mInstance = new LocaleInfoPre();
		mContext = mcontext;
		sp = SharedPreferenceUtil.getInstance("sp_isActive", mContext);
		return mInstance;
	}

	public void initAlldata(){
		setmLocaleLanguage();
		setmLocaleCountry();
	}
	private void setmLocaleLanguage() {
		String mLocaleLanguage = LocaleInfoUtil.getLocaleLanguage();
		sp.saveShareString("LocaleLanguage", mLocaleLanguage);
	}

	private void setmLocaleCountry() {

		// Lower-casing with Locale.US keeps the result independent of the device's own locale
		// rules.
		String mLocaleCountry = LocaleInfoUtil.getLocaleCountry().toLowerCase(Locale.US);
		sp.saveShareString("LocaleCountry", mLocaleCountry);
	}
	public String getmLocaleLanguageplugCountry(){
		// Joins the two stored values with a hyphen, so "en" and "us" give "en-us".
		return String.format("%s-%s", getmLocaleLanguage(),getmLocaleCountry());
	}
	public String getmLocaleLanguage(){
		return sp.getShareString("LocaleLanguage");
	}
	public String getmLocaleCountry(){
		return sp.getShareString("LocaleCountry");
	}
	public double getmLocationLatitude(){
		// Needs getInstance first, since mContext is null before that and after terminateSDK.
		return LocaleInfoUtil.getLocationLatitude(mContext);
	}
	public double getmLocationLongitude(){
		return LocaleInfoUtil.getLocationLongitude(mContext);
	}
	public void terminateSDK(){
		mInstance = null;
		mContext = null;
	}

}
