package com.pelraro.qs.data;

/**
 * An interest the user can pick, from the interest_tag list of the general configuration.
 */
public class InterestTagData {
    private String tagName;
    /**
     * There is a getter but no setter, so this stays false unless the field is filled some other
     * way.
     */
    private boolean selected;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean isSelected() {
        return selected;
    }
}
