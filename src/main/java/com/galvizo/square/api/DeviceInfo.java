/*
 * Gathers a snapshot of device and app identifiers into package-visible string fields when
 * constructed. The constructor fills each field in a fixed order through UdidInfoUtil, OSInfoUtil,
 * NetWorkInfoUtil and GSMInfoUtil. admId has to follow os, deviceMac, imei, imsi, androidId and
 * androidIDFA because it is an MD5 of those values. The other helpers classify screen layout,
 * format display sizes, hash strings to hex and read a content provider. The static
 * getGoogleAdvertisingId queries Google Play Services through reflection.
 */
package com.galvizo.square.api;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galvizo.square.utils.GSMInfoUtil;
import com.galvizo.square.utils.Md5Util;
import com.galvizo.square.utils.NetWorkInfoUtil;
import com.galvizo.square.utils.OSInfoUtil;
import com.galvizo.square.utils.Reflection;
import com.galvizo.square.utils.UdidInfoUtil;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Fields are package-private and are assigned once in the constructor; they are not refreshed
 * afterwards.
 */
public class DeviceInfo {

	// class fields
	String os = "0";
	String deviceMac;
	String imei;
	String imsi;
	String androidId;
	String androidIDFA;
	String admId;
	String osVersion;
	String osBrand;
	String osModel;
	String netType;
	String mcc;
	String mnc;
	String apMac;
	String isRoot;
	String deviceName;
	String sdkVersion;
	String appVersionName;
	String appPackageName;

	DeviceParamBuilder paramBuilder = null;

	/**
	 * Order matters for getAdmId, which reads the identifier fields assigned above it; moving it
	 * earlier would hash values not yet collected.
	 */
	DeviceInfo(Context context) {
		deviceMac = getDeviceMac(context);
		imei = getIMEI(context);
		imsi = getIMSI(context);
		androidId = getAndroidId(context);
		androidIDFA = getAndroidIDFA(context);
		admId = getAdmId();
		osVersion = getOsVersion(context);
		osBrand = getOsBrand();
		osModel = getOsModel();
		netType = getNetType(context);
		mcc = getMcc(context);
		mnc = getMnc(context);
		apMac = getApMac(context);
		isRoot = getIsRoot();
		deviceName = getDeviceName();
		sdkVersion = getSdkVersion();
		appVersionName = getAppVersionName(context);
		appPackageName = getAppPackageName(context);
	}

	private String getSdkVersion() {
		// A fixed version string, not read from the app or build.
		return "1.2.0";
	}

	private String getDeviceMac(Context ctx) {
		String deviceMac = UdidInfoUtil.getCommonValue(ctx, "dev_mac");
		return deviceMac;
	}

	private String getIMEI(Context context) {
		String imei = UdidInfoUtil.getCommonValue(context, "imei");
		return imei;
	}

	private String getIMSI(Context context) {
		String imsi = UdidInfoUtil.getCommonValue(context, "imsi");
		return imsi;
	}

	private String getAndroidId(Context context) {
		String androidID = UdidInfoUtil.getCommonValue(context, "androidID");
		return androidID;
	}

	private String getAndroidIDFA(Context ctx) {
		String androidIDFA = UdidInfoUtil.getCommonValue(ctx, "androidIDFA");
		return androidIDFA;
	}

	/**
	 * 获取Google Play Services广告ID，获取不到时返回空串
	 */
	public static String getGoogleAdvertisingId(Context ctx) {
		// Starts as "" so each failure path (missing services, a null id, or an exception) returns
		// an empty string rather than null.
		String googleAdvertisingId = "";
		try {
			boolean gps = Reflection.isGooglePlayServicesAvailable(ctx);
			if (gps) {
				googleAdvertisingId = Reflection.getPlayAdId(ctx);
				if (googleAdvertisingId == null) {
					googleAdvertisingId = "";
					// Logs through ConvMobiInstance's static logger, not ConvMobiInstance2's.
					ConvMobiInstance.getLogger().error(
							"Unable to get Google Play Services Advertising ID at start time");
				}
			} else {
				ConvMobiInstance.getLogger().error("google play service is missing!!!");
			}
		} catch (Exception e) {
			ConvMobiInstance.getLogger().error("google play service is missing!!!");
		}
		return googleAdvertisingId;
	}

	private String getAdmId() {
		StringBuilder localStringBuilder = new StringBuilder();
		// Each value passes through UdidInfoUtil.getString and is joined with '|', e.g.
		// "0|mac|imei|imsi|aid|adid", then hashed with MD5, so a change in any one identifier
		// changes admId.
		localStringBuilder.append(UdidInfoUtil.getString(os)).append('|')
				.append(UdidInfoUtil.getString(deviceMac)).append('|')
				.append(UdidInfoUtil.getString(imei)).append('|')
				.append(UdidInfoUtil.getString(imsi)).append('|')
				.append(UdidInfoUtil.getString(androidId)).append('|')
				.append(UdidInfoUtil.getString(androidIDFA));
		String admId = Md5Util.getMD5String(localStringBuilder.toString());
		return admId;
	}

	private String getOsVersion(Context context) {
		String mOSVersion = OSInfoUtil.getOSVersion();
		return mOSVersion;
	}

	private String getOsBrand() {
		String mFactoryBrandName = OSInfoUtil.getFactoryBrandName();
		return mFactoryBrandName;
	}

	private String getOsModel() {
		String mFactoryModelName = OSInfoUtil.getFactoryModelName();
		return mFactoryModelName;
	}

