/*
 * Acts as a drag handle. The constructor registers the view as its own hover listener: hover enter
 * and exit set and reset the pointer icon through PhoenixCompat. Touch events are relayed one to
 * one to whatever GestureListener setDragLineListener installed.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.ui.callbacks.GestureListener;
import app.util.DeviceUtils;
import compat.PhoenixCompat;

/**
 * Drag handle that reports raw screen coordinates and its own id to dragListener. It also swaps
 * the pointer icon on hover when DeviceUtils.hasPhoenixService() is true.
 */
public class DragLineImageView extends ImageView implements View.OnHoverListener {
    public GestureListener dragListener;
    public Context context;

    public DragLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnHoverListener(this);
    }


    @Override
    public boolean onHover(View v, MotionEvent event) {
        // Hover is never consumed, so the event still reaches the view's normal hover handling.
        // Without the service the icon is left unchanged.
        if (!DeviceUtils.hasPhoenixService()) {
            return false;
        }
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_HOVER_ENTER:
                PhoenixCompat.getInstance().setPointerIcon(context, 1);

                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                PhoenixCompat.getInstance().resetPointerIcon(context);

                break;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the down event is refused, so this view does not receive the rest of
        // the gesture.
        if (dragListener == null) {
            return false;
        }
        // Returning true for ACTION_DOWN is what keeps MOVE and UP coming to this view. Other
        // actions, including ACTION_CANCEL, are not relayed and return false. Raw coordinates are
        // screen based, so they stay consistent even if the handle itself moves during the drag.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragListener.onDragStart(event.getRawX(), event.getRawY(), getId());
                break;
            case MotionEvent.ACTION_UP:
                dragListener.onDragEnd(event.getRawX(), event.getRawY(), getId());
                break;
            case MotionEvent.ACTION_MOVE:
                dragListener.onDragMove(event.getRawX(), event.getRawY(), getId());
                break;
            default:
                return false;
        }

        return true;
    }

    public void setDragLineListener(GestureListener dragListener) {
        this.dragListener = dragListener;
    }
}
