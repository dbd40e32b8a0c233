/*
 * Parses a JSON string into the given class using a default Gson.
 */
package com.pelraro.qs.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> T changeGsonToBean(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
