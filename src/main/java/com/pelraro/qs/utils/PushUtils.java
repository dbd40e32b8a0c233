/*
 * Holds three public string constants with no methods or other logic.
 */
package com.pelraro.qs.utils;

public class PushUtils {

    public static final String BAIDU_APP_ID ="YOUR_BAIDU_APP_ID";
    public static final String BAIDU_API_KEY = "YOUR_BAIDU_API_KEY";

    public static final String PUSH_LINK = "link_from_push";

}
