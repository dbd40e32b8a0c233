/*
 * Holds a user's id, name, flag, groups, profile image and creation time.
 */
package com.pelraro.qs.data;

import java.util.List;

public class KOLData {
    public String id;
    public String username;
    public boolean is_kol;
    public String created_at;
    public List groups;
    public String profile_img;
    /**
     * Defaults to false. It is not part of toString.
     */
    public boolean isLike = false;  // Like this KOL ?

    public String toString(){
        String string = "";
        string += "username = " + username;
        string += ", is_kol = " + is_kol;
        string += ", created_at = " + created_at;
        string += ", groups = " + groups;
        string += ", profile_img = " + profile_img;
        string += ", id = " + id;
        return string;
    }
}