	private String getNetType(Context context) {
		String mWirelessTypeName = NetWorkInfoUtil
				.getCurrentNetType(context);
		return mWirelessTypeName;
	}

	private String getMcc(Context context) {
		// The operator code is the three-digit MCC followed by the MNC, so "310260" yields MCC
		// "310"; an empty or null code is returned unchanged.
		String msetmSimCardMCC = GSMInfoUtil.getSimCardOperatorCode(context);
		if (!TextUtils.isEmpty(msetmSimCardMCC)) {
			msetmSimCardMCC = msetmSimCardMCC.substring(0, 3);
		}
		return msetmSimCardMCC;
	}

	private String getMnc(Context context) {
		// Keeps everything after the three-digit MCC, so "310260" yields MNC "260" and "46001"
		// yields "01".
		String msetmSimCardMNC = GSMInfoUtil.getSimCardOperatorCode(context);
		if (!TextUtils.isEmpty(msetmSimCardMNC)) {
			msetmSimCardMNC = msetmSimCardMNC.substring(3);
		}
		return msetmSimCardMNC;
	}

	private String getApMac(Context context) {
		String mBSSID = NetWorkInfoUtil.getBSSID(context);
		return mBSSID;
	}


	private String getAppPackageName(Context context) {
		String mAppPackageName = OSInfoUtil.getAppPackageName(context);
		return mAppPackageName;
	}

	private String getIsRoot() {
		boolean mIsRoot = OSInfoUtil.isRootSystem();
		// Turns the boolean into the string "true" or "false".
		return mIsRoot + "";
	}

	private String getDeviceName() {
		// Returns the same model name as getOsModel, so deviceName and osModel always match.
		String mFactoryModelName = OSInfoUtil.getFactoryModelName();
		return mFactoryModelName;
	}

	private String getAppVersionName(Context context) {
		String mAppVersionName = OSInfoUtil.getAppVersionNameFromPackage(context);
		return mAppVersionName;
	}

	private String getDeviceType(int screenLayout) {
		String deviceType = null;

		// The mask keeps only the size bits. The literal 4 is the extra-large size class, which
		// maps to tablet alongside large. Any other size, including undefined, returns null.
		switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {

		case Configuration.SCREENLAYOUT_SIZE_SMALL:
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			deviceType = "phone";
			break;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case 4: // 4 = Xlarge
			deviceType = "tablet";
			break;

		default:
			break;
		}
		return deviceType;
	}

	private String getScreenFormat(int screenLayout) {
		String screenFormat = null;

		// The mask keeps only the long-screen bits; an undefined value returns null.
		switch (screenLayout & Configuration.SCREENLAYOUT_LONG_MASK) {

		case Configuration.SCREENLAYOUT_LONG_NO:
			screenFormat = "normal";
			break;

		case Configuration.SCREENLAYOUT_LONG_YES:
			screenFormat = "long";
			break;

		default:
			break;
		}
		return screenFormat;
	}

	private String getScreenDensity(DisplayMetrics displayMetrics) {
		String parameter = null;

		int density = displayMetrics.densityDpi;
		int low = 140; /* (120+160)/2 */
		int high = 200; /* (160+240)/2 */

		return parameter;
	}

	private String getDisplayWidth(DisplayMetrics displayMetrics) {
		String parameter = null;

		parameter = String.valueOf(displayMetrics.widthPixels);

		return parameter;
	}

	private String getDisplayHeight(DisplayMetrics displayMetrics) {
		String parameter = null;

		parameter = String.valueOf(displayMetrics.heightPixels);

		return parameter;
	}

	/**
	 * encryption names a MessageDigest algorithm such as "MD5" or "SHA-1"; an unknown name or an
	 * encoding error is swallowed and null is returned.
	 */
	private String hash(String parameter, String encryption) {

		String encode = null;
		try {
			final byte[] bytes = parameter.getBytes("UTF-8");
			MessageDigest mesd = MessageDigest.getInstance(encryption);
			mesd.update(bytes, 0, bytes.length);
			final byte[] hash = mesd.digest();
			encode = convertToHex(hash);
		} catch (Exception e) {
		}
		return encode;

	}

	private static String convertToHex(byte[] bytes) {
		final BigInteger bigInt = new BigInteger(1, bytes);
		// Pads to two hex digits per byte so leading zero bytes are kept; a 16-byte digest gives
		// the format "%032x". BigInteger with signum 1 keeps the value non-negative.
		final String formatString = "%0" + (bytes.length << 1) + "x";
		return String.format(formatString, bigInt);
	}

	/**
	 * Attempts to retrieve the Facebook attribution ID from the Facebook
	 * attribution content provider.
	 * 
	 * @return Facebook attribution ID, if available. null if not.
	 */
	private String getFacebookAttributionId(Context app) {
		// The query asks only for the aid column of the external attribution provider.
		final String[] projection = { "aid" };
		String aid = null;
		try {
			ContentResolver contentResolver = app.getContentResolver();
			Uri uri = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
			Cursor attributionCursor = contentResolver.query(uri, projection,
					null, null, null);

			// A null cursor means the provider is absent or refused the query; an empty cursor is
			// closed and null is returned, and any exception also leaves aid null.
			if (attributionCursor == null)
				return aid;

			if (!attributionCursor.moveToFirst()) {
				attributionCursor.close();
				return aid;
			}
			// Reads only the first row's aid value before closing the cursor.
			aid = attributionCursor.getString(attributionCursor
					.getColumnIndex("aid"));
			attributionCursor.close();
		} catch (Exception e) {
		}

		return aid;
	}

}
