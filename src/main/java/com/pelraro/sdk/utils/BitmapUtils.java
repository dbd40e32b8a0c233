package com.pelraro.sdk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * JPEG bytes of the bitmap: small enough for an intent extra or a share thumbnail.
     */
    public static byte[] BitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100; JPEG has no alpha channel, so transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
