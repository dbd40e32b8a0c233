/*
 * Wraps a list of AdData together with rotate_time, which stays 5 unless it is set.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.AdData;

import java.util.ArrayList;
import java.util.List;

public class AdList {
    public List<AdData> ads = new ArrayList<>();
    public int rotate_time = 5;

    @Override
    public String toString() {
        String data = "";
        // When the list is null it is left out, and the text then starts with the comma.
        if(ads != null) {
            data += "data = " + ads.toString();
        }
        data += ", rotate_time = " + rotate_time;
        return data;
    }
}
