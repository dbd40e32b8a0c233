/*
 * Prints the two constants as lowercase "weibo" and "wechat", while valueOf still expects the
 * capitalised declared names.
 */
package com.pelraro.qs.core.ABTestData;

public enum ABTestSocialType {
    Weibo,
    WeChat;

    public String toString() {
        switch (this) {
            case Weibo:
                return "weibo";
            case WeChat:
                return "wechat";
            default:
                return super.toString();
        }
    }
}
