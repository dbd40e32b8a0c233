/*
 * Login-related server settings with two integer intervals; toString prints both, and unset fields
 * stay 0.
 */
package com.pelraro.sdk.data.gson;

/**
 * 服务端配置信息/登录相关
 */
public class ConfigurationLoginData {

    public int resend_interval;

    public int voicecall_interval;

    @Override
    public String toString() {
        String strReq = "resend_interval = " + this.resend_interval;
        strReq += ", voicecall_interval = " + this.voicecall_interval;
        return strReq;
    }
}
