/*
 * Holds a member's id, phone details, name, follow flag, gender, profile image and a WalkingData
 * value.
 */
package com.pelraro.qs.data;

public class MemberData {

    public String id;
    public String area_code;
    public String mobile;
    public String username;
    public boolean is_follow;
    public String gender;
    public String profile_img;

    public WalkingData walking;
}
