/*
 * A RecyclerView that lets an optional NestedScrollListener take over focus entry and focus
 * search, and that pauses focus handling while the list scrolls. When the listener is set, it is
 * asked first. A true answer or a non-null target wins; otherwise the stock RecyclerView result
 * stands. The constructor adds a scroll listener that calls FocusHelper.pauseFocus when scrolling
 * starts and FocusHelper.resumeFocus once scrolling is idle again.
 */
package com.melsavio.phoenix_one.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import focus.FocusHelper;

import scroll.NestedScrollListener;

public class CZBaseRecyclerView extends RecyclerView {

    /**
     * This is null until setCustomFocusListener is called. While it is null, both focus overrides
     * behave exactly like the superclass.
     */
    public NestedScrollListener focusListener;

    public CZBaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    @Override
    public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // A true result means the listener has placed focus itself, so the default search into the
        // children is skipped.
        if (focusListener != null && focusListener.onChildRectRequested(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View view = super.focusSearch(focused, direction);

        // The listener is asked only when the default search found a view. A null from super is
        // passed through unchanged.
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

    /**
     * This runs from the constructor. Calling it again adds a second listener, and each state
     * change would then pause or resume twice.
     */
    public final void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 0: scroll state idle
                if (newState != 0) {
                    FocusHelper.pauseFocus(CZBaseRecyclerView.this);
                } else {
                    FocusHelper.resumeFocus(CZBaseRecyclerView.this);
                }
            }
        });
    }
}
