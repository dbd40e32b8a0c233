/*
 * Holds an area's int id and its name_sc and name_tc values, with a toString that prints all
 * three.
 */
package com.pelraro.qs.data;

public class AreaData {
    public int id;
    public String name_sc;
    public String name_tc;

    public String toString(){
        String string = "";
        string += "id = " + id;
        string += ", name_sc = " + name_sc;
        string += ", name_tc = " + name_tc;
        return string;
    }
}
