/*
 * Its single constant prints as the spaced phrase "Main Page Social Login" rather than its
 * declared name.
 */
package com.pelraro.qs.core.ABTestData;

public enum ABTestProjectName {
    MainPageSocialLogin;

    public String toString() {
        switch (this) {
            case MainPageSocialLogin:
                return "Main Page Social Login";
            default:
                return super.toString();
        }
    }
}
