/*
 * Lets a separator inside this layout be grabbed even by a touch that slightly misses it. The
 * layout takes over the gesture when a down lands within touchSlop of the separator horizontally,
 * then reports the following moves and the up to a GestureListener, following only the pointer
 * that started. The host activity's fileFragment gets first claim on each down. When this layout
 * is resized, the fileFragment is told the width left for navigation.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.launcher.Launcher;

import app.ui.callbacks.GestureListener;

public class FilterClickLayout extends LinearLayout {
    public int touchSlop;
    public int activePointer = -1;
    public View separatorView;
    public GestureListener listener;
    public Context context;

    public FilterClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Horizontal tolerance in pixels, added to each side of the separator when hit testing.
        touchSlop = context.getResources().getDimensionPixelSize(R.dimen.nav_content_sep_drag_offset);
    }


    /**
     * Returns the id, not the index, of the pointer the action refers to. For ACTION_MOVE the
     * action index is 0, so this is the first pointer's id.
     */
    public int getPointerIndex(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        return ev.getPointerId(pointerIndex);
    }

    public boolean isInSeparator(MotionEvent ev) {
        if (separatorView == null) {
            return false;
        }
        // Compares in screen coordinates because raw event positions are used. E.g. a separator at
        // screen x 300, 4 px wide, with touchSlop 10 accepts raw x from 290 up to 313, since
        // Rect.contains excludes the right edge. The vertical extent is not widened.
        int[] location = new int[2];
        separatorView.getLocationOnScreen(location);
        Rect sepRect = new Rect(location[0], location[1], location[0] + separatorView.getWidth(), location[1] + separatorView.getHeight());
        sepRect.left = sepRect.left - touchSlop;
        sepRect.right = sepRect.right + touchSlop;
        return sepRect.contains((int) ev.getRawX(), (int) ev.getRawY());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only down events are judged, so once a gesture goes to the children it stays with them.
        // The separator is looked up on first use and cached. Returning true sends this event and
        // the rest of the gesture to onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (context instanceof ActivityWithTmp && ((ActivityWithTmp) context).fileFragment.handleTouchEvent(ev)) {
                return true;
            }
            if (separatorView == null) {
                separatorView = findViewById(R.id.nav_content_sep);
            }
            if (isInSeparator(ev)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Reports the width minus smallest_content: 1000 px with smallest_content 400 gives 600.
        // The report is skipped when the host is a Launcher.
        w = w - this.getResources().getDimensionPixelSize(R.dimen.smallest_content);
        if (context instanceof ActivityWithTmp && !(context instanceof Launcher)) {
            ((ActivityWithTmp) context).fileFragment.scheduleNavigationResize(w);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return false;
        }
        int actionMasked = ev.getActionMasked();
        switch (actionMasked) {
            // A down outside the separator is declined, so this layout gets no further events of
            // that gesture.
            case MotionEvent.ACTION_DOWN:
                if (isInSeparator(ev)) {
                    listener.onDragEnd(ev.getX(), ev.getY(), getId());
                } else {
                    return false;
                }
                activePointer = getPointerIndex(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Events are forwarded only when they come from the pointer saved on down.
                // activePointer starts at -1, which matches no real pointer id, so nothing is
                // forwarded before the first down on the separator.
                if (activePointer == getPointerIndex(ev)) {
                    listener.onDragMove(ev.getX(), ev.getY(), getId());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointer == getPointerIndex(ev)) {
                    listener.onDragStart(ev.getX(), ev.getY(), getId());
                }
                break;
            default:
                return false;
        }

        return true;
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }
}
