/*
 * Lists the supported login providers and maps each to a lowercase string and a manager class
 * name. SocialUtils uses the lowercase string as the suffix of each provider's SharedPreferences
 * file name.
 */
package com.pelraro.sdk.social.core;

public enum Provider {
    HeHa, Weibo, WeChat, QQ, Guest, Facebook, Twitter;

    @Override
    public String toString() {
        // Each constant has its own case, for example WeChat returns "wechat", so super.toString()
        // is only a starting value.
        String string = super.toString();
        switch (this) {
            case HeHa:
                string = "heha";
                break;
            case Weibo:
                string = "weibo";
                break;
            case WeChat:
                string = "wechat";
                break;
            case QQ:
                string = "qq";
                break;
            case Guest:
                string = "guest";
                break;
            case Facebook:
                string = "facebook";
                break;
            case Twitter:
                string = "twitter";
                break;
            default:
                string = super.toString();
        }
        return string;
    }

    /**
     * Returns a bare class name with no package prefix, for example QQ gives "TencentQQManager".
     */
    public String getClassName() {
        String string = "";
        switch (this) {
            case HeHa:
                string = "HeHaManager";
                break;
            case Weibo:
                string = "SinaWeiboManager";
                break;
            case WeChat:
                string = "WeChatManager";
                break;
            case QQ:
                string = "TencentQQManager";
                break;
            case Guest:
                string = "GuestManager";
                break;
            case Facebook:
                string = "FacebookManager";
                break;
            case Twitter:
                string = "TwitterManager";
                break;
            default:
                string = "";
                break;
        }
        return string;
    }
};
