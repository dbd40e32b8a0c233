/*
 * Keeps a list of comments and a separate total.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.CommentData;

import java.util.ArrayList;
import java.util.List;

public class CommentList {
    private List<CommentData> data = new ArrayList<>();
    private int total = 0;

    public List<CommentData> getDataList() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Only raises total, while addCommentData only grows the list, so both are needed to keep the
     * two in step.
     */
    public void addTotal() {
        total++;
    }

    /**
     * Inserts at the front, so the most recently added comment comes first.
     */
    public void addCommentData(CommentData commentData) {
        data.add(0, commentData);
    }
}
