/*
 * Holds one category's id, its two names, several icon URLs and a creation time. POIData treats a
 * list of these as ordered by id: it reads entry category_id - 1 and takes one of the icon fields
 * from it. toString lists every field.
 */
package com.pelraro.qs.data;

public class CategoryData {
    public int id;
    public String name_sc;
    public String name_tc;
    /**
     * POIData's getCategoryColorImageUrl returns this field. The normal, gray and white getters
     * return icon_normal, icon_s_gray and icon_s_white.
     */
    public String icon;
    public String icon_normal;
    public String icon_s_gray;
    public String icon_s_white;
    public String icon_color;
    public String created_at;

    public String toString(){
        String string = "";
        string += "id = " + id;
        string += ", name_sc = " + name_sc;
        string += ", name_tc = " + name_tc;
        string += ", icon = " + icon;
        string += ", icon_normal = " + icon_normal;
        string += ", icon_s_gray = " + icon_s_gray;
        string += ", icon_s_white = " + icon_s_white;
        string += ", icon_color = " + icon_color;
        string += ", created_at = " + created_at;
        return string;
    }
}
