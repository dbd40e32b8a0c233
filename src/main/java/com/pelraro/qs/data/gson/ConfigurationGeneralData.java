/*
 * Holds general settings: category, city and interest tag lists that start empty, two interval
 * values, the same version and update strings as AppVersionData, and a default place image string.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.CategoryData;
import com.pelraro.qs.data.CityData;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationGeneralData {
    public List<CategoryData> categories = new ArrayList<>();
    public List<CityData> cities = new ArrayList<>();
    public List<String> interest_tag = new ArrayList<>();
    public int voicecall_interval;
    public int resend_interval;
    public String aos_app_version;
    public String aos_min_app_version;
    public String aos_force_update_msg_sc;
    public String aos_force_update_msg_tc;
    public String aos_update_url;
    public String default_place_img;
}
