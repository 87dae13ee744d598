/*
 * Tells a ScrollEdgeListener whether a horizontal scroll view sits at its start or its end.
 * updateEdgeState checks only the start, while onOverScrolled reports both edges on every call.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class PHorizontalScrollView extends HorizontalScrollView {


    public PHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public interface ScrollEdgeListener {
        void onReachStart();

        void onLeaveEnd();

        void onReachEnd();

        void onLeaveStart();
    }

    public void updateEdgeState() {
        if (edgeListener != null && getScrollX() == 0) {
            edgeListener.onReachStart();
        } else if (edgeListener != null) {
            edgeListener.onLeaveStart();
        }
    }

    public ScrollEdgeListener edgeListener;

    public void setOnScrollToEdgeListener(ScrollEdgeListener l) {
        this.edgeListener = l;
    }


    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (this.edgeListener == null) return;
        // Start means a scroll offset of 0; end means a positive offset that the scroll view had
        // to clamp.
        if (scrollX == 0) {
            this.edgeListener.onReachStart();
        } else {
            this.edgeListener.onLeaveStart();
        }

        if (scrollX > 0 && clampedX) {
            this.edgeListener.onReachEnd();
        } else {
            this.edgeListener.onLeaveEnd();
        }
    }


}
