package com.pelraro.qs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /** Largest size of an image to upload, in pixels. */
    public static final int MAX_WIDTH = 1280;
    public static final int MAX_HEIGHT = 1280;

    /**
     * Lowers the JPEG quality until the image takes at most maxKB kilobytes (or quality 10).
     */
    public static Bitmap compressImage(Bitmap image, int maxKB) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The size is divided with integer division, so with maxKB 100 up to 103423 bytes still
        // passes. Quality goes down 100, 90, ... 10 and stops at 10 even if the image is still too
        // big.
        while (out.size() / 1024 > maxKB && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // The result is the decoded JPEG, which has the same pixel size but compression loss.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
    }

    public static Bitmap compressImage(Bitmap image) {
        return compressImage(image, 100);
    }

    /**
     * Scales down, keeping the aspect ratio, to fit maxWidth x maxHeight; smaller images stay.
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // 2560x1440 into 1280x1280 gives scale min(0.5, 0.889) = 0.5, so the image becomes
        // 1280x720.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // The same bitmap object is returned when no shrinking is needed.
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * The rotation the camera wrote into the image's EXIF data: 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap rotaImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // A rotation of 90 or 270 swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // For 4000x3000 with 1280x1280 requested: 2 gives 2000x1500, which fits, while 4 gives
        // 1000x750, which is too small, so the result is 2.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap centerSquareBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For 400x300 this cuts a 300x300 square starting at x = 50, y = 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
    }

    /**
     * Blurs by shrinking the image radius times and stretching it back.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        // radius must be above 0, or the division throws; Math.max keeps tiny images at least 1
        // pixel.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / radius),
                Math.max(1, bitmap.getHeight() / radius), true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }
}
