package com.pelraro.qs.core;

/**
 * What a like points at; toString gives the path word of the likes URL, e.g. v1/posts/{id}/likes.
 */
public enum LikeType {
    Post, Member;

    @Override
    public String toString() {
        switch (this) {
            case Post:
                return "posts";
            case Member:
                return "members";
        }
        // Both constants return above; Java still needs a return after a switch that has no
        // default.
        return super.toString();
    }
}
