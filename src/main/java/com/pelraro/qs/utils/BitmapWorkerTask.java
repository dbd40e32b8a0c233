/*
 * Shrinks a photo on disk into a temporary JPEG off the main thread. resizeFile prepares the task
 * on the calling thread: it creates the temp file, reads the rotation and decodes the bitmap, then
 * starts the task. doInBackground compresses, scales, rotates and writes the image, and
 * onPostExecute reports the file to the callback.
 */
package com.pelraro.qs.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

    private static final String TAG = "BitmapWorkerTask";

    /**
     * Set only after the JPEG has been fully written and closed; onPostExecute uses it to decide
     * whether to delete the temp file.
     */
    boolean isFosFile = false;
    Bitmap bitmap;
    BitmapWorkerInterface callback;
    File tempFile;
    int degree;

    public BitmapWorkerTask(BitmapWorkerInterface callback) {
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {

        try {
            if (bitmap != null) {
                bitmap = BitmapUtils.compressImage(bitmap, 500);
                bitmap = BitmapUtils.getScaledBitmap(bitmap, BitmapUtils.MAX_WIDTH, BitmapUtils.MAX_HEIGHT);
            }
            if (bitmap != null) {
                // Pixel count divided by 1024, so an image of 1024 by 768 logs as 768k.
                Log.d(TAG, "image size：" + bitmap.getWidth() * bitmap.getHeight() / 1024 + "k");
                Log.d(TAG, "image height：" + bitmap.getHeight());
                Log.d(TAG, "image width：" + bitmap.getWidth());
                FileOutputStream fos = new FileOutputStream(tempFile);
                if (degree > 0) {
                    bitmap = BitmapUtils.rotaImageView(degree, bitmap);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.flush();
                fos.close();
                isFosFile = true;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap resultBitmap) {
        if (callback != null) {
            callback.onBitmapFileResult(tempFile);
        }
        // By this point the callback has already received tempFile; when nothing was written, the
        // file is then deleted and the field cleared.
        if (!isFosFile && tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }

    /**
     * Call this once per task, because execute() on an AsyncTask that has already run throws. If
     * decoding fails, bitmap stays null, no file is written and the temp file is deleted after the
     * callback.
     */
    public void resizeFile(String cacheImagePath, Context activity) {
        tempFile = FileUtils.createTmpFile(activity);
        try {
            degree = BitmapUtils.readPictureDegree(cacheImagePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(cacheImagePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        execute();
    }
}
