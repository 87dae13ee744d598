/*
 * Provides a plain view that reports horizontal touch positions to a DragLineListener as drag
 * start, move and end events, tagged with the view's id. While the application-wide hover cursor
 * flag is on, it also changes the pointer cursor when a mouse hovers over it and resets it on
 * leaving. Touch events are reported only after setDragLineListener has been called.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.listeners.DragLineListener;
import com.pointer.cursor.CursorHelper;

public class DragLineView extends View  implements View.OnHoverListener {

    Context context;
    /**
     * Stays null until setDragLineListener is called, and while it is null every touch is left
     * unhandled.
     */
    DragLineListener dragLineListener;

    public DragLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOnHoverListener(this);
    }

    public void setDragLineListener(DragLineListener dragLineListener) {
        this.dragLineListener = dragLineListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // The result is true only for down, move and up events that reach a listener, which keeps
        // the view receiving the rest of the gesture.
        boolean handled = false;

        if (this.dragLineListener != null) {
                switch(motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only the x coordinate is passed along, together with getId(), so one
                        // listener can tell several such views apart.
                        dragLineListener.onDragStart(motionEvent.getX(), getId());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragLineListener.onDragMove(motionEvent.getX(),getId());
                        break;
                    case MotionEvent.ACTION_UP:
                        dragLineListener.onDragEnd(motionEvent.getX(), getId());
                        break;
                    default:
                        // Other actions, such as a cancel or a second pointer, return false
                        // without calling the listener.
                        return handled;
                }
                handled = true;
        }

        return handled;
    }

    @Override
    public boolean onHover(View view, MotionEvent motionEvent) {
        // Nothing happens when the flag is off, so the system cursor is left unchanged.
        if (FileManagerApplication.hoverCursorEnabled) {
            switch (motionEvent.getAction()) {//得到hover动作
                case MotionEvent.ACTION_HOVER_ENTER:
                    CursorHelper.getInstance();
                    CursorHelper.setCursor(context, 1);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    CursorHelper.getInstance();
                    CursorHelper.resetCursor(context);
                    break;
            }
        }
        // Returning false leaves the hover event unconsumed, so normal hover handling still runs.
        return false;
    }

}
