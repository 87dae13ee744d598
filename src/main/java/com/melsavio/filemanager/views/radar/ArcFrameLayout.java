/*
 * Draws a radar-style backdrop: four thin concentric circles plus one thick ring that grows
 * outward and fades on a repeating animation. All of them share a center at the horizontal middle,
 * near the bottom of the view. onSizeChanged works out the circle bounds and the center, onDraw
 * paints them, and a ValueAnimator drives the ring size through this class's own listener methods.
 * An optional callback is told of start, end and each frame.
 */
package com.melsavio.filemanager.views.radar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.melsavio.filemanager.R;

import app.util.DeviceUtils;

public class ArcFrameLayout extends FrameLayout implements ValueAnimator
        .AnimatorUpdateListener, Animator.AnimatorListener {


    public int circleColor = 0xFFECECEC;
    public Paint circlePaint;
    public Paint ringPaint;
    /**
     * Each entry stays null until onSizeChanged fills it, and onDraw reads all four.
     */
    public RectF[] circles = new RectF[4];
    public int maxRadius;
    /**
     * Given in dp and converted to pixels for the ring's stroke.
     */
    public int strokeWidth = 50;
    public ValueAnimator animator;
    public int currentSize;
    public int minSize;
    public int animDuration = 2000;
    public int repeatCount = 10000;
    public int centerX;
    public int centerY;
    public ArcAnimationCallback callback = null;

    public ArcFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniPain();

    }

    public void iniPain() {
        // FrameLayout skips onDraw by default, so without this call nothing here would be painted.
        setWillNotDraw(false);
        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(2);
        circlePaint.setStyle(Paint.Style.STROKE);


        // The ring's smallest size in pixels: the ring appears only once the animated size goes
        // past this.
        minSize = (int) DeviceUtils.dpToPx(getResources(), 60);
        currentSize = minSize;

        ringPaint = new Paint();
        ringPaint.setColor(circleColor);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DeviceUtils.dpToPx(getResources(), strokeWidth));

    }


    public interface ArcAnimationCallback {
        void onStart();

        void onEnd();

        void onUpdate(ValueAnimator animation);
    }


    public void startAnimation() {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            // The end value uses the larger of centerX and centerY, so it needs a prior
            // onSizeChanged: with centerX 500 and centerY 1500 the size runs from minSize to 2100.
            // Later calls reuse this animator, so a later size change does not alter that range.
            double r = centerX > centerY ? (double) centerX : centerY;
            animator.setIntValues(minSize, (int) (r * 1.4));
            animator.setDuration(animDuration);
            animator.setRepeatCount(repeatCount);
            animator.addUpdateListener(this);
            animator.addListener(this);
            animator.start();
        } else {
            if (!animator.isRunning()) {
                animator.start();
            }
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            // end() moves to the final value and then calls onAnimationEnd, which puts currentSize
            // back to minSize, so the next draw skips the ring.
            animator.end();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (callback != null) {
            callback.onStart();
        }

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (callback != null) {
            callback.onEnd();
        }
        currentSize = minSize;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Resets the size without telling the callback.
        currentSize = minSize;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Redraws from the animator's thread with postInvalidate.
        currentSize = (Integer) animation.getAnimatedValue();
        postInvalidate();
        if (callback != null) {
            callback.onUpdate(animation);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        for (int i = 0; i < circles.length; i++) {
            // The smaller half-side of the square bounds, which is the r set in onSizeChanged.
            float radius = circles[i].width() / 2 > circles[i].height() / 2 ? circles[i].height() / 2 : circles[i].width() / 2;
            canvas.drawCircle(circles[i].centerX(), circles[i].centerY(), radius
                    , circlePaint);

        }
        if (currentSize > minSize) {
            // The radius trails the animated size by half of minSize, and alpha falls as the size
            // grows: with minSize 180 and currentSize 360, the radius is 270 and alpha is 255/2,
            // about 127.
            int r = currentSize - minSize / 2;
            ringPaint.setAlpha((int) (255f / ((float) currentSize / (float) minSize)));
            canvas.drawCircle(centerX, centerY, r, ringPaint);
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxRadius = Math.min(w, h) / 2;
        for (int i = 0; i < circles.length; ++i) {
            // Radii are 2/5, 4/5, 6/5 and 8/5 of half the shorter side: with a 1000 by 800 view
            // that gives 160, 320, 480 and 640.
            int r = maxRadius * (i + 1) * 2 / 5;
            int width = getResources().getDimensionPixelSize(
                    R.dimen.circle_image_width);
            int margin = getResources().getDimensionPixelSize(
                    R.dimen.send_avatar_margin_bottom);
            circles[i] = new RectF(getMeasuredWidth() / 2 - r,
                    getMeasuredHeight() - margin - width / 2 - r, getMeasuredWidth() / 2 + r, getMeasuredHeight() - margin - width / 2 + r);
        }
        this.centerX = getMeasuredWidth() / 2;
        int width = getResources().getDimensionPixelSize(
                R.dimen.circle_image_width);
        int margin = getResources().getDimensionPixelSize(
                R.dimen.send_avatar_margin_bottom);
        // The shared center sits half an avatar width plus the bottom margin above the view's
        // bottom edge, matching the circles' vertical center.
        this.centerY = getMeasuredHeight() - width / 2 - margin;
        postInvalidate();

    }
}
