/*
 * Holds one HeHa token response: provider name, access and refresh tokens, user id, token type and
 * lifetime in expires_in, all as public fields.
 */
package com.pelraro.sdk.social.data;

public class HeHaData {
    public String social;
    public String access_token;
    public String uid;
    public String token_type;
    public String refresh_token;
    public int expires_in;

    public HeHaData(){
    }

    @Override
    public String toString(){
        // The text leaves out token_type and expires_in.
        String result = "access_token = "+access_token;
        result = result + ", refresh_token = "+refresh_token;
        result = result + ", social = "+social;
        result = result + ", uid = "+uid;
        return result;
    }
}
