/*
 * Joins event dispatching with SocialInterface, implementing every interface method as a no-op:
 * nothing happens and isAppInstalled reports false. It also carries shared session state (tokens,
 * ids, user info), which none of these methods read or write.
 */
package com.pelraro.sdk.social.events;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelraro.sdk.core.APIResponseTask;
import com.pelraro.sdk.social.SocialInterface;
import com.pelraro.sdk.social.data.SocialData;
import com.pelraro.sdk.social.data.UserInfoData;

public class SocialEventDispatcher extends EventDispatcher implements SocialInterface {

    /**
     * Null until assigned elsewhere; code using it must check for null.
     */
    public SocialData socialData =null;
    public UserInfoData userInfo = new UserInfoData();
    public String accessToken = "";
    public String refreshToken = "";
    public String openId = ""; //open id
    public String userId = ""; //user id

    /**
     * Ignores both method name and arguments.
     */
    public void invoke(String method, Object[] args){}

    @Override
    public void register(Context context) {

    }


    @Override
	public void  auth(Context context){
	}
	
	@Override
	public void clearData(){
		
	}
	
	@Override
	public void  renewAccessToken(APIResponseTask responseTask){
		
	}
		
	@Override
	public void  getUserInfo(APIResponseTask responseTask){
		
	}
	
	@Override
	public void presetData(String userId,String accessToken, String refreshToken){
		
	}

	/**
	 * Always false here, so callers see the app as missing unless this is overridden.
	 */
	@Override
	public boolean isAppInstalled() {
		return false;
	}
	
	@Override
	public void share(Context context, String[] shareStrings){
		
	}
	
	@Override
	public void share(Context context, String[] shareStrings, Bitmap thumb){
		
	}
	
	@Override
	public void share(Context context, ShareData shareData) {
	}

}
