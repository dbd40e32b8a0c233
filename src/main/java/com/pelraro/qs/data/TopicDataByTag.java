package com.pelraro.qs.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A topic (v1/topics/{id}): its name, counts and the tags whose posts it shows.
 */
public class TopicDataByTag implements Serializable {
    /**
     * Serializable, so every field must stay serializable too, including the actual List that is
     * stored in tags.
     */
    public String name;
    public int total_likes;
    public int total_posts;
    public List<String> tags;

    /**
     * The tags joined by commas, as the posts query takes them; "" without tags.
     */
    public String convertTagsString() {
        // For example, ["food", "cafe"] gives "food,cafe", and a null list gives "".
        return tags == null ? "" : TextUtils.join(",", tags);
    }
}
