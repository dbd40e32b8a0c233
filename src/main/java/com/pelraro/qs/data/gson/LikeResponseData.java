/*
 * Pairs a boxed success flag with one LikeData. toString needs like to be non-null.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.LikeData;

public class LikeResponseData {
    public Boolean success;
    public LikeData like;

    @Override
    public String toString() {
        String description = "";
        description += "like = " + like.toString();
        description += ", success = " + success;
        return description;
    }
}
