/*
 * Bus command with no payload that signals that clearing the image loader cache has finished.
 */
package com.pelraro.qs.flux.Events.bus;

public class ClearImageLoaderCacheCompleteCommand extends QSCommand {


    public static final String TAG = "ClearImageLoaderCacheCompleteCommand";


    public ClearImageLoaderCacheCompleteCommand() {
        super();
    }
}
