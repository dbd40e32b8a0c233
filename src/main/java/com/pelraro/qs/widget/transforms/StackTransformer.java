/*
 * Pages right of centre shift left by width × position, and left pages stay put.
 */
package com.pelraro.qs.widget.transforms;

import android.view.View;

public class StackTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
    }

}
