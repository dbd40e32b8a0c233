/*
 * Holds a tag group name and its list of tag strings. toString adds the tags only when the list is
 * non-null.
 */
package com.pelraro.qs.data;

import java.util.List;

public class POITagData {
    public String name;
    public List<String> tags;

    public String toString(){
        String string = "";
        string += "name = " + name;
        if(tags != null){
            string += ", tags = " + tags.toString();
        }
        return string;
    }
}
