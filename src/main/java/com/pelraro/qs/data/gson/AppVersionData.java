/*
 * Holds the app's current and minimum version strings, two force-update messages and an update
 * URL, all as strings, with a toString for logging.
 */
package com.pelraro.qs.data.gson;

public class AppVersionData {
    public String aos_app_version;
    public String aos_min_app_version;
    public String aos_force_update_msg_sc;
    public String aos_force_update_msg_tc;
    public String aos_update_url;

    @Override
    public String toString() {
        String description = "";

        description += "aos_app_version = " + aos_app_version;
        description += ", aos_min_app_version = " + aos_min_app_version;
        description += ", aos_force_update_msg_sc = " + aos_force_update_msg_sc;
        description += ", aos_force_update_msg_tc = " + aos_force_update_msg_tc;
        description += ", aos_update_url = " + aos_update_url;

        return description;
    }
}
