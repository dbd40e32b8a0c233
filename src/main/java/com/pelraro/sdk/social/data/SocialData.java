/*
 * Keeps one provider's login session: ids, tokens, expiry and a logged-in flag. isLogged is only
 * recomputed by updateStatus, so call it after copy or clear, since neither method touches
 * isLogged or provider.
 */
package com.pelraro.sdk.social.data;

import com.pelraro.sdk.social.core.Provider;

public class SocialData {
	public String userId = "";
	public String accessToken = "";
	public String refreshToken = "";
	public String expireDate = "";
	public long expiresIn = 0;
	public Provider provider;
	public Boolean isLogged = false;
	
	public SocialData(Provider p){
		provider = p;
	}
	
	/**
	 * Logged in only when both tokens are non-null and non-empty; for example access "abc" with
	 * refresh "" gives false.
	 */
	public void updateStatus(){
		if (accessToken!= null && refreshToken !=null){
			if (!accessToken.isEmpty() && !refreshToken.isEmpty()){
				isLogged = true;
				return;
			}
		}
		
		isLogged = false;
	}
	
	/**
	 * Takes the five session fields from src and keeps this object's provider; a null src throws
	 * NullPointerException.
	 */
	public void copy(SocialData src){
		this.userId = src.userId;
		this.accessToken = src.accessToken;
		this.refreshToken = src.refreshToken;
		this.expireDate = src.expireDate;
		this.expiresIn = src.expiresIn;
	}
	
	public void clear(){
		this.userId = "";
		this.accessToken = "";
		this.refreshToken = "";
		this.expireDate = "";
		this.expiresIn = 0;
	}
	
	
	

}
