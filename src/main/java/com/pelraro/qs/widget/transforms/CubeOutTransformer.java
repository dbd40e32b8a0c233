package com.pelraro.qs.widget.transforms;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {
    /**
     * A transformer should never modify the left and right margins of a page so
     * that ViewPager can do its job properly. This is reflected here in the
     * pivot settings during a page transition.
     */
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        // Rotation is about the vertical centre line of the hinge edge.
        view.setPivotY(view.getHeight() * 0.5f);
        // At 90 degrees per page, position -0.5 gives -45 degrees and position 1 gives 90 degrees.
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
