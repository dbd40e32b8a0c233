/*
 * Lists user gender values, and toString renders each as a lowercase word, for example NA as "na"
 * instead of the constant name.
 */
package com.pelraro.sdk.social.core;

public enum Gender {
    Male, Female, NA, Unknown;

    @Override
    public String toString() {
        String string = super.toString();
        switch (this) {
            case Male:
                string = "male";
                break;
            case Female:
                string = "female";
                break;
            case NA:
                string = "na";
                break;
            case Unknown:
                string = "unknown";
                break;
            default:
                string = super.toString();
        }
        return string;
    }
};
