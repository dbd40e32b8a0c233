/*
 * Plays a one-second like animation over a full-screen dialog and closes the dialog when the
 * animation ends. show first opens the window, which on the first show runs onCreate to inflate
 * the layout and find the two images. Only then does it start the animation, so startAnimation
 * depends on that order. The animation is built on first use and restarted on later shows.
 */
package com.pelraro.qs.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelraro.qs.R;

public class LikeAnimationDialog extends Dialog {
    private Context mContext;

    private ImageView likeImage;
    private ImageView rectangularImage;
    private AnimatorSet set;

    public LikeAnimationDialog(Context context) {
        super(context, R.style.likeDialogTheme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // The context must be an Activity, since the cast is needed to reach its window manager.
        // The display size read here, in pixels, becomes the width and height of the content.
        WindowManager m = ((Activity)mContext).getWindowManager();
        Display d = m.getDefaultDisplay();
        Point point = new Point();
        d.getSize(point);

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.like_action_animation, null);
        setContentView(dialogView, new LinearLayout.LayoutParams(point.x, point.y));

        likeImage = (ImageView)findViewById(R.id.like_animation_like);
        rectangularImage = (ImageView)findViewById(R.id.like_animation_rectangular);
    }

    private void startAnimation() {
        if (set == null) {
            // Keeps alpha at 1, so the rectangle stays fully visible during the first phase.
            PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 1f, 1f);
            PropertyValuesHolder pvhB = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

            // Five values split the 500 ms phase into four segments: grow to double size, drop to
            // 1.2, rise to 1.3, then settle back to 1.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 2f,1.2f, 1.3f, 1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 2f,1.2f, 1.3f,1f);

            PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
            PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);

            // In the second phase the rectangle grows to 3.5 times its size while pvhB fades it
            // out, and the like image shrinks to nothing.
            PropertyValuesHolder pvhX3 = PropertyValuesHolder.ofFloat("scaleX", 1f, 3.5f);
            PropertyValuesHolder pvhY3 = PropertyValuesHolder.ofFloat("scaleY", 1f, 3.5f);

            set = new AnimatorSet();

            set.setInterpolator(new LinearInterpolator());

            AnimatorSet bigSet = new AnimatorSet();
            bigSet.play(ObjectAnimator.ofPropertyValuesHolder(likeImage, pvhX, pvhY))
                    .with(ObjectAnimator.ofPropertyValuesHolder(rectangularImage, pvhX, pvhY, pvhA));
            bigSet.setDuration(500);

            AnimatorSet dieSet = new AnimatorSet();
            dieSet.play(ObjectAnimator.ofPropertyValuesHolder(likeImage, pvhX2, pvhY2))
                    .with(ObjectAnimator.ofPropertyValuesHolder(rectangularImage, pvhX3, pvhY3, pvhB));
            dieSet.setDuration(500);

            // The bounce phase runs first and the fade phase follows, for 1000 ms in total.
            set.play(dieSet).after(bigSet);

            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Closing the dialog here is what ends each like, so no caller needs to
                    // dismiss it.
                    dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        set.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        if(!isShowing()) {
            super.show();
            startAnimation();
        }
    }
}
