/*
 * RecyclerView that hands key and touch input to optional handlers, installed by
 * setCZOnKeyEventListener and setGestureListener. Until a handler is set, each input method falls
 * back to the RecyclerView default. When a column width is set, each measure pass recomputes the
 * grid span count from the measured width. findItemAt maps a point to the child view under it and
 * that child's adapter position.
 */
package com.melsavio.phone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.HitResult;
import app.ui.GestureDetector2;
import app.ui.KeyLongPressHandler;

import com.melsavio.phone.layoutmanager.PLayoutManager;

public class PRecyclerView extends RecyclerView {

    public GestureDetector2 gestureHandler;
    public KeyLongPressHandler keyHandler;
    public int spanCount;
    /**
     * A value of zero or less, including the default -1, disables span recomputation in onMeasure.
     */
    public int columnWidth = -1;
    public Context context;

    public PRecyclerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyHandler == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Key down and key up report a repeat count of 1; only onKeyMultiple passes the platform's
        // count through.
        return keyHandler.onKey(keyCode, 1, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (keyHandler == null) {
            return super.onKeyMultiple(keyCode, repeatCount, event);
        }
        return keyHandler.onKey(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyHandler == null) {
            return super.onKeyUp(keyCode, event);
        }
        return keyHandler.onKey(keyCode, 1, event);
    }

    /**
     * GridLayout 自适应列宽时，需要动态监听RecyclerView宽度的变化，并更新cloums
     * 然后重新布局
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // A PLayoutManager is resized only for layout type 2; for its other types the else branch
        // is never tried, so the span count stays as set. Example: measured width 1080 with column
        // width 300 gives 3 spans, and width 200 gives 0, which is raised to 1.
        if (columnWidth > 0 && getLayoutManager() instanceof PLayoutManager) {
            PLayoutManager layoutManager = (PLayoutManager) getLayoutManager();
            if (layoutManager.getLayoutType() == 2) {
                spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        } else if (columnWidth > 0 && getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
            // A plain grid with a single span is left alone, so a one-column list keeps one
            // column.
            if (layoutManager.getSpanCount() > 1) {
                spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
                ((GridLayoutManager) getLayoutManager()).setSpanCount(spanCount);
            }
        }
    }

    /**
     * 处理手势的家伙
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (gestureHandler == null) {
            return super.onTouchEvent(e);
        }
        boolean b = super.onTouchEvent(e);
        // While the list is being dragged, the same event object is rewritten as a cancel, so the
        // gesture handler receives a cancel instead of the move or up.
        if (getScrollState() == SCROLL_STATE_DRAGGING) {
            e.setAction(MotionEvent.ACTION_CANCEL);
        }
        boolean b2 = gestureHandler.onTouchEvent(e);
        return b2 | b;
    }

    public HitResult findItemAt(float x, float y) {
        // Null when no child lies under the point.
        View childAt = findChildViewUnder(x, y);
        int position = getChildAdapterPosition(childAt);
        return new HitResult(position, childAt);
    }

    public void setCZOnKeyEventListener(KeyLongPressHandler.KeyActionListener onKeyEventListener) {
        keyHandler = new KeyLongPressHandler(onKeyEventListener);
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public void setSpanCount(int spanCount) {
        // Only stores the value; the layout manager's span count is not changed here, and
        // onMeasure overwrites this field whenever it recomputes.
        this.spanCount = spanCount;
    }

    public void setGestureListener(Context context, GestureDetector2.GestureListener listener) {
        gestureHandler = new GestureDetector2(context, listener);
    }
}
