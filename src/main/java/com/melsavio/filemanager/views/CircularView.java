/*
 * Draws a spinning loading ring: a faint full circle with a brighter 100-degree arc whose start
 * angle is driven by a repeating ValueAnimator. onMeasure fixes the ring size to the smaller
 * measured side. The animator's update listener rewrites startAngle and invalidates, and onDraw
 * reads both fields to paint each frame. startAnimation tears down any earlier animator before it
 * creates a new one, so only one animator writes startAngle at a time.
 */
package com.melsavio.filemanager.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircularView extends View {

    public float startAngle = 0;
    public float diameter = 0;
    public float strokeInset = 0;
    public RectF arcRect = new RectF();
    public Paint paint;
    public ValueAnimator va;

    public CircularView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * One Paint serves both shapes, and onDraw switches its color before each draw. A stroke width
     * of 8 spreads 4 px on each side of the path, which stays inside the 5 px strokeInset set in
     * onMeasure.
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(8);
    }

    public void startAnimation() {
        stopAnimation();
        animate(0, 1, 1000);
    }

    /**
     * The animated fraction maps linearly to degrees. With the 0 to 1 range from startAnimation,
     * one turn lasts duration ms, and a value of 0.25 gives startAngle 90. The animator repeats
     * without end, restarting at percentStart, until stopAnimation ends it.
     */
    public final ValueAnimator animate(float percentStart, float percentEnd, long duration) {
        va = ValueAnimator.ofFloat(percentStart, percentEnd);
        va.setDuration(duration);
        va.setInterpolator(new LinearInterpolator());
        va.setRepeatCount(ValueAnimator.INFINITE);
        va.setRepeatMode(ValueAnimator.RESTART);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                startAngle = 360 * value;
                invalidate();
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        if (!va.isRunning()) {
            va.start();
        }

        return va;
    }

    public void stopAnimation() {
        if (va != null) {
            clearAnimation();
            va.setRepeatCount(1);
            va.cancel();
            va.end();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Alpha 100 of 255 makes the track ring translucent. With diameter 100 and strokeInset 5,
        // the circle is centred at (50, 50) with radius 45 and arcRect spans 5 to 95 on both axes,
        // so the arc lies on the circle's path.
        paint.setColor(Color.argb(100, 255 , 255, 255));
        canvas.drawCircle(diameter/2, diameter/2, diameter/2 - strokeInset, paint);
        paint.setColor(Color.WHITE);
        arcRect.set(strokeInset, strokeInset, diameter - strokeInset,  diameter - strokeInset);
        canvas.drawArc(arcRect, startAngle, 100, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the smaller measured side so the ring fits inside a view that is not square; e.g.
        // 200 by 120 gives diameter 120. The view's own measured size stays as the parent set it.
        if (getMeasuredWidth() > getMeasuredHeight()) {
            diameter = getMeasuredHeight();
        } else {
            diameter = getMeasuredWidth();
        }
        strokeInset = 5f;
    }
}
