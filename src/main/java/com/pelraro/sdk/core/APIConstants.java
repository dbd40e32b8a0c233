/*
 * Static app identity used to build a User-Agent string. initApp records the app code, OS release
 * and package versionName, then clears the cached string. getAppInfoForUserAgent rebuilds it on
 * first use, for example code QS, version 1.2 and release 6.0 give QS/1.2 (AOS 6.0), and returns
 * the cached copy afterwards.
 */
package com.pelraro.sdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class APIConstants {

    private static String DEVICE_OS = "AOS";
    private static String appCode = "SDK";
    private static String appVersion = "0.0.0";
    private static String osVersion = "0.0.0";
    private static String appInfo = "";


    public static void initApp(Context context, String appCode){
        APIConstants.appCode = appCode;
        APIConstants.osVersion = Build.VERSION.RELEASE;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            APIConstants.appVersion = pInfo.versionName;
            APIConstants.appInfo = "";
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, appVersion and the cached string keep their earlier
            // values.
            e.printStackTrace();
        }
    }


    public static String getAppInfoForUserAgent(){
        if (appInfo.isEmpty()) {
            String agentValue;
            agentValue = appCode + "/" + appVersion + " (" + DEVICE_OS + " " + osVersion + ")";
            appInfo = agentValue;
        }

        return appInfo;
    }
}
