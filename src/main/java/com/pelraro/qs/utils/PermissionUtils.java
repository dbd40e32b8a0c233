package com.pelraro.qs.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * True if the app holds the permission.
     */
    public static boolean check(Context context, String permission) {
        // Inside an incoming IPC call this checks the calling process instead of only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
