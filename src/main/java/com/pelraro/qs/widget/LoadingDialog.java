/*
 * Shows a small looping frame animation as a blocking progress indicator. show opens the window
 * and starts a repeating ValueAnimator whose update callback steps through ten images. dismiss
 * closes the window and cancels the animator. onCreate places the window partway down the screen.
 * The back key is the user's only way out, and it is reported to the host through an optional
 * cancel listener.
 */
package com.pelraro.qs.widget;

import android.animation.IntEvaluator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelraro.qs.R;
import com.pelraro.qs.utils.CommonUtils;

/**
 * @see android.app.Dialog
 */
public class LoadingDialog extends Dialog{
    private static final String TAG = "LoadingDialog";
    private ValueAnimator animator;
    private Context mContext;
    private ImageView imageView;
    /**
     * Counts animator updates in the range 0 to 19 and selects the frame when halved. It is kept
     * across shows, so a later show resumes mid-cycle.
     */
    private int imageIndex = 0;
    private DialogInterface.OnCancelListener mListener;

    private int[] loadImages = new int[] {
            R.mipmap.loading_1  ,
            R.mipmap.loading_2 ,
            R.mipmap.loading_3 ,
            R.mipmap.loading_4 ,
            R.mipmap.loading_5 ,
            R.mipmap.loading_6 ,
            R.mipmap.loading_7 ,
            R.mipmap.loading_8 ,
            R.mipmap.loading_9
            ,R.mipmap.loading_10
    };

    public LoadingDialog(Context context) {
        super(context, R.style.likeDialogTheme);
        mContext = context;
        try {
            // Set only when the context itself implements OnCancelListener. Otherwise the cast
            // throws, the exception is swallowed and mListener stays null.
            mListener = (DialogInterface.OnCancelListener)context;
        } catch (ClassCastException ex) {
            //do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Requires the context to be an Activity. With a display 2000 px tall, lp.y is 800, so the
        // dialog sits 800 px below the top, centered horizontally.
        WindowManager m = ((Activity)mContext).getWindowManager();
        Display d = m.getDefaultDisplay();
        lp.y = (int)(d.getHeight() * 0.4);

        dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.dip2px(mContext, 75), CommonUtils.dip2px(mContext, 110));

        imageView = new ImageView(mContext);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        imageView.setBackgroundResource(R.color.transparent);

        setContentView(imageView, params);
    }

    @Override
    public void dismiss() {
        // The isShowing guard keeps repeated dismiss calls from closing the window or cancelling
        // the animator a second time.
        if(isShowing()) {
            super.dismiss();
            stopAnimation();
        }
    }

    @Override
    public void show() {
        if(!isShowing()) {
            super.show();
            startAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
        // The host is told of the cancel only after the dialog has already closed.
        if(mListener != null) {
            mListener.onCancel(this);
        }
    }

    private void startAnimation() {
        if(animator == null) {
            // The values 0 to 10 are never read. The animator serves only as a one-second,
            // endlessly repeating source of update callbacks.
            animator = ValueAnimator.ofInt(0,10);
            animator.setTarget(imageView);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    return input;
                }
            });

            animator.setEvaluator(new IntEvaluator());

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each image lasts two updates: index 1 shows frame 0, indexes 2 and 3 show
                    // frame 1, and 19 shows frame 9. Index 20 wraps to 0, so imageIndex / 2 stays
                    // within the ten-entry array.
                    imageIndex++;
                    if(imageIndex == 20) {
                        imageIndex = 0;
                    }
                    LoadingDialog.this.imageView.setImageResource(loadImages[imageIndex / 2]);
                }
            });
        }
        animator.start();
    }

    private void stopAnimation() {
        // Only a running animator is cancelled, so calling this before the first start does
        // nothing.
        if(animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
