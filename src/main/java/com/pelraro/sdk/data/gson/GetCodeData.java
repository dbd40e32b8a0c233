/*
 * Wrapper for a single code string, null until assigned.
 */
package com.pelraro.sdk.data.gson;

/**
 * 获取短信、语音验证码信息
 */
public class GetCodeData {

    public String code;

}
