/*
 * Its one constant prints as "SocialLoginEvent", matching its declared name, so toString and
 * name() agree.
 */
package com.pelraro.qs.core.ABTestData;

public enum ABTestViewEvent {
    SocialLoginEvent;

    public String toString() {
        switch (this) {
            case SocialLoginEvent:
                return "SocialLoginEvent";
            default:
                return super.toString();
        }
    }
}
