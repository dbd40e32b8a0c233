/*
 * Entry point that a host app initializes once with a context and an id, then calls to report
 * registration, login, order, payment and custom events. initial stores the context and a logger
 * in static fields and checks that the context exists and has INTERNET permission. It then copies
 * the WebView user-agent into ConnectUtil and sets up app-id preferences on the caller's thread.
 * After that it starts a thread that collects device, network, OS and screen data and then sends a
 * start or activation event. Every event method forwards to eventHelper.requestUrl, passing the
 * static callback when one is set.
 */
package com.galvizo.square.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.WebView;

import com.galvizo.square.prefs.AppIdInfoPre;
import com.galvizo.square.prefs.GSMInfoPre;
import com.galvizo.square.prefs.NetworkInfoPre;
import com.galvizo.square.prefs.OSInfoPre;
import com.galvizo.square.prefs.ScreenInfoPre;
import com.galvizo.square.utils.ConnectUtil;
import com.galvizo.square.utils.CustomPreferenceUtil;
import com.galvizo.square.utils.Order;
import com.galvizo.square.utils.Reflection;
import com.galvizo.square.utils.SharedPreferenceUtil;
import com.galvizo.square.utils.UdidInfoUtil;
import com.galvizo.square.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 这个类是API类。初始化请看{@link #initial}方法。
 * 
 * <p>
 * 需要先初始化这个类的实例，初始化后方可进行发送激活请求操作等。
 */
public class ConvMobiInstance2{
	/**
	 * Static, so every instance and the static getLogger share one context, callback and logger;
	 * the most recent initial or setCallback call replaces them for all instances.
	 */
	private static Context ctx = null;
	private static SendMessageThread failedThread = null;
	private static SendMessageThread failedActiveThread = null;
	private static Callback callback = null;
	private static ILogger logger = null;
	private static ConvMobiHelper eventHelper = null;
	/**
	 * ctx and logger are set before isValid because checkContext logs through logger; when
	 * validation fails nothing further is initialized, though ctx still holds the given context.
	 */
	public void initial(Context context, String m2id, String channelId) {
		ctx = context;
		logger = new Logger();
		if (isValid(context)) {
			initWebViewSettings();
			initParams(m2id, channelId);
		}
	}
	/**
	 * Behaves like the three-argument initial with a null channel, which initParams treats the
	 * same as an empty one.
	 */
	public void initial(Context context, String m2id) {
		ctx = context;
		logger = new Logger();
		if (isValid(context)) {
			initWebViewSettings();
			initParams(m2id, null);
		}
	}

	/**
	 * Lazily creates a Logger so code running before initial can still log; initial always
	 * replaces it with a fresh instance.
	 */
	public static ILogger getLogger() {
		if (logger == null)
			logger = new Logger();
		return logger;
	}

	public void setDebugMode(boolean isDebug) {
	}

	/**
	 * 设置回调。一旦设置即全局有效。
	 * 
	 * @param cabk 要设置的callback
	 */
	public void setCallback(Callback cabk) {
		callback = cabk;
	}

	/**
	 * TextUtils.isEmpty picks the one-argument initAlldata for a null or "" channelId. App-id data
	 * is set up synchronously, the rest on a new thread, and initOperation runs only after all
	 * four collectors return, so the start or activation event is sent after device data exists.
	 */
	private void initParams(String m2id, String channelId) {
		if (TextUtils.isEmpty(channelId))
			AppIdInfoPre.getInstance(ctx).initAlldata(m2id);
		else
			AppIdInfoPre.getInstance(ctx).initAlldata(m2id, channelId);
		new Thread(new Runnable() {
			public void run() {
				initIDFA(ctx);
				GSMInfoPre.getInstance(ctx).initAlldata();
				NetworkInfoPre.getInstance(ctx).initAlldata();
				OSInfoPre.getInstance(ctx).initAlldata();
				ScreenInfoPre.getInstance(ctx).initAlldata();
				ConvMobiInstance2.this.initOperation();
			}
		}).start();
	}
	
	/**
	 * Only acts when UdidInfoUtil has no stored advertising id. If Play Services are missing or
	 * the check throws, an empty "idfa" is saved in sp_isActive; a found id is not stored here,
	 * and a null id is only logged.
	 */
	public void initIDFA(Context ctx) {
		String androidIDFA = UdidInfoUtil.getCommonValue(ctx,"androidIDFA");
		SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance("sp_isActive", ctx);
		if (TextUtils.isEmpty(androidIDFA)) {
			try {
				boolean isGooglePlayServicesAvailable = Reflection.isGooglePlayServicesAvailable(ctx);
				if (isGooglePlayServicesAvailable) {
					String playAdId = Reflection.getPlayAdId(ctx);
					if(playAdId==null){
						logger.error("Unable to get Google Play Services Advertising ID at start time");
					}
				}else{
					sp.saveShareString("idfa", "");
					logger.error("google play service is missing!!!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				sp.saveShareString("idfa", "");
				logger.error("google play service is missing!!!");
			}
		}
	}

	/**
	 * Sends the start or activation event first, then runs sendQueueTask on the same background
	 * thread.
	 */
	private void initOperation() {
		startOrActive();
		sendQueueTask();
	}

	/**
	 * 检查初始化参数是否合法
	 * 
	 */
	private boolean isValid(Context context) {
		return checkContext(context);
	}

	/**
	 * 检查传入的context是否合法
	 * 
	 * @param context
	 * @return 如果context为null或无INTERNET权限，则不合法
	 */
	private boolean checkContext(Context context) {
		if (context == null) {
			logger.error("Missing context");
			return false;
		}
		if (!Util.checkPermission(context, android.Manifest.permission.INTERNET)) {
			logger.error("Missing permission: INTERNET");
			return false;
		}
		return true;
	}

	/**
	 * 加载webkit的UA信息，并设置给ConnectUtil
	 */
	private void initWebViewSettings() {
		// A WebView is built only to read its default user-agent; any exception is printed and
		// ConnectUtil keeps its previous user agent, so initialization continues.
		try {
			WebView webView = new WebView(ctx);
			String ua = webView.getSettings().getUserAgentString();
			ConnectUtil cu = ConnectUtil.getInstance();
			cu.setUserAgent(ua);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void sendQueueTask() {
	}
	
	/**
	 * Runs sendQueueTask on a new thread so the calling event method returns at once;
	 * sendQueueTask is synchronized, so overlapping threads run it one at a time.
	 */
	private void sendFailedMsg(){
		new Thread(new Runnable() {
			public void run() {
				ConvMobiInstance2.this.sendQueueTask();
			}
		}).start();
	}

	/**
	 * is_install true means an earlier install was recorded, so ADSTART is sent. Otherwise, if the
	 * failed-activation preferences hold any entry, they are resent on a new thread instead of a
	 * new ADACTIVE; a missing or empty preference file sends ADACTIVE.
	 */
	private void startOrActive() {
		boolean isInstall = getInstallValue();
		if (isInstall) {
			if(callback!=null)
				eventHelper.requestUrl(null, null, CustomEvent.ADSTART,0l,callback);
			else
				eventHelper.requestUrl(null, null, CustomEvent.ADSTART,0l);
		} else {
			SharedPreferences sp = 
					CustomPreferenceUtil.getSharedPreferences(ctx, "com.galvizo.convmobisdk.failed.active");
			if(sp!=null && !sp.getAll().isEmpty()){
				new Thread(new Runnable() {
					public void run() {
						ConvMobiInstance2.this.sendActiveFailedRequest();
					}
				}).start();
			}else{
				if(callback!=null)
					eventHelper.requestUrl(null, null, CustomEvent.ADACTIVE,0l,callback);
				else
					eventHelper.requestUrl(null, null, CustomEvent.ADACTIVE,0l);
			}
			
		}
	}
	
	private void sendActiveFailedRequest(){
	}

	/**
	 * 从SharedPreference中取install的值
	 * 
	 * @return sp中的install值
	 */
	private boolean getInstallValue() {
		return SharedPreferenceUtil.getInstance("sp_isActive", ctx)
				.getShareBoolean("is_install");
	}

	/**
	 * 接口方法:<br>
	 * 
	 * <br>注册事件的接口<br>
	 * 
	 * @param userId 用户ID
	 * @param timer 传给请求的时间参数
	 */
	public void doRegisterEvent(String userId, long timer) {
		// Unlike doLoginEvent and the order methods, this does not start sendFailedMsg afterwards.
		if(callback!=null)
			eventHelper.requestUrl(userId, null, CustomEvent.ADREG,timer,callback);
		else
			eventHelper.requestUrl(userId, null, CustomEvent.ADREG,timer);
	}
	
	/**
	 * 接口方法:<br>
	 * 
	 * <br>登陆事件的接口<br>
	 * 
	 * @param userId 用户ID
	 * @param timer 传给请求的时间参数
	 */
	public void doLoginEvent(String userId, long timer) {
		if(callback!=null)
			eventHelper.requestUrl(userId, null, CustomEvent.ADLOGIN,timer,callback);
		else
			eventHelper.requestUrl(userId, null, CustomEvent.ADLOGIN,timer);
		sendFailedMsg();
	}
	
	/**
	 * 接口方法:<br>
	 * 
	 * <br>下单事件的接口，请确保用户非空<br>
	 * 
	 * @param userId 用户ID。 ID不能为null或空
	 * @param orders 订单封装类
	 */
	public void placeOrder(String userId ,Order orders) {
		// A null or empty userId is reported only as a message string through the callback; with
		// no callback the call is dropped silently and nothing is sent.
		if(TextUtils.isEmpty(userId)){
			if(callback!=null)
				callback.onResult("userId cann't be null or empty!");
		}else{
			if(callback!=null)
				eventHelper.requestUrl(userId, orders, CustomEvent.ADORDER,0l,callback);
			else
				eventHelper.requestUrl(userId, orders, CustomEvent.ADORDER,0l);
			sendFailedMsg();
		}
	}
	
	/**
	 * 接口方法:<br>
	 * 
	 * <br>下单事件的接口，请确保用户非空<br>
	 * 
	 * @param userId 用户ID。 ID不能为null或空
	 * @param orders 订单列表
	 */
	private void placeOrderList(String userId ,ArrayList<Order> orders) {
		// Sends the whole list as the payload under the same ADORDER event that placeOrder uses
		// for a single Order.
		if(TextUtils.isEmpty(userId)){
			if(callback!=null)
				callback.onResult("userId cann't be null or empty!");
		}else{
			if(callback!=null)
				eventHelper.requestUrl(userId, orders, CustomEvent.ADORDER,0l,callback);
			else
				eventHelper.requestUrl(userId, orders, CustomEvent.ADORDER,0l);
			sendFailedMsg();
		}
		
	}
	
	/**
	 * 接口方法:<br>
	 * 
	 * <br>支付成功后调用接口，请确保用户非空<br>
	 * 
	 * @param userId 用户ID。 ID不能为null或空
	 * @param orders 支付成功的订单列表
	 */
	private void orderPaySuccList(String userId, ArrayList<Order> orders) {
		if(TextUtils.isEmpty(userId)){
			if(callback!=null)
				callback.onResult("userId cann't be null or empty!");
		}else{
			// Both branches convert the list with Order.createPaySuccOrderList and send the
			// resulting JSONArray as the ADPURCHASE payload; only the callback argument differs.
			if(callback!=null){
				JSONArray orderList = Order.createPaySuccOrderList(orders);
				eventHelper.requestUrl(userId, orderList, CustomEvent.ADPURCHASE,0l,callback);
			}
			else{
				JSONArray orderList = Order.createPaySuccOrderList(orders);
				eventHelper.requestUrl(userId, orderList, CustomEvent.ADPURCHASE,0l);
			}
			sendFailedMsg();
		}
	}
	
	/**
	 * 接口方法:<br>
	 * 
	 * <br>支付成功后调用接口，请确保用户非空<br>
	 * 
	 * @param userId 用户ID。 ID不能为null或空
	 * @param order 支付成功的订单
	 */
	public void orderPaySucc(String userId, Order order) {

		// Unlike orderPaySuccList, the single Order is sent as is, without conversion to a
		// JSONArray.
		if(TextUtils.isEmpty(userId)){
			if(callback!=null)
				callback.onResult("userId cann't be null or empty!");
		}else{
			if(callback!=null){
				eventHelper.requestUrl(userId, order, CustomEvent.ADPURCHASE,0l,callback);
			}
			else{
				eventHelper.requestUrl(userId, order, CustomEvent.ADPURCHASE,0l);
			}
			sendFailedMsg();
		}
	}
	
	/**
	 * 接口方法:<br>
	 * 
	 * <br>自定义事件的接口<br>
	 * 
	 * @param customevent 自定义事件
	 * @param timer 传给请求的时间参数
	 */
	public void doCustomerEvent(CustomEvent customevent, long timer) {
		// Custom events carry no userId or order payload; only the event object and timer are
		// passed.
		if(callback!=null)
			eventHelper.requestUrl(null, null, customevent,timer,callback);
		else
			eventHelper.requestUrl(null, null, customevent,timer);
		sendFailedMsg();
	}

	/**
	 * 主动垃圾回收方法
	 * 
	 */
	public void onDestroy() {
		// Only asks the JVM to collect garbage; the static fields still reference ctx, callback
		// and logger, so those objects stay reachable.
		System.gc();
	}
}
