package com.pelraro.qs.core;

/**
 * The screen a new post was started from; it travels with the create-post intent by name.
 */
public enum CreatePostFromSource {
    /**
     * Travels by name, so renaming a constant breaks matching with intents that carry the old
     * name.
     */
    Unknown, FromTopicPost
}
