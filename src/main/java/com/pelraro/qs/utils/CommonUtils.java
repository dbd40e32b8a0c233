package com.pelraro.qs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelraro.qs.R;

public class CommonUtils {

    /** Two clicks closer than this count as a double click. */
    private static final long DOUBLE_CLICK_MILLIS = 500;
    /**
     * This time is shared by every caller, so two clicks on different buttons also count as a
     * double click; it starts at 0, so the first call is false.
     */
    private static long lastClickTime = 0;

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToastShort(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToastNoNetworkOnLoadData(Context context) {
        showToastShort(context, R.string.alert_no_network_load);
    }

    public static void showToastNoNetworkOnSubmit(Context context) {
        showToastShort(context, R.string.alert_no_network_submit);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds the result: 3dp at density 1.5 is 4.5, plus 0.5 is 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNum(String str) {
        // An empty string is false, since + needs at least one digit; only ASCII 0-9 count.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * A name the user has not chosen: empty, or the digits of the mobile number it was made from.
     */
    public static boolean isDefaultUserName(String name) {
        return TextUtils.isEmpty(name) || isNum(name);
    }

    /**
     * True when the previous call was less than half a second ago.
     */
    public static synchronized boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        boolean isDouble = now - lastClickTime < DOUBLE_CLICK_MILLIS;
        lastClickTime = now;
        return isDouble;
    }
}
