/*
 * Four server environments; toString gives each lower-case name, e.g. UAT prints "uat", and
 * SettingsManager.init switches on them.
 */
package com.pelraro.sdk.core;

/**
 * 提供编码过程中配置不同服务器环境的接口
 */
public enum Server {
    Development
    , UAT
    , Staging
    , Production;

    public String toString() {
        switch (this) {

            case Development: return "development";
            case UAT: return "uat";
            case Staging: return "staging";
            case Production: return "production";
        }
        return super.toString();
    }

}
