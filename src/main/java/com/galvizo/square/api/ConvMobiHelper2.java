/*
 * Builds and sends conversion-tracking events for an Android app. requestUrl assembles a parameter
 * map from app ids, timestamps and device details, where the device details come from
 * generateCommonHashMapStr. For order and purchase events it also adds order text and an MD5
 * signature from generOrderSign, then serializes the map with hashMapToJson and passes it to
 * requestGet, which posts it on a new thread. A device key (adm_id) is the MD5 of the OS type and
 * five identifiers joined by '|', built identically in generateAdmId and generateCommonHashMapStr.
 * A successful activation stores its timestamp and an is_install flag, while a failed one stores
 * the payload Base64-encoded.
 */
package com.galvizo.square.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.galvizo.square.prefs.AppIdInfoPre;
import com.galvizo.square.prefs.GSMInfoPre;
import com.galvizo.square.prefs.NetworkInfoPre;
import com.galvizo.square.prefs.OSInfoPre;
import com.galvizo.square.prefs.ScreenInfoPre;
import com.galvizo.square.utils.AndroidUtil;
import com.galvizo.square.utils.ConnectUtil;
import com.galvizo.square.utils.Constant;
import com.galvizo.square.utils.CustomPreferenceUtil;
import com.galvizo.square.utils.Md5Util;
import com.galvizo.square.utils.NetWorkInfoUtil;
import com.galvizo.square.utils.Order;
import com.galvizo.square.utils.SharedPreferenceUtil;
import com.galvizo.square.utils.UdidInfoUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class ConvMobiHelper2 {

	/**
	 * 用以上报用户数据的adm_id
	 * @param context
	 * @return
	 */
	public static String generateAdmId(Context context) {
		// The join order must match generateCommonHashMapStr, so that the adm_id in deviceID
		// equals the one signed in generOrderSign; e.g. "os|mac|imei|imsi|aid|idfa" hashes to one
		// MD5 string, and a null identifier is appended as "null".
		String dev_mac = UdidInfoUtil.getCommonValue(context, "dev_mac");
		String imei = UdidInfoUtil.getCommonValue(context, "imei");
		String imsi = UdidInfoUtil.getCommonValue(context, "imsi");
		String androidID = UdidInfoUtil.getCommonValue(context, "androidID");
		String androidIDFA = UdidInfoUtil.getCommonValue(context, "androidIDFA");
	
		StringBuilder builder = new StringBuilder();
		builder.append(UdidInfoUtil.getString(ScreenInfoPre.getInstance(context).getmDeviceOsType())).append('|')
		.append(dev_mac).append('|')
        .append(imei).append('|')
        .append(imsi).append('|')
        .append(androidID).append('|')
        .append(androidIDFA);

        String admId = Md5Util.getMD5String(builder.toString());
		return admId;
	}
	/**
	 * 创建设备信息
	 * @param context
	 * @return
	 */
	public static String generateCommonHashMapStr(Context context) {
		try{
			// ConcurrentHashMap rejects null values, so a null identifier makes put throw
			// NullPointerException; the catch swallows it and the method returns null, and
			// requestUrl then leaves out deviceID.
			ConcurrentHashMap<String, String> paramsList = new ConcurrentHashMap<String, String>();
			
			String dev_mac = UdidInfoUtil.getCommonValue(context, "dev_mac");
			String imei = UdidInfoUtil.getCommonValue(context, "imei");
			String imsi = UdidInfoUtil.getCommonValue(context, "imsi");
			String androidID = UdidInfoUtil.getCommonValue(context, "androidID");
			String androidIDFA = UdidInfoUtil.getCommonValue(context, "androidIDFA");
	
			StringBuilder builder = new StringBuilder();
			builder.append(UdidInfoUtil.getString(ScreenInfoPre.getInstance(context).getmDeviceOsType())).append('|')
					.append(dev_mac).append('|')
	                .append(imei).append('|')
	                .append(imsi).append('|')
	                .append(androidID).append('|')
	                .append(androidIDFA);
	
	        String admId = Md5Util.getMD5String(builder.toString());
	        
			paramsList.put("mac", dev_mac);
			paramsList.put("idfa", androidIDFA);
			paramsList.put("imei", imei);
			paramsList.put("imsi", imsi);
			paramsList.put("androidID", androidID);
			paramsList.put("adm_id", admId);
			paramsList.put("osv", OSInfoPre.getInstance(context).getmOSVersion());
			paramsList.put("brand", OSInfoPre.getInstance(context).getmFactoryBrandName());
			paramsList.put("model", OSInfoPre.getInstance(context).getmFactoryModelName());
			paramsList.put("net", NetworkInfoPre.getInstance(context).getNetType());
			paramsList.put("mcc", GSMInfoPre.getInstance(context).getmSimCardMCC());
			paramsList.put("mnc", GSMInfoPre.getInstance(context).getmSimCardMNC());
			paramsList.put("ap_mac", NetworkInfoPre.getInstance(context).getApMac());			
			paramsList.put("is_root", OSInfoPre.getInstance(context).getmIsRoot());
			paramsList.put("dev_name", OSInfoPre.getInstance(context).getmFactoryModelName());

			// The result is a JSON object string that requestUrl embeds unquoted as the deviceID
			// value.
			String json = new String(hashMapToJson(paramsList));
			
			if(!TextUtils.isEmpty(json)){
				return json;
			}
			return null;
		}catch(Exception e){
		}
		return null;
	}

	/**
	 * 上报统计事件
	 *  
	 * @param context
	 * @param userId
	 * @param order 
	 * @param customEvent 统计类型
	 * @param timer
	 * @param callback 回调方法
	 */
	public static void requestUrl(Context context, String userId,
			Object order, CustomEvent customEvent, long timer, Callback... callback) {

		// Values here must also be non-null, which is why ch, uid and deviceID are put only after
		// emptiness checks.
		ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
		String type = null;
		String orderMessagesStr = null;
		String orderMessageSign = null;

		switch (customEvent) {
			case ADACTIVE:
				type = "adactive";
				break;
			case ADSTART:
				type = "adstart";
				break;
			case ADREG:
				type = "adreg";
				break;
			case ADLOGIN:
				type = "adlogin";
				break;
			case ADORDER:
				type = "adorder";
				// Order and purchase events require a non-null order whose toString text is later
				// inserted into the payload without quotes, so it is expected to already be JSON.
				orderMessagesStr = order.toString();
				break;
			case ADPURCHASE:
				type = "adpurchase";
				orderMessagesStr = order.toString();
				break;
			case ADCUSTOM1:
				type = "adcustom1";
				break;
			case ADCUSTOM2:
				type = "adcustom2";
				break;
			case ADCUSTOM3:
				type = "adcustom3";
				break;
			case ADCUSTOM4:
				type = "adcustom4";
				break;
			case ADCUSTOM5:
				type = "adcustom5";
				break;
			default:
                break;
		}
		// 参数拼装
		params.put("m2id", AppIdInfoPre.getInstance(context).getAppM2Id());
		params.put("type", type);
		String ch = AppIdInfoPre.getInstance(context).getAppCh();
		if (ch != null && ch.length() > 0) {
			params.put("ch", ch);
		}
		String deviceStr = generateCommonHashMapStr(context);
		
		// For activation the install time is the current time; other events read "it" through
		// UdidInfoUtil, and requestGet saves the activation timestamp with saveFileCookieValue
		// after a successful activation. A missing value falls back to the current time.
		String it = null;// it
		if(customEvent==CustomEvent.ADACTIVE){
			it = String.valueOf(System.currentTimeMillis());
		}else{
			it = UdidInfoUtil.getCommonValue(context, "it");
		}
		if(TextUtils.isEmpty(it)){
			it = String.valueOf(System.currentTimeMillis());
		}
		if(!TextUtils.isEmpty(userId)){
			params.put("uid", userId);
		}
		// Captured so requestGet persists exactly the "it" value that was sent.
		final String timeForGet = it;
		// generOrderSign uses only the first 8 characters of this, e.g. "1234567890123" gives
		// "12345678".
		String at = String.valueOf(System.currentTimeMillis()); // at
		params.put("it", it);
		params.put("at", at);
		params.put("os", ScreenInfoPre.getInstance(context).getmDeviceOsType());
		params.put("sdkv", OSInfoPre.getInstance(context).getmSDKVersionName());
		params.put("appv", OSInfoPre.getInstance(context).getmAppVersionName());
		params.put("package_name", OSInfoPre.getInstance(context).getmAppPackageName());

		if (!TextUtils.isEmpty(deviceStr)) {
			params.put("deviceID", deviceStr);
		}
		if (order != null) {
			// Casts to Order, so a non-Order object throws ClassCastException; the result is only
			// used for order and purchase events.
			orderMessageSign = createOrderMsg((Order) order);
		}
		if (customEvent == CustomEvent.ADORDER || customEvent == CustomEvent.ADPURCHASE) {
			params.put("orderMessages", orderMessagesStr);

			// Binds the send time prefix, adm_id, "orderId|orderAmount" and userId into one hash.
			String orderSign = generOrderSign(context, at, orderMessageSign,
					userId);
			params.put("orderSign", orderSign);
		}
		// 转换成string
		String paramsStr = hashMapToJson(params);

		// 请求
		if (callback != null && callback.length > 0) {
			// Only the first callback is used; it sees the serialized payload before the request
			// starts.
			callback[0].onRequest(paramsStr); // 回调函数处理
			requestGet(context, paramsStr, customEvent, timeForGet,callback[0]);
		} else {
			requestGet(context, paramsStr, customEvent, timeForGet,null);
		}
	}

	/**
	 * Appends orderId and orderAmount each followed by '|', then cuts at the last '|'; "A1" and
	 * "9.9" give "A1|9.9". If reading orderId fails, the buffer is empty and null is returned; if
	 * only orderAmount fails, "A1|" becomes "A1".
	 */
	private static String createOrderMsg(Order order) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			stringBuffer.append(order.getString("orderId"));
			stringBuffer.append("|");
			stringBuffer.append(order.getString("orderAmount"));
			stringBuffer.append("|");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return stringBuffer.toString().length() > 0 ? stringBuffer.substring(0, stringBuffer.lastIndexOf("|")) : null;
	}

	/**
	 * 生成orderSign
	 * @param context
	 * @param at
	 * @param orderMessagesStr
	 * @param userId
	 * @return
	 */
	public static String generOrderSign(Context context,
			String at, String orderMessagesStr, String userId) {
		StringBuffer stringBuffer = new StringBuffer();
		// Needs at to have at least 8 characters, which a millisecond timestamp has; a null
		// orderMessagesStr or userId is appended as "null".
		stringBuffer.append(at.substring(0, 8));
		stringBuffer.append("|");
		stringBuffer.append(generateAdmId(context));
		stringBuffer.append("|");
		stringBuffer.append(orderMessagesStr);
		stringBuffer.append("|");
		stringBuffer.append(userId);
		return Md5Util.getMD5String(stringBuffer.toString());
	}

	/**
	 * HashMap转换成String
	 * 
	 * @param map
	 * @return
	 */
	public static String hashMapToStr(HashMap<String, String> map) {
		// Produces key=value pairs joined by '&', with values passed through
		// AndroidUtil.encodeStr; an empty map has no '&', so substring(0, -1) throws.
		StringBuffer string = new StringBuffer();
		for (Map.Entry<String, String> e : map.entrySet()) {
			string.append(e.getKey()).append("=").append(AndroidUtil.encodeStr(e.getValue())).append("&");
		}
		return string.substring(0,string.lastIndexOf("&"));
	}

	/**
	 * HashMap转换成json
	 * 
	 * @param map
	 * @return
	 */
	public String hashMapToString(HashMap<String, Object> map) {
		// Emits "key":"value" pairs without surrounding braces; values go through string
		// concatenation, so null becomes "null", and an empty map throws at the final substring.
		String string = "";
		for (Map.Entry<String, Object> e : map.entrySet()) {
			string += "\"" + e.getKey() + "\":";
			string += "\"" + e.getValue() + "\",";
		}
		return string.substring(0, string.lastIndexOf(",")).toString();
	}

	/**
	 * 对象转换成hashMap
	 */
	public static HashMap<String, Object> object2HashMap(Object obj) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		try {
			// getDeclaredMethods covers only the class's own methods, in no fixed order. Every
			// name starting with "get" is invoked with no arguments, and the first exception stops
			// the loop, leaving a partial map.
			Method[] methods = obj.getClass().getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().startsWith("get")) {
					// replace removes every "get" in the name, not only the prefix; "getTargetX"
					// becomes "TarX", then "tarX".
					String key = methods[i].getName().replace("get", "");
					key = key.substring(0, 1).toLowerCase() + key.substring(1);
					map.put(key, methods[i].invoke(obj));// 得到属性值
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * ArrayList转换成json
	 * 
	 * @param array
	 * @return
	 */
	public String arrayListToJson(ArrayList<String> array) {
		// Elements are wrapped in quotes without escaping; an empty list leaves no ',' and the
		// substring throws.
		String string = "[";
		for (String b : array) {
			string += "\"" + b + "\",";
		}
		return string.substring(0, string.lastIndexOf(",")).toString() + "]";
	}

	/**
	 * HashMap转换成json
	 * 
	 * @param map
	 * @return
	 */
	public static String hashMapToJson(ConcurrentHashMap<String, String> map) {
		// Entry order follows ConcurrentHashMap iteration and is not fixed; an empty map has no
		// ',' to trim and the substring throws.
		String string = "{";
		for (Map.Entry<?, ?> e : map.entrySet()) {
			string += "\"" + e.getKey() + "\":";
			// Values are inserted as-is without escaping, so quotes inside them pass straight into
			// the output.
			if(e.getKey().toString().equals("deviceID") || e.getKey().toString().equals("orderMessages")){
				//如果属于这个两个就不包含引号 ， 因为传递过来的时候已经是json的字符串	    
			    string += e.getValue() + ",";
			}else{
				string += "\"" + e.getValue() + "\",";
			}
		}
		return string.substring(0, string.lastIndexOf(",")).toString() + "}";
	}

	/**
	 * Posts the JSON payload to Constant.getHost() on a new thread when a network is available;
	 * offline, no request is made and the callback is never called.
	 */
	public static void requestGet(final Context context, final String params, final CustomEvent type ,final String timeStr , final Callback callback) {
		boolean isNetworkAvailable = NetWorkInfoUtil.isNetworkAvailable(context);
		if (isNetworkAvailable) {
			new Thread() {
				@Override
				public void run() {
					
					// 请求提交
					ConnectUtil util = ConnectUtil.getInstance();
					String result = util.postJson(Constant.getHost(), params);
					// Success is a substring test, so any response containing "200" counts.
					if (result != null && result.contains("200")) {
						if(type == CustomEvent.ADACTIVE){
							//创建CookieTime
							UdidInfoUtil.saveFileCookieValue(context, Constant.ADM_PRE_COOKIE+"it", timeStr);
							// The install timestamp is saved before the activation flag.
							saveIsInstall(context); //设置激活标识符
						}
					}else{
						// Only failed activations are kept; other failed events are dropped.
						if(type == CustomEvent.ADACTIVE && type == CustomEvent.ADACTIVE){
							saveAdActiveFailedMessage(context,params);
						}
					}
					// Runs on the background thread, and result may be null.
					if (callback != null) {
						callback.onResult(result);
					}
				}
			}.start();
		} else {
			ConvMobiInstance.getLogger().error("network connected is failed!");
			// Offline activations are stored the same way as failed posts.
			if (type == CustomEvent.ADACTIVE) {
				saveAdActiveFailedMessage(context, params);
			}
		}
	}


	/**
	 * 激活成功设置标志位
	 * @param context
	 */
	public static void saveIsInstall(Context context) {
		// Stored in the "sp_isActive" preferences under "is_install".
		SharedPreferenceUtil instance = SharedPreferenceUtil.getInstance("sp_isActive", context);
		instance.saveShareBoolean("is_install", true);
	}

	
	/**
	 * 存储失败的激活信息
	 * @param context
	 * @param params
	 */
	private static void saveAdActiveFailedMessage(Context context, String params) {
		// The payload bytes use the platform default charset and NO_WRAP Base64; the current time
		// in milliseconds is passed as the third argument.
		CustomPreferenceUtil.putString(context, "com.galvizo.convmobisdk.failed.active",
									   Base64.encodeToString(params.getBytes(), Base64.NO_WRAP),
									   System.currentTimeMillis()+"");
	}
}
