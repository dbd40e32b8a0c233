/*
 * Holds the SDK's shared configuration: a replaceable reporting endpoint, preference file and key
 * names, key prefixes built from shorter constants, storage paths, time spans in milliseconds and
 * HTTP client settings. Most members are final strings, but the endpoint, paths, cookie prefix,
 * user agent, content types and HTTP sizes and timeouts are plain static fields that can be
 * reassigned at run time. Derived values are computed once when the class initializes, so
 * reassigning a base field later does not update values already built from it.
 */
package com.galvizo.square.utils;

import android.os.Environment;

/*
 * define variable
 */
public class Constant {
	/**
	 * Plain static field read through getHost; setHost replaces it for every later reader in the
	 * process.
	 */
	public static String SERVER_HOST = "http://stats.example/m2.gif";
	/**
	 * Stores the argument as given, with no null or format check, so a null here makes getHost
	 * return null.
	 */
	public static void setHost(String aSeverhost){
		SERVER_HOST = aSeverhost;
	}
	public static String getHost(){
		return SERVER_HOST;
	}
	public static final String COMMON_ADMID = "admId";
	public static final String ENCODING = "UTF-8";
	public static final int FAILED_COUNT = 30;// 失败次数
	public static final String SP_NAME = "sp_isActive";
	public static final String SDKV = "1.2.0";

	public static final String COMMON_COOKIE_PRE = "tcookie_";
	public static final String COMMON_IMEI = "imei";
	public static final String COMMON_IMSI = "imsi";
	public static final String COMMON_RPEFER = "sp_";
	public static final String COMMON_IT = "it";
	public static final String COMMON_ANDROIDID = "androidID";
	public static final String COMMON_ANDROIDIDFA = "androidIDFA";
	public static final String COMMON_MAC = "dev_mac";
	public static final String COMMON_PRE = "adm_convimobi_";
	public static final String COMMON_ADM_ID = "adm_id";
	public static final String LOGTAG = "GalviZoConvMobi";
	/**
	 * Concatenates to "adm_convimobi_sp_", the shared prefix for preference names.
	 */
	public static final String ADM_PRE_PREFER = COMMON_PRE + COMMON_RPEFER;
	/**
	 * Evaluates to "adm_convimobi_tcookie_"; it is not final, but the cookie keys below copy its
	 * value at class initialization.
	 */
	public static String ADM_PRE_COOKIE = COMMON_PRE + COMMON_COOKIE_PRE;

	public static String COOKIE_PATH = "convmobi_";
	/**
	 * Built once from the initial ADM_PRE_COOKIE, giving "adm_convimobi_tcookie_adm_id"; a later
	 * reassignment of ADM_PRE_COOKIE leaves this key unchanged.
	 */
	public static final String ADM_COOKIE_TDID2 = ADM_PRE_COOKIE
			+ COMMON_ADM_ID;
	public static final String ADM_COOKIE_IT = ADM_PRE_COOKIE + COMMON_IT;
	/**
	 * ADM_TDID is "adm_convimobi_adm_id" and the next key is "adm_convimobi_admId"; they differ
	 * only in "adm_id" versus "admId", so they are distinct keys that must not be mixed up.
	 */
	public static final String ADM_TDID = COMMON_PRE + COMMON_ADM_ID; // TID
																		// ADMID
																		// 字段frm
	public static final String ADM_COOKIE_TID2 = COMMON_PRE + COMMON_ADMID; // TID
																				// POST
																				// 重定向
	public static final String ADM_IT = COMMON_PRE + COMMON_IT; // 启动的SN

	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String MALFORMED = "malformed";
	public static final String DEVICEID = "deviceID";
	public static final String LANGUAGE = "language";
	public static final String ORDERMESSAGES = "orderMessages";
	public static final String ORDERSIGN = "orderSign";
	public static final String REFERRER = "referrer";
	public static final String TYPE = "type";
	public static final String WIFI_NAME = "wifi_name";
	/**
	 * Resolved once at class load; on typical devices getDataDirectory is "/data", giving
	 * "/data/data/" with a trailing slash.
	 */
	public static String DATA_PATH = Environment.getDataDirectory()
			.getAbsolutePath() + "/data/"; // 获取缓存文件的路径)
	/**
	 * Also resolved at class load, but without a trailing slash, unlike DATA_PATH, so callers must
	 * add the separator themselves.
	 */
	public static String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath(); // SD卡的路径
	public static final int ONE_MINUTE = 1000 * 60;
	public static final int ONE_SECOND = 1000;
	public static final int THIRTY_MINUTES = 1000 * 60 * 5;

	public static int INT_HTTPCLINET_ONE_SECOND = 1000;// 一秒定義

	/**
	 * Both timeouts are fixed at 30 × 1000 = 30,000 ms when the class initializes; changing
	 * INT_HTTPCLINET_ONE_SECOND afterwards does not rescale them.
	 */
	public static int INT_HTTPCLINET_REQUEST_TIME_OUT = INT_HTTPCLINET_ONE_SECOND * 30;// 連接超時
	public static int INT_HTTPCLINET_CONNECT_TIME_OUT = INT_HTTPCLINET_ONE_SECOND * 30;// 連接超時

	// user agent
	public static String STR_HTTPCLINE_USER_AGENT = "Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1";
	public static int DEFAULT_MAX_CONNECTIONS = 30;
	public static int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
	public static int DEFAULT_SOCKET_BUFFER_SIZE = 8192;

	public static int DEFAULT_HTTP_SIZE = 50;
	public static int THREAD_SLEEP_TIME = 500;// 线程暂停时间

