/*
 * Constants for country selection: one string key and two integers, 101 and 5.
 */
package com.pelraro.qs.utils;

public class CountryUtils {
    public static final String COUNTRY_DATA = "countryData";
    public static final int SELECT_COUNTRY = 101;
    public static final int HOT_COUNTRY_COUNT = 5;
}
