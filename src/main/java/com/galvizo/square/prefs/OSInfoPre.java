/*
 * Collects OS, device and app facts through OSInfoUtil in one initAlldata pass and saves them in
 * the shared "sp_isActive" store under short keys such as "osv", "appv" and "sdkv". The getters
 * only read the saved values, so they return what was last saved until initAlldata runs again, and
 * getInstance must come before both.
 */
package com.galvizo.square.prefs;

import android.content.Context;

import com.galvizo.square.utils.OSInfoUtil;
import com.galvizo.square.utils.SharedPreferenceUtil;

public class OSInfoPre {
	private static OSInfoPre mInstance = null;
	private static Context mContext = null;

	private static SharedPreferenceUtil sp;

	private OSInfoPre() {
	}

	public static OSInfoPre getInstance(Context mcontext) {
		if (mInstance != null) {
			mContext = mcontext;
			return mInstance;
		}
		mInstance = new OSInfoPre();
		mContext = mcontext;
		sp = SharedPreferenceUtil.getInstance("sp_isActive", mContext);
		return mInstance;
	}

	public void initAlldata() {
		setmOSVersion();
		setmOSVersionSDKINT();
		setmFactoryModelName();
		setmFactoryBrandName();
		setmAppVersionName();
		setmAppPackageName();
		setmSDKVersionName();
		setmAndroidId();
		setmIsRoot();
	}

	private void setmOSVersion() {
		String mOSVersion = OSInfoUtil.getOSVersion();
		sp.saveShareString("osv", mOSVersion);
	}

	private void setmOSVersionSDKINT() {
		int mOSVersionSDKINT = OSInfoUtil.getOSVersionSDKINT();
		// The SDK level alone is stored as an int, so it must be read back with getShareInt under
		// the same key, as getmOSVersionSDKINT does.
		sp.saveShareInt("OSVersionSDKINT", mOSVersionSDKINT);
	}

	private void setmFactoryModelName() {
		String mFactoryModelName = OSInfoUtil.getFactoryModelName();
		sp.saveShareString("model", mFactoryModelName);
	}

	private void setmFactoryBrandName() {
		String mFactoryBrandName = OSInfoUtil.getFactoryBrandName();
		sp.saveShareString("brand", mFactoryBrandName);
	}

	private void setmAppVersionName() {
		// Like the package name, SDK version name and Android ID, this is read through the held
		// context, so it needs getInstance to have run first.
		String mAppVersionName = OSInfoUtil.getAppVersionNameFromPackage(mContext);
		sp.saveShareString("appv", mAppVersionName);
	}

	private void setmAppPackageName() {
		String mAppPackageName = OSInfoUtil.getAppPackageName(mContext);
		sp.saveShareString("package_name", mAppPackageName);
	}

	private void setmSDKVersionName() {
		String msdkVersionName = OSInfoUtil.getSDKVersionName(mContext);
		sp.saveShareString("sdkv", msdkVersionName);
	}

	private void setmAndroidId() {
		String mAndroidId = OSInfoUtil.getAndroidId(mContext);
		sp.saveShareString("androidID", mAndroidId);
	}

	private void setmIsRoot() {
		boolean mIsRoot = OSInfoUtil.isRootSystem();
		// The root flag is stored as the text "true" or "false", which is what getmIsRoot returns
		// instead of a boolean.
		sp.saveShareString("is_root", String.valueOf(mIsRoot));
	}

	public String getmOSVersion() {
		return sp.getShareString("osv");
	}

	public int getmOSVersionSDKINT() {
		return sp.getShareInt("OSVersionSDKINT");
	}

	public String getmFactoryModelName() {
		return sp.getShareString("model");
	}

	public String getmFactoryBrandName() {
		return sp.getShareString("brand");
	}

	public String getmAppVersionName() {
		return sp.getShareString("appv");
	}

	public String getmSDKVersionName() {
		return sp.getShareString("sdkv");
	}

	public String getmAppPackageName() {
		return sp.getShareString("package_name");
	}

	public String getmAndroidId() {
		return sp.getShareString("androidID");
	}

	public String getmIsRoot() {
		return sp.getShareString("is_root");
	}

	public void terminateSDK() {
		// Clears the instance and context; the saved values stay until they are overwritten or
		// cleared.
		mInstance = null;
		mContext = null;
	}

}
