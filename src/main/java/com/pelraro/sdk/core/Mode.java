/*
 * Two build modes; toString gives lower-case names, e.g. Debug prints "debug".
 */
package com.pelraro.sdk.core;

/**
 * 提供了编码过程中配置出发行版和测试版的接口
 */

public enum Mode {
    Release, Debug;

    public String toString() {
        switch (this) {
            case Release: return "release";
            case Debug: return "debug";
        }
        return super.toString();
    }

}
