/*
 * Holds a WeChat user profile: nickname, avatar URL and sex, kept as a String.
 */
package com.pelraro.sdk.social.data;

public class WeChatUserData {
    public String nickname;
    public String headimgurl;
    public String sex;

    public WeChatUserData() {
    }

    /**
     * Fields start as null, so an unfilled instance prints "null" for each.
     */
    public String toString(){
        String response = "";
        response = response + "nickname = "+nickname;
        response = response + ", headimgurl = "+headimgurl;
        response = response + ", sex = "+sex;

        return response;
    }
}
