/*
 * Holds a city with a String id, its two names and a list of AreaData.
 */
package com.pelraro.qs.data;

import java.util.List;

public class CityData {
    public String id;
    public String name_sc;
    public String name_tc;
    public List<AreaData> areas;

    public String toString(){
        String string = "";
        string += "id = " + id;
        string += ", name_sc = " + name_sc;
        string += ", name_tc = " + name_tc;
        // areas is appended only when it is non-null, so a city without a list still prints.
        if(areas != null){
            string += "areas = " + areas.toString();
        }
        return string;
    }
}
