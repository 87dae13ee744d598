/*
 * Spinning prize wheel: a wheel image fills the view and a centered pointer image starts a spin
 * when tapped and the callback allows it. startSpin draws a sector by weight, animates the wheel
 * to land on it, and reports onStart and onResult through the callback set with
 * setTurntableCallback.
 */
package com.melsavio.filemanager.earn;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melsavio.filemanager.R;

import java.util.Random;

public class TurntableView extends FrameLayout {
    public interface SpinCallback {
        boolean canSpin();

        void onResult(int index);

        void onStart();
    }

    /**
     * Eight sector weights summing to 1000, matched against a 0..999 draw, so each weight is its
     * chance out of 1000; sector 1 has 2 in 1000.
     */
    public static final int[] SECTOR_WEIGHTS = {110, 2, 108, 200, 200, 150, 110, 120};

    public ImageView wheelView;
    public boolean spinning;

    public int resultIndex;
    public SpinCallback callback;

    public TurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        wheelView = new ImageView(getContext());
        wheelView.setImageResource(R.drawable.zhuanpan);

        ImageView pointView = new ImageView(getContext());
        pointView.setImageResource(R.drawable.zhizhen);
        pointView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null && callback.canSpin()) {
                    startSpin();
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(wheelView, lp);

        lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(pointView, lp);
    }

    public final void startSpin() {
        // spinning is set by the animator listener, so taps during a running animation are
        // ignored.
        if (spinning) {
            return;
        }
        int rand = new Random().nextInt(1000);
        int weight = 0;
        resultIndex = -1;
        // Pick the sector whose cumulative weight first reaches the random value
        for (int i = 0; i < SECTOR_WEIGHTS.length; i++) {
            weight += SECTOR_WEIGHTS[i];
            // Example: rand 300 passes cumulative 110, 112 and 220, then reaches 420 at index 3.
            // Because the weights sum to 1000 and rand stays below 1000, a sector is always found
            // with these values.
            if (weight >= rand) {
                resultIndex = i;
                break;
            }
        }

        if (resultIndex < 0) {
            return;
        }
        // The modulus keeps the same visual angle while restarting below 360, so with end at least
        // 1800 each spin covers more than four full turns forward.
        float start = wheelView.getRotation() % 360;
        float end = 360 * 5 + resultIndex * 45;
        ObjectAnimator anim = ObjectAnimator.ofFloat(wheelView, "rotation", start, end);
        // Each sector spans 45 degrees (8 × 45 = 360) and the duration averages 540 degrees per
        // second: index 3 from angle 0 ends at 1935 degrees and lasts 3583 ms.
        long duration = (long) ((end - start) / 540 * 1000);
        anim.setDuration(duration);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                spinning = true;
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                spinning = false;
                if (callback != null) {
                    callback.onResult(resultIndex);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    public void setTurntableCallback(SpinCallback callback) {
        this.callback = callback;
    }
}
