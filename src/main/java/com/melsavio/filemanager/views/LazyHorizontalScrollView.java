/*
 * Takes over touches for horizontal scrolling only when its first child is wider than itself.
 * Otherwise every touch goes on to the children, so a drag never scrolls a row that already fits.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class LazyHorizontalScrollView extends HorizontalScrollView {


    public LazyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int width = getWidth();
        View innerView = getChildAt(0);
        int iw = innerView.getWidth();
        if (iw > width) {
           return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

}
