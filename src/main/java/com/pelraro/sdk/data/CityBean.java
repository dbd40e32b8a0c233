package com.pelraro.sdk.data;

/**
 * 城市数据: one entry of json/city_code_list_sc.json or of the server's city list.
 */
public class CityBean {

    public String city;

    public String pinyin;

    /**
     * Map provider's city code; the key of APIObjectCache's city map.
     */
    public String amap_code;

}
