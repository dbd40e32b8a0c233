/*
 * Holds a WeChat token response: access and refresh tokens, lifetime, openid, granted scope and
 * unionid, all as public fields.
 */
package com.pelraro.sdk.social.data;

public class WeChatData {

    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

    public WeChatData(){
    }

    /**
     * Unlike the other token holders, every field is printed, with null fields shown as "null".
     */
    public String toString(){
        String response = "";
        response = response + "access_token = "+access_token;
        response = response + ", expires_in = "+expires_in;
        response = response + ", refresh_token = "+refresh_token;
        response = response + ", openid = "+openid;
        response = response + ", scope = "+scope;
        response = response + ", unionid = "+unionid;

        return response;
    }
}
