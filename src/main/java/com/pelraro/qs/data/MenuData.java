/*
 * Holds one menu entry's image, two title variants, link and creation time, with a toString
 * listing all five.
 */
package com.pelraro.qs.data;

public class MenuData {

    public String img;
    public String title_sc;
    public String title_tc;
    public String link;
    public String created_at;

    public String toString(){
        String string = "";
        string += "img = " + img;
        string += ", title_sc = " + title_sc;
        string += ", title_tc = " + title_tc;
        string += ", link = " + link;
        string += ", created_at = " + created_at;
        return string;
    }
}
