/*
 * Keeps app identifiers (m2id, user id, it, channel) in the shared "sp_isActive" preferences store
 * through a lazily built singleton, so getInstance must run before any getter or setter.
 */
package com.galvizo.square.prefs;

import android.content.Context;

import com.galvizo.square.utils.SharedPreferenceUtil;

public class AppIdInfoPre {
	private static AppIdInfoPre mInstance = null;
	private static Context mContext = null;
	private static SharedPreferenceUtil sp;
	private AppIdInfoPre(){}
	/**
	 * Only the first call, or the first call after terminateSDK, builds the instance and the store
	 * handle; later calls just swap the remembered context.
	 */
	public static AppIdInfoPre getInstance(Context mcontext){
		if(mInstance != null){
			mContext = mcontext;
			return mInstance;
		}
		mInstance = new AppIdInfoPre();
		mContext = mcontext;
		sp = SharedPreferenceUtil.getInstance("sp_isActive", mContext);
		return mInstance;
	}

	public void initAlldata(String m2id,String ch) {
		setM2id(m2id);
		setAppCh(ch);
	}

	public void initAlldata(String m2id) {
		setM2id(m2id);
	}

	public void setM2id(String m2id){
		// A null or empty m2id leaves any stored value untouched.
		if(m2id != null && m2id.length() > 0)
			sp.saveShareString("m2id", m2id);
	}
	public void setAppUserId(String uid){
		sp.saveShareString("uid", uid);
	}
	public void setAppIt(String it){
		sp.saveShareString("it", it);
	}
	/**
	 * 渠道
	 */
	public void setAppCh(String ch){
		sp.saveShareString("ch", ch);
	}
	public String getAppIdfa(){
		return sp.getShareString("idfa");
	}
	public String getAppM2Id() {
		return sp.getShareString("m2id");
	}
	public String getAppUserId() {
		return sp.getShareString("uid");
	}
	public String getAppIt() {
		return sp.getShareString("it");
	}
	public String getAppCh() {
		return sp.getShareString("ch");
	}
	public void terminateSDK(){
		mInstance = null;
	}
	/**
	 * 清除所有存储数据
	 */
	public void clear(){
		// Empties the whole store, which the other Pre classes also write to.
		sp.clearAllDataInSP();
	}
}
