package com.pelraro.qs.widget.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the pager page effects: resets each page to its plain state, then lets the subclass
 * transform it for its position (-1 left, 0 current, 1 right).
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    /**
     * True when the pager's own sliding should stay; false pins every page in place so the effect
     * alone moves it.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(View page, float position) {
        page.setRotation(0);
        page.setRotationX(0);
        page.setRotationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // Example: width 400 at position 1 gives -400, cancelling the pager's offset so the page
        // sits over the current one.
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        // Pages at -1 or beyond, or at 1 or beyond, are fully transparent.
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(page, position);
    }
}
