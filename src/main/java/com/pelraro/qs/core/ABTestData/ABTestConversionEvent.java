/*
 * Gives each of its three constants a string through toString that spells the constant's own name,
 * so the printed value equals name() for every one.
 */
package com.pelraro.qs.core.ABTestData;

public enum ABTestConversionEvent {
    WeiboLoginEvent_A,
    WeiboLoginEvent,
    WeChatLoginEvent;

    public String toString() {
        switch (this) {
            case WeiboLoginEvent_A:
                return "WeiboLoginEvent_A";
            case WeiboLoginEvent:
                return "WeiboLoginEvent";
            case WeChatLoginEvent:
                return "WeChatLoginEvent";
            default:
                return super.toString();
        }
    }
}
