/*
 * Holds a QQ login result: openid, access token, lifetime, pay token and a ret code, all as public
 * fields.
 */
package com.pelraro.sdk.social.data;

public class QQData {
    public String openid;
    public String access_token;
    public long expires_in;
    public String pay_token;
    public int ret;

    public QQData(){
    }

    /**
     * Only openid, access_token and expires_in go into the text; pay_token and ret are left out.
     */
    public String toString(){
        String response = "";
        response = response + "openid = "+openid;
        response = response + ", access_token = "+access_token;
        response = response + ", expires_in = "+expires_in;

        return response;
    }
}
