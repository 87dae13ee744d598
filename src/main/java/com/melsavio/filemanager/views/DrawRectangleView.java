/*
 * Keeps one rectangle, repaints on every setRect and paints it twice: a translucent fill, then an
 * opaque outline over it.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the rubber-band rectangle of a mouse selection over the file list.
 */
public class DrawRectangleView extends View {
    public Rect rect = new Rect(-1, -1, -1, -1);
    public Paint fillPaint = new Paint();
    public Paint borderPaint = new Paint();

    public DrawRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the same colour as the border but with alpha 0x30 instead of 0xFF, so the list
        // shows through.
        fillPaint.setColor(0x303F8FE0);
        borderPaint.setColor(0xFF3F8FE0);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * All -1 clears the rectangle.
     */
    public void setRect(int left, int top, int right, int bottom) {
        rect.set(left, top, right, bottom);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Only a negative left and right hide the rectangle, so the initial all -1 rectangle draws
        // nothing.
        if (rect.left < 0 && rect.right < 0) {
            return;
        }
        canvas.drawRect(rect, fillPaint);
        canvas.drawRect(rect, borderPaint);
    }
}
