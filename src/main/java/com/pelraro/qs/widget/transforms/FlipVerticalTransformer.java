/*
 * Flips pages about their horizontal centre line by -180° per unit position; past ±90°, as at
 * position 0.6 giving -108°, the page becomes transparent.
 */
package com.pelraro.qs.widget.transforms;

import android.view.View;

public class FlipVerticalTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        final float normalizedposition = position * -180f;
        view.setAlpha(normalizedposition > 90f || normalizedposition < -90f ? 0f : 1f);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(normalizedposition);
    }

}
