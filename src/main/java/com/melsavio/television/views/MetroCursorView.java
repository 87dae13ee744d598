/*
 * Draws a rounded stroke around focusView and works out its rectangle again on every onDraw from
 * both views' window locations. The frame follows the tile only while something invalidates this
 * view. setFocusView scales the tile up to FOCUS_SCALE and invalidates on each animation frame.
 * setUnFocusView scales a tile back and clears focusView only if it is that same tile, so a late
 * unfocus of the previous tile does not erase the new one. The first-launch animators animate only
 * this view's alpha.
 */
package com.melsavio.television.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus cursor of the TV metro home: a frame drawn over the focused tile, which grows a little
 * while it has focus. It lies over the MetroLayout, takes no focus and no touches. On the first TV
 * launch MetroLayout plays firstLaunchAnimator (the cursor fades in) and then
 * firstLaunchFollowUpAnimator (it pulses once).
 */
public class MetroCursorView extends View {
    public static final float FOCUS_SCALE = 1.1f;

    public Animator firstLaunchAnimator;
    public Animator firstLaunchFollowUpAnimator;
    public View focusView;
    public final RectF frame = new RectF();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int[] location = new int[2];
    public final int[] ownLocation = new int[2];

    public MetroCursorView(Context context) {
        this(context, null);
    }

    public MetroCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        setClickable(false);
        paint.setStyle(Paint.Style.STROKE);
        // A 4dp stroke, for example 12 px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        firstLaunchAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        firstLaunchFollowUpAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f, 1f);
    }

    public void setFocusView(View view) {
        focusView = view;
        // The frame follows the tile while it grows.
        view.animate().scaleX(FOCUS_SCALE).scaleY(FOCUS_SCALE).setDuration(150)
                .setUpdateListener(animation -> invalidate()).start();
        invalidate();
    }

    public void setUnFocusView(View view) {
        // Clearing the update listener stops the shrinking tile from invalidating this view.
        view.animate().scaleX(1f).scaleY(1f).setDuration(150).setUpdateListener(null).start();
        if (focusView == view) {
            focusView = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a tile or while the tile is not shown.
        if (focusView == null || !focusView.isShown()) {
            return;
        }
        focusView.getLocationInWindow(location);
        getLocationInWindow(ownLocation);
        // The window location already follows the tile's scale; its size is scaled here.
        float left = location[0] - ownLocation[0];
        // For example, a tile at window x 300 and this view at window x 100 give a left of 200 in
        // this view's coordinates.
        float top = location[1] - ownLocation[1];
        // A 200x100 tile at scale 1.1 gives a 220x110 frame.
        frame.set(left, top, left + focusView.getWidth() * focusView.getScaleX(),
                top + focusView.getHeight() * focusView.getScaleY());
        // The corner radius is 8 px and is not scaled by density.
        canvas.drawRoundRect(frame, 8, 8, paint);
    }
}
