/*
 * Refuses all touch handling so children keep every touch, and pages change only through calls
 * from code.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of a mode's pages. The page follows the node being shown, set by code, so the pager takes
 * no swipes of its own.
 */
public class PViewPaper extends ViewPager {
    public PViewPaper(Context context) {
        super(context);
    }

    public PViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves touches with the children; false in onTouchEvent below means
        // no drag is started.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
