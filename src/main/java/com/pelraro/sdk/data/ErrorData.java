/*
 * One error entry with code and detail; toString prints both, showing null as "null".
 */
package com.pelraro.sdk.data;

/**
 * 错误详情
 */
public class ErrorData {

    public String code;
    public String detail;

    @Override
    public String toString() {
        String strResp = "code = " + this.code + ", details = " + this.detail;

        return strResp;
    }
}
