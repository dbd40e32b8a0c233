/*
 * Request result; success is a boxed Boolean, so it stays null, not false, when unset.
 */
package com.pelraro.sdk.data.gson;

/**
 * 提交请求返回
 */
public class ResponseData {

    public Boolean success;

    public String status;

    @Override
    public String toString() {
        String strResp = "";
        strResp += "success = " + this.success;
        strResp += ", status = " + this.status;

        return strResp;
    }

}
