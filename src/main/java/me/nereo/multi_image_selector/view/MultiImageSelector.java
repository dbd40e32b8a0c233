/*
 * Exposes one static listener for photo-taking and image selection events.
 */
package me.nereo.multi_image_selector.view;

public class MultiImageSelector {

    public interface MultiImageSelectorListener{
        void onTakePhoto();
        void onImageSelected();
        void onImageUnselected();
    }

    /**
     * Null until some code assigns it; one value shared by all callers.
     */
    public static MultiImageSelectorListener listener;
}
