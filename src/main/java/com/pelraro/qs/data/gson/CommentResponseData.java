/*
 * Pairs a boxed success flag with one CommentData.
 */
package com.pelraro.qs.data.gson;

import com.pelraro.qs.data.CommentData;

public class CommentResponseData {
    public Boolean success;
    public CommentData comment;

    @Override
    public String toString() {
        String description = "";
        // comment must be non-null here, since its toString is called directly.
        description += "comment = " + comment.toString();
        description += ", success = " + success;
        return description;
    }
}
