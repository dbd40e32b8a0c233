/* Stand-in for the Sina Weibo SDK, which no package registry serves: only the members the app calls. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/** A Weibo user profile; gender is "m", "f" or "n". */
public class User {
    public String screen_name;
    public String gender;
    public String profile_image_url;

    /** Null when the text is not a JSON object. */
    public static User parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User user = new User();
            user.screen_name = o.optString("screen_name");
            user.gender = o.optString("gender");
            user.profile_image_url = o.optString("profile_image_url");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
