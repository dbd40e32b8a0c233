/*
 * Opens the multi-image picker activity for up to four photos in mode 1, and reads the chosen
 * paths back from the result intent.
 */
package com.pelraro.qs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelraro.qs.R;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class SelectImageUtils {

    public static void showSelectDialog(Context mContext) {
        showSelectDialog(mContext, null, null);
    }

    public static void showSelectDialog(Context mContext, Fragment fragment) {
        showSelectDialog(mContext, fragment, null);
    }

    /**
     * The context is cast to Activity for the transition, and for the launch too when fragment is
     * null, so it must be an Activity or the cast throws.
     */
    public static void showSelectDialog(Context mContext, Fragment fragment, ArrayList<String> selectedPhotoPaths) {
        Intent intent = new Intent(mContext, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", PermissionUtils.check(mContext, Manifest.permission.CAMERA));
        if (selectedPhotoPaths != null && selectedPhotoPaths.size() > 0) {
            // 默认选择
            intent.putExtra("default_list", selectedPhotoPaths);
        }
        // 最大图片选择数量
        intent.putExtra("max_select_count", 4);
        // 选择模式
        intent.putExtra("select_count_mode", 1);

        if (fragment != null) {
            // The result returns with request code 104 to the fragment when one is given,
            // otherwise to the activity.
            fragment.startActivityForResult(intent, 104);
        } else {
            ((Activity) mContext).startActivityForResult(intent, 104);
        }
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.fade_out);
    }

    /**
     * Null for a null intent; otherwise the select_result extra, which is itself null if the
     * picker did not set it.
     */
    public static ArrayList<String> getSelectedPhotoPaths(Intent data) {
        return (data == null) ? null : data.getStringArrayListExtra("select_result");
    }
}
