/*
 * Plain holder of per-account fields such as avatar, language, push status and theme, with no
 * behavior.
 */
package com.pelraro.qs.data;

public class WalkingData {
    public String avatar;
    public String email_value_flag;
    public boolean has_read_term_and_con;
    public String icon;
    public String id;
    public String lang;
    public String phone_approval_key;
    public String phone_value_flag;
    public boolean push_status;
    public String theme_id;

}
