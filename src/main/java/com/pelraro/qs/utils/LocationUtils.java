/*
 * Converts a distance into a display string with one decimal place, in metres or kilometres.
 */
package com.pelraro.qs.utils;

import com.pelraro.qs.core.GPSLocationManager;

public class LocationUtils {
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TITLE = "title";
    public static final String SNIPPET = "snippet";

    /**
     * The input is in kilometres. For example, 0.3456 gives 345.6 m, while 1.26 becomes 1260 m,
     * then 12.6 rounds to 13, giving 1.3 km. With location disabled the result is empty.
     */
    public static String getDistanceString(double distance) {
        distance = distance * 1000; // turn to meters
        String resultString = "";
        if (!GPSLocationManager.getInstance().isEnableLocated())
            resultString = "";
        else if (distance < 1000)
            resultString = (Math.round(distance * 10) / 10.0) + " m";
        else
            resultString = (Math.round(distance / 1000 * 10) / 10.0) + " km";
        return resultString;
    }

}
