/*
 * Carries an access token that starts as an empty string, not null.
 */
package com.pelraro.sdk.data.gson;

/**
 * 验证码、TOKEN信息
 */
public class TokenData {

    public String access_token = "";

    @Override
    public String toString() {
        String strReq = "access_token = " + this.access_token;
        return strReq;
    }
}
