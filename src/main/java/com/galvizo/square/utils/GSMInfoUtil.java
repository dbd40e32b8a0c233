/*
 * Reads telephony identifiers through TelephonyManager: the device ID, by two separate methods,
 * the network operator code and the subscriber ID. The methods handle failures differently:
 * getIMEI catches any Throwable and returns "", getSimCardOperatorCode ignores exceptions and
 * returns "", getDeviceId prints the exception and can return null when the platform reports none,
 * and getImsi catches nothing, so its exceptions reach the caller.
 */
package com.galvizo.square.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class GSMInfoUtil {
	 /*
	  * 获取设备的IMEI信息;<uses-permission
	  * android:name="android.permission.READ_PHONE_STATE" />
	  */
	 public static String getIMEI(Context cxt) {
	  String imei = "";
	  String UNKNOWN_IMEI = "";
	  try {
	   TelephonyManager tele = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
	   if (tele == null)
	    return imei;
	   imei = tele.getDeviceId();
	   if (imei == null)
	    return UNKNOWN_IMEI;
	  } catch (Throwable e) {
	   return UNKNOWN_IMEI;
	  }
	  return imei;
	 }

	 /*
	  * 获取网络运营商代码<uses-permission
	  * android:name="android.permission.READ_PHONE_STATE" />
	  */
	 public static String getSimCardOperatorCode(Context context) {
	  String r = "";
	  String UNKNOWN = "";
	  try {
	   TelephonyManager tx = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	   if (tx != null) {
	    // getNetworkOperator returns the MCC followed by the MNC of the registered network, or an
	    // empty string when no network is registered.
	    r = tx.getNetworkOperator();
	    if (r == null)
	     r = UNKNOWN;
	   }
	  } catch (Exception e) {

	  }

	  return r;
	 }

	 /**
	     * 获取设备的IMEI信息;<uses-permission
	     * android:name="android.permission.READ_PHONE_STATE" />
	     * 
	     * @return
	     */
	    public static String getDeviceId(Context mcontext) {
	        String did = "";

	        if (null != mcontext) {
	            try {
	                TelephonyManager tm = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
	                did = tm.getDeviceId();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }

	        return did;
	    }

	    /**
	     * 需要增加<uses-permission
	     * android:name="android.permission.READ_PHONE_STATE" />权限
	     * 
	     * @return
	     */
	    public static String getImsi(Context mcontext) {
	        String imsi = "";

	        if (null != mcontext) {
	            TelephonyManager tm = (TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
	            imsi = tm.getSubscriberId();
	            if (!TextUtils.isEmpty(imsi)) {
	                return imsi;
	            }
	        }

	        return "";
	    }

}
