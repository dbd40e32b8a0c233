/*
 * Error entries of a failed request; toString joins them via ErrorData.toString, giving an empty
 * string if the list is null.
 */
package com.pelraro.sdk.data.gson;

import com.pelraro.sdk.data.ErrorData;

import java.util.List;

/**
 * 发生错误时的错误列表
 */
public class ErrorList {

    public List<ErrorData> errors;

    @Override
    public String toString() {
        String str = "";
        if (this.errors != null) {
            str += "errors = " + this.errors.toString();
        }
        return str;
    }

}
