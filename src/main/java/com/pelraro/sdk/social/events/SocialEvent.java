/*
 * Concrete Event for auth, user-info and share results. Each constructor fills provider and type
 * plus a subset of result, userInfoData and errorMessage; fields a constructor does not set keep
 * Java defaults (false or null). source is only set through setSource, so it is null until a
 * dispatcher or caller assigns it.
 */
package com.pelraro.sdk.social.events;

import com.pelraro.sdk.social.core.Provider;
import com.pelraro.sdk.social.data.UserInfoData;

public class SocialEvent implements Event {
	
	/**
	 * Event type strings that listeners compare against getType().
	 */
	public static final String onGetUserInfoComplete = "on_get_user_info_complete";
	public static final String onAuthComplete = "on_auth_complete";
	public static final String onShareComplete = "on_share_complete";
	protected String type;
	protected Object source;
	public boolean result;
	public UserInfoData userInfoData;
	public String errorMessage; 
	public Provider provider;

	/**
	 * Used for results that carry a profile; errorMessage stays null.
	 */
	public SocialEvent(Provider provider, String type, boolean result, UserInfoData userInfoData) {
        this.provider = provider;
		this.type = type;
		this.result = result;
		this.userInfoData = userInfoData;
	}

    /**
     * Neither userInfoData nor errorMessage is set, so both getters return null.
     */
    public SocialEvent(Provider provider, String type, boolean result) {
        this.provider = provider;
        this.type = type;
        this.result = result;
    }

    /**
     * Failure form: errorMessage is set, userInfoData stays null.
     */
    public SocialEvent(Provider provider, String type, boolean result, String errorMessage) {
        this.provider = provider;
        this.type = type;
        this.result = result;
        this.errorMessage=errorMessage;
    }

    /**
     * result defaults to false, so this form reads as unsuccessful unless result is assigned
     * later.
     */
    public SocialEvent(Provider provider, String type) {
        this.provider = provider;
		this.type = type;
	}

    @Override
    public String getType(){
        return this.type;
    }

    @Override
    public Provider getProvider(){ return this.provider;}


    /**
     * Changing type after dispatch does not move the event between listener groups already
     * notified.
     */
    public void setType(String type){
        this.type = type;
    }
	
	@Override
	public boolean getResult(){
		return this.result;
	}
	
	@Override
	public UserInfoData getUserInfoData(){
		return this.userInfoData;
	}
	
	@Override
	public String getErrorMessage(){
		return this.errorMessage;
	}

    /**
     * provider is also a public field, so it can change without this setter.
     */
    public void setProvider(Provider provider){
        this.provider = provider;
    }

    @Override
    public Object getSource() {
        return source;
    }

    @Override
    public void setSource(Object source) {
        this.source = source;
    }
}
