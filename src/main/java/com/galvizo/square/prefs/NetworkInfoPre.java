/*
 * Snapshots the network type, MAC address, access-point BSSID and SSID through NetWorkInfoUtil
 * into the shared "sp_isActive" store when initAlldata runs. The getters return that snapshot, so
 * it goes stale if the connection changes, while isNetworkAvailable asks NetWorkInfoUtil afresh on
 * each call.
 */
package com.galvizo.square.prefs;

import android.content.Context;

import com.galvizo.square.utils.NetWorkInfoUtil;
import com.galvizo.square.utils.SharedPreferenceUtil;

import java.util.Locale;

public class NetworkInfoPre {
	private static NetworkInfoPre mInstance = null;
	private static Context mContext = null;

	private static SharedPreferenceUtil sp;
	private NetworkInfoPre() {
	}

	public static NetworkInfoPre getInstance(Context mcontext) {
		if (mInstance != null) {
			mContext = mcontext;
			return mInstance;
		}
		mInstance = new NetworkInfoPre();
		mContext = mcontext;
		sp = SharedPreferenceUtil.getInstance("sp_isActive", mContext);
		return mInstance;
	}

	public void initAlldata() {
		setNetType();
		setmMacAddress();
		setApMac();
		setmSSID();
	}

	private void setNetType() {
		String mWirelessTypeName = NetWorkInfoUtil.getWirelessTypeNetworkName(mContext);
		// The type name is lower-cased under Locale.US, so a name such as "WIFI" is stored as
		// "wifi".
		sp.saveShareString("net", mWirelessTypeName.toLowerCase(Locale.US));
	}

	private void setmMacAddress() {
		String mMacAddress = NetWorkInfoUtil.getMacAddress(mContext);
		sp.saveShareString("mac", mMacAddress);
	}

	private void setApMac() {
		String mBSSID = NetWorkInfoUtil.getBSSID(mContext);
		sp.saveShareString("ap_mac", mBSSID);
	}

	private void setmSSID() {
		String mSSID = NetWorkInfoUtil.getSSID(mContext);
		sp.saveShareString("SSID", mSSID);
	}

	public String getNetType() {
		return sp.getShareString("net");
	}

	public String getmMacAddress() {
		return sp.getShareString("mac");
	}

	public String getApMac() {
		return sp.getShareString("ap_mac");
	}

	public String getmSSID() {
		return sp.getShareString("SSID");
	}
	public boolean isNetworkAvailable() {
		return NetWorkInfoUtil.isNetworkAvailable(mContext);
	}
	public void terminateSDK() {
		// After this, initAlldata and isNetworkAvailable need getInstance to run again first,
		// because the context is gone.
		mInstance = null;
		mContext = null;
	}
}
