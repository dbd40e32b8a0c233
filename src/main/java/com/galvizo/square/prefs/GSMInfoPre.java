/*
 * Reads SIM and device identifiers through GSMInfoUtil once, in initAlldata, and saves them in the
 * shared "sp_isActive" store. The getters return those saved strings rather than querying again,
 * so getInstance and then initAlldata must run first.
 */
package com.galvizo.square.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.galvizo.square.utils.GSMInfoUtil;
import com.galvizo.square.utils.SharedPreferenceUtil;

public class GSMInfoPre {
	private static GSMInfoPre mInstance = null;
	private static Context mContext = null;

	private static SharedPreferenceUtil sp;
	private GSMInfoPre(){
	}
	public static GSMInfoPre getInstance(Context mcontext){
		if(mInstance != null){
			mContext = mcontext;
			return mInstance;
		}
		mInstance = new GSMInfoPre();
		mContext = mcontext;
		sp = SharedPreferenceUtil.getInstance("sp_isActive", mContext);
		return mInstance;
	}

	public void initAlldata(){
		setmIMEI();
		setmSimCardOperatorCode();
		setmSimCardMNC();
		setmSimCardMCC();
		setmDeviceID();
		setmIMSI();
	}

	private void setmIMEI() {
		String mIMEI = GSMInfoUtil.getIMEI(mContext);
		sp.saveShareString("imei", mIMEI);
	}

	private void setmSimCardOperatorCode() {
		String mSimCardOperatorCode = GSMInfoUtil.getSimCardOperatorCode(mContext);
		sp.saveShareString("SimCardOperatorCode", mSimCardOperatorCode);
	}

	private void setmSimCardMNC() {
		String msetmSimCardMNC = GSMInfoUtil.getSimCardOperatorCode(mContext);
		if(!TextUtils.isEmpty(msetmSimCardMNC)){
			// Drops the three-digit country code from the operator code, so "46001" gives the MNC
			// "01"; a null or empty code is stored as it came.
			msetmSimCardMNC = msetmSimCardMNC.substring(3);
		}
		sp.saveShareString("mnc", msetmSimCardMNC);
	}

	private void setmSimCardMCC() {
		String msetmSimCardMCC = GSMInfoUtil.getSimCardOperatorCode(mContext);
		if(!TextUtils.isEmpty(msetmSimCardMCC)){
			// Keeps the first three digits, the MCC, so "46001" gives "460".
			msetmSimCardMCC = msetmSimCardMCC.substring(0, 3);
		}
		sp.saveShareString("mcc", msetmSimCardMCC);
	}

	private void setmDeviceID() {
		String mDeviceID = GSMInfoUtil.getDeviceId(mContext);
		sp.saveShareString("DeviceID", mDeviceID);
	}

	private void setmIMSI() {
		String imsi = GSMInfoUtil.getImsi(mContext);
		sp.saveShareString("SimCardIMSI", imsi);
	}
	public String getmIMSI(){
		return sp.getShareString("SimCardIMSI");
	}
	public String getmIMEI() {
		return sp.getShareString("imei");
	}

	public String getmSimCardOperatorCode() {
		return sp.getShareString("SimCardOperatorCode");
	}
	public String getmSimCardMNC() {
		return sp.getShareString("mnc");
	}
	public String getmSimCardMCC() {
		return sp.getShareString("mcc");
	}
	public String getmDeviceID() {
		return sp.getShareString("DeviceID");
	}
	public void terminateSDK(){
		// The saved values stay in the store; the next getInstance builds a fresh instance and
		// store handle.
		mInstance = null;
		mContext = null;
	}

}