	public static String APPLICATION_JSON = "application/json";
	public static String CONTENT_TYPE_TEXT_JSON = "text/json";
	/**
	 * Multiplied in int and then widened to long: 86,400,000 and 259,200,000 both fit below
	 * Integer.MAX_VALUE, but a longer span such as 30 days (2,592,000,000) would overflow unless
	 * one factor is a long literal.
	 */
	public static final long TIME_ONE_DAY = 1000 * 60 * 60 * 24;
	public static final long TIME_THREE_DAY = 1000 * 60 * 60 * 24 * 3;

	//SharedPreference Infomation
	public static final String STR_SP_APP_LIST_KEY = "appListKey";
	/** url上传的时间 */
	public static final String STR_SP_APP_LIST_URL_TIME = "appListURLUploadTime";
	public static final String STR_SP_ONEDAY_TIME = "appListUploadTime";

	public static final String STR_SP_GSM_INFOPRE_IMSI = "SimCardIMSI";
	public static final String STR_SP_GSM_INFOPRE_DID = "DeviceID";
	public static final String STR_SP_GSM_INFOPRE_SCON = "SimCardOperatorName";
	public static final String STR_SP_GSM_INFOPRE_SCMCC = "SimCardMCC";
	public static final String STR_SP_GSM_INFOPRE_SCOC = "SimCardOperatorCode";
	public static final String STR_SP_GSM_INFOPRE_SCNT = "SimCardNetWorkType";
	public static final String STR_SP_GSM_INFOPRE_SCSN = "SimCardSerialNumber";
	public static final String STR_SP_GSM_INFOPRE_SCT = "SimCardType";
	public static final String STR_SP_GSM_INFOPRE_GSM_LAC = "GsmLAC";
	public static final String STR_SP_GSM_INFOPRE_GSM_CELLID = "GsmCellID";
	public static final String STR_SP_GSM_INFOPRE_GSM_CELLMNC = "GsmCellMNC";
	public static final String STR_SP_GSM_INFOPRE_CDMA_NID = "CdmaNID";
	public static final String STR_SP_GSM_INFOPRE_CDMA_SID = "CdmaSID";
	public static final String STR_SP_GSM_INFOPRE_CDMA_CELL_ID = "CdmaCellID";

	public static final String STR_SP_OS_INFOPRE_V = "OSVersion";
	public static final String STR_SP_OS_INFOPRE_SDKINT = "OSVersionSDKINT";
	public static final String STR_SP_OS_INFOPRE_IR = "IsRoot";
	public static final String STR_SP_OS_INFOPRE_DMF = "DeviceManufacturer";
	public static final String STR_SP_OS_INFOPRE_FMN = "FactoryModelName";
	public static final String STR_SP_OS_INFOPRE_FBN = "FactoryBrandName";
	public static final String STR_SP_OS_INFOPRE_APN = "AppPackageName";
	public static final String STR_SP_OS_INFOPRE_AVN = "AppVersionName";

	public static final String STR_SP_SC_INFOPRE_SW = "ScreenWidth";
	public static final String STR_SP_SC_INFOPRE_SH = "ScreenHight";
	public static final String STR_SP_SC_INFOPRE_SD = "ScreenDensity";
	public static final String STR_SP_SC_INFOPRE_DT = "DeviceType";

	public static final String STR_SP_NW_INFOPRE_SSID = "SSID";
	public static final String STR_SP_NW_INFOPRE_BSSID = "BSSID";
	public static final String STR_SP_NW_INFOPRE_MAC = "MacAddress";
	public static final String STR_SP_NW_INFOPRE_WTN = "WirelessTypeName";

	public static final String STR_SP_LOCA_INFOPRE_LANG = "LocaleLanguage";
	public static final String STR_SP_LOCA_INFOPRE_COUN = "LocaleCountry";
	public static final String STR_SP_LOCA_INFOPRE_DNAME = "LocaleDisplayName";
	public static final String STR_SP_LOCA_INFOPRE_DCOUN = "LocaleDisplayCountry";

	public static final String STR_SP_SWC_SCORE = "gotScoreThisTime";

    /**
     * Several of these values repeat earlier constants: "adm_id", "androidID", "imei" and "imsi"
     * also appear above, so keys from both groups written to one map or file will overwrite each
     * other.
     */
    public static final String SP_ADM_ID = "adm_id";
    public static final String SP_CH = "ch";
    public static final String SP_SDKV = "sdkv";
    public static final String SP_OS = "os";
    public static final String SP_OSV = "osv";
    public static final String SP_APPV = "appv";
    public static final String SP_IDFA = "idfa";
    public static final String SP_ANDROIDID = "androidID";
    public static final String SP_MAC = "mac";
    public static final String SP_IMEI = "imei";
    public static final String SP_IMSI = "imsi";
    public static final String SP_NET = "net";
    public static final String SP_AP_MAC = "ap_mac";
    public static final String SP_MODEL = "model";
    public static final String SP_BRAND = "brand";
    public static final String SP_AT = "at";
    public static final String SP_IT = "it";
    public static final String SP_UID = "uid";
    public static final String SP_IS_INSTALL = "is_install";
    public static final String SP_IS_ROOT = "is_root";
    public static final String SP_M2ID = "m2id";
    public static final String SP_URL = "iturl";
    public static final String SP_MCC = "mcc";
    public static final String SP_MNC = "mnc";
    public static final String SP_PACKAGE_NAME = "package_name";
    public static final String SP_DEV_NAME = "dev_name";
    public static final String SP_EXCEPTION_MESSAGE = "exception_message";
    public static final String SP_EXCEPTION_TIME = "exception_time";

}
