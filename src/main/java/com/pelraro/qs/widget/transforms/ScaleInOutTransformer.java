/*
 * Shrinks pages toward their outer edge, with scale 1 - |position|; position -0.25 scales to 0.75,
 * pivoting on the left edge.
 */
package com.pelraro.qs.widget.transforms;

import android.view.View;

public class ScaleInOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? 0f : view.getWidth());
        view.setPivotY(view.getHeight() / 2.0f);
        float scale = position < 0f ? position + 1f : 1f - position;

        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
