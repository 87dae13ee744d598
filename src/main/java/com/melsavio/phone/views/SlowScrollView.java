/*
 * Scrolls to a target over a given duration: the start methods prime a Scroller and invalidate,
 * then computeScroll moves the view one step per redraw until the Scroller finishes.
 */
package com.melsavio.phone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 借助 Scroller 在指定时长内平滑滚动的 ScrollView
 */

public class SlowScrollView extends ScrollView {
    public Scroller scroller;
    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    /**
     * dx and dy are offsets from the current scroll position; duration is in milliseconds.
     */
    public void startSlowScroll(int dx, int dy, int duration) {
        scroller.startScroll(
                getScrollX(),
                getScrollY(),
                dx,
                dy, duration);
        invalidate();
    }

    public void scrollToSlowly(int x, int y, int duration) {
        startSlowScroll(
                x - getScrollX(),
                y - getScrollY(), duration);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // 持续刷新直到滚动结束
            postInvalidate();
        }
        super.computeScroll();
    }
}
