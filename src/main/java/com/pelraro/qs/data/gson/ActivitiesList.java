/*
 * Wraps a list of ActivitiesData that starts empty, and prints it for logging.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.ActivitiesData;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesList {
    public List<ActivitiesData> ads = new ArrayList<>();

    @Override
    public String toString() {
        StringBuilder data = new StringBuilder();

        // A null list gives an empty string.
        if(ads != null) {
            data.append("data = ").append(ads.toString());
        }

        return data.toString();
    }
}
