/*
 * Builds a row of dot ImageViews and paints the one at a given index with the selected image and
 * the rest with the unselected one. setNumberOfPage only creates empty dots, and setDotRessource
 * only stores the two ids. So selectDot must run after both of them before any dot shows an image.
 */
package com.pelraro.qs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelraro.qs.utils.CommonUtils;

/**
 * A row of page dots under a pager: one dot per page, the current page's dot drawn with the
 * selected image.
 */
public class DotsView extends LinearLayout {

    private int selectedRes;
    private int unselectedRes;

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setNumberOfPage(int count) {
        // Old dots are removed first, so calling this again replaces the row instead of adding to
        // it.
        removeAllViews();
        int margin = CommonUtils.dip2px(getContext(), 3);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The same margin on both sides of each dot puts twice that margin between two
            // neighbouring dots.
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
    }

    public void setDotRessource(int selectedRes, int unselectedRes) {
        this.selectedRes = selectedRes;
        this.unselectedRes = unselectedRes;
    }

    public void selectDot(int position) {
        // A position outside 0 to count-1 leaves every dot unselected.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(i == position ? selectedRes : unselectedRes);
        }
    }
}
