/*
 * Wraps PostData items with a total, starting as an empty list and zero, and prints both for
 * logging.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.PostData;

import java.util.ArrayList;
import java.util.List;

public class PostList {
    public List<PostData> data = new ArrayList<>();
    public int total = 0;

    @Override
    public String toString() {
        String description = "";
        if(data != null) {
            description += "data = " + data.toString();
        }
        description += ", total = " + total;
        return description;
    }
}
