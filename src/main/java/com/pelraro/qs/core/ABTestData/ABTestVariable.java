/*
 * Its one constant prints as "SocialType", identical to its declared name and to name().
 */
package com.pelraro.qs.core.ABTestData;

public enum ABTestVariable {
    SocialType;

    public String toString() {
        switch (this) {
            case SocialType:
                return "SocialType";
            default:
                return super.toString();
        }
    }
}
