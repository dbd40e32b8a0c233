package com.pelraro.qs;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.pelraro.qs";
    public static final String BUILD_TYPE = "production";
    public static final String FLAVOR = "Tencent";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.1.1.2070";
    public static final int MODE_DEBUG = 0;
    public static final int MODE_PRODUCTION = 3;
    public static final int MODE_RELEASE = 1;
    public static final int MODE_UAT = 2;
    public static final int BUILD_MODE = 3;
}
