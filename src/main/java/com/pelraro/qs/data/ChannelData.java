/*
 * Holds one channel's image, two title variants, two subtitle variants, a colour code, a link and
 * a creation time. toString prints every field except id.
 */
package com.pelraro.qs.data;

public class ChannelData {

    public int id;
    public String img;
    public String title_sc;
    public String title_tc;
    public String color_code;
    public String sub_title_sc;
    public String sub_title_tc;
    public String link;
    public String created_at;

    public String toString(){
        String string = "";
        string += "img = " + img;
        string += ", title_sc = " + title_sc;
        string += ", title_tc = " + title_tc;
        string += ", color_code = " + color_code;
        string += ", sub_title_sc = " + sub_title_sc;
        string += ", sub_title_tc = " + sub_title_tc;
        string += ", link = " + link;
        string += ", created_at = " + created_at;
        return string;
    }
}
