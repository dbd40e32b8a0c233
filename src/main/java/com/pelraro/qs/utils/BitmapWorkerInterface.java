/*
 * Lets BitmapWorkerTask hand its temporary file to the caller once the task finishes.
 */
package com.pelraro.qs.utils;

import java.io.File;

public interface BitmapWorkerInterface {
    void onBitmapFileResult(File file);
}
