/*
 * Builds HTTP header values: the User-Agent from APIManager's app info and a Bearer Authorization
 * from tokens held by the HeHaManager singleton.
 */
package com.pelraro.sdk.utils;

import com.pelraro.sdk.core.APIManager;
import com.pelraro.sdk.social.HeHaManager;

public class APIUtils {

    public static final String USER_AGENT = "User-Agent";
    public static final String AUTHORIZATION = "Authorization";

    public static String getUserAgent(){
        return APIManager.getInstance().getAppInfo();
    }

    /**
     * A null or empty token still yields a header: "Bearer " with nothing after the space.
     */
    public static String getAuthorization(){
        String accessToken = HeHaManager.getInstance().accessToken;
        if(accessToken==null|| accessToken.isEmpty()) accessToken= "";
        return "Bearer "+accessToken;
    }

    /**
     * With true, a non-empty serverToken wins; with false, or a null or empty server token, falls
     * back to the user access token.
     */
    public static String getAuthorization(boolean userserverToken){
        if(userserverToken){
            String serverToken = HeHaManager.getInstance().serverToken;
            if(serverToken!=null && !serverToken.isEmpty()){
                return "Bearer "+serverToken;
            }
        }
        return getAuthorization();
    }
}
