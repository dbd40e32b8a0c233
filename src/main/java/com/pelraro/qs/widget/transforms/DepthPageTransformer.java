package com.pelraro.qs.widget.transforms;

import android.view.View;

/**
 * The page on the left slides away as usual; the page on the right waits underneath, growing
 * from 75% and fading in as it comes forward.
 */
public class DepthPageTransformer extends ABaseTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    protected void onTransform(View view, float position) {
        // Only the page coming in from the right is changed; the current and left pages keep the
        // base state.
        if (position > 0f && position < 1f) {
            // Example: at position 0.5 the scale is 0.875 and the alpha 0.5.
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            view.setPivotX(view.getWidth() / 2f);
            view.setPivotY(view.getHeight() / 2f);
            view.setAlpha(1f - position);
            // Cancels the pager's offset, so the page stays underneath instead of sliding in.
            view.setTranslationX(-view.getWidth() * position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
