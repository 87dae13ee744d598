/*
 * A RelativeLayout with the same focus hooks as CZBaseRecyclerView. An optional
 * NestedScrollListener gets first say when focus enters the layout, and it may replace the view
 * that a focus search found. Each focus callback also writes a verbose log line tagged with the
 * class name. requestChildFocus only logs and then delegates.
 */
package com.melsavio.phoenix_one.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.util.Logger2;

import scroll.NestedScrollListener;

public class CZBaseRelativeLayout extends RelativeLayout {
    public  final static String TAG= CZBaseRelativeLayout.class.getName();
    /**
     * This stays null until setCustomFocusListener is called. While it is null, focus entry and
     * focus search are plain RelativeLayout behavior.
     */
    public NestedScrollListener focusListener;

    public CZBaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        Logger2.verbose(TAG,"onRequestFocusInDescendants");
        // A true return means the listener has handled focus entry, so the children are not
        // searched.
        if (focusListener != null && focusListener.onChildRectRequested(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        Logger2.verbose(TAG,"requestChildFocus");
        super.requestChildFocus(child, focused);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        Logger2.verbose(TAG,"focusSearch");
        View view = super.focusSearch(focused, direction);

        // This is skipped when super found nothing, so the listener is never handed a null
        // candidate.
        if (focusListener != null && view != null) {
            View target = focusListener.findScrollTarget(view, focused, direction);
            if (target != null) {
                return target;
            }
        }

        return view;
    }

    public void setCustomFocusListener(NestedScrollListener listener) {
        focusListener = listener;
    }

}
