/*
 * Shows one image over a translucent black backdrop that fills the dialog, and closes it on a tap
 * unless the caller supplies its own click listener. setResourceID and setViewClickListener take
 * effect only if called before the first show, because onCreate reads both. Dismissing hides the
 * image at once and closes the window after a brief alpha animation.
 */
package com.pelraro.qs.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelraro.qs.R;

/**
 * @see android.app.Dialog
 */

public class ShowTipsDialog extends Dialog {

    private Context mContext;
    private int resourceID;
    private ImageView view;
    private android.view.View.OnClickListener viewClickListener;

    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }

    public void setViewClickListener(android.view.View.OnClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    public ShowTipsDialog(Context context) {
        super(context, R.style.loadingDialogTheme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view  = new ImageView(mContext);
        // A supplied listener replaces the default tap-to-close, so a caller that supplies one
        // must dismiss the dialog itself.
        if(viewClickListener != null) {
            view.setOnClickListener(viewClickListener);
        } else {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dismiss();
                }
            });
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageResource(resourceID);
        view.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // An alpha of 120 out of 255 leaves the black backdrop roughly half transparent.
        view.getBackground().setAlpha(120);
        setContentView(view, params);
    }

    @Override
    public void dismiss() {
        // Hiding the view first removes the image at once, and the real Dialog dismiss runs only
        // from onAnimationEnd, 10 ms later.
        view.setVisibility(View.GONE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(10);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Calls the Dialog implementation directly, because calling dismiss here would
                // re-enter this override and start another animation.
                ShowTipsDialog.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void show() {
        if(!isShowing()) {
            super.show();
        }
    }
}
