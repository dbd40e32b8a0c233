/*
 * Holds the action names and extra keys that LocationReceiver matches and reads; a broadcast must
 * use these exact strings to reach updateLocation or the failure branch.
 */
package com.pelraro.qs.location;

public class Constants {

    public final static String INTENT_ACTION_UPDATE_DATA = "update_data";
    public final static String INTENT_ACTION_UPDATE_DATA_FAILED = "update_data_failed";
    public final static String INTENT_ACTION_UPDATE_DATA_EXTRA_LATITUDE = "update_data_extra_latitude";
    public final static String INTENT_ACTION_UPDATE_DATA_EXTRA_LONGITUDE = "update_data_extra_longitude";
    public final static String INTENT_ACTION_UPDATE_DATA_CURRENT_CITY_NAME = "update_data_current_city_name";
    public final static String INTENT_ACTION_UPDATE_DATA_CITY_CODE = "update_data_city_code";

}
