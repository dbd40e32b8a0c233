/*
 * Holds a boxed success flag, null until set, and a status string.
 */
package com.pelraro.qs.data.gson;

public class ResponseData {
    public Boolean success;
    public String status;

    @Override
    public String toString() {
        String description = "";
        description += "success = " + success;
        description += ", status = " + status;
        return description;
    }
}
