/*
 * Static helpers that send image work through the loader held by AppGlobal. When that loader is
 * missing, display and load calls only log, and pause or resume do nothing. Pause and resume also
 * require the loader to be initialized. Display always applies CENTER_CROP and, when given one,
 * the placeholder before any loading starts.
 */
package com.pelraro.qs.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.pelraro.qs.core.AppGlobal;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoaderUtils {

    private static String TAG = "ImageLoaderUtils";

    public static void displayImage(String url, ImageView imageView, int defaultResource) {

        // A default of 0 skips the placeholder, so the view keeps its current image when the url
        // is empty or the loader is missing.
        if (defaultResource != 0) {
            imageView.setImageResource(defaultResource);
        }

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Returns only after the placeholder and scale type are applied, so a null or empty url
        // leaves the view showing the default.
        if (url == null || url.isEmpty()) {
            return;
        }

        if (AppGlobal.getInstance().getImageLoader() == null) {
            Log.d(TAG, "Image loader is null?!");
        }
        else {
            // The listener only logs each stage; the library itself puts the loaded image into
            // imageView.
            AppGlobal.getInstance().getImageLoader().displayImage(url, imageView,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            Log.d(TAG, "onLoadingStarted");
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            Log.d(TAG, "onLoadingFailed");
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            Log.d(TAG, "onLoadingCompleted");
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            Log.d(TAG, "onLoadingCancelled");
                        }
                    });
        }

    }

    public static void displayImage(String url, ImageView imageView, ImageView.ScaleType completeScaleType,
            ImageView.ScaleType startScaleType, int defaultResource) {
        // Forwards to the three-argument form with the same url, view and default.
        displayImage(url, imageView, defaultResource);
    }

    public static void loadImageSync(String url, ImageLoadingListener listener) {
        if (AppGlobal.getInstance().getImageLoader() == null) {
            Log.d(TAG, "Image loader is null?!");
        }
        else {
            // The result reaches only the given listener; nothing is returned here.
            AppGlobal.getInstance().getImageLoader().loadImage(url, listener);
        }
    }

    public static void pauseLoading() {
        if (AppGlobal.getInstance().getImageLoader() != null &&
                AppGlobal.getInstance().getImageLoader().isInited()) {
            AppGlobal.getInstance().getImageLoader().pause();
        }
    }

    public static void resumeLoading() {
        if (AppGlobal.getInstance().getImageLoader() != null &&
                AppGlobal.getInstance().getImageLoader().isInited()) {
            AppGlobal.getInstance().getImageLoader().resume();
        }
    }

}
