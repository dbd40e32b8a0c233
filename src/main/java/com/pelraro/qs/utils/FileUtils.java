package com.pelraro.qs.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class FileUtils {

    /**
     * A new file name for a resized image in the app's cache (external when there is one).
     */
    public static File createTmpFile(Context context) {
        // External cache is null when shared storage is not available.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Two calls within the same millisecond return the same file.
        return new File(dir, "image_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Has the media scanner add a saved image, so the gallery shows it.
     */
    public static void visibleImageFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
