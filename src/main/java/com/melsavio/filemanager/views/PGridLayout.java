/*
 * Lays out desktop items in a grid and turns key and touch input into selection actions on a
 * DesktopGrid model and an InputHandler. initControls builds the InputHandler and stores the
 * callbacks, and setModel supplies the grid. Without a model, arrows fall through to the base
 * layout and touches are consumed with no effect. Each touch is hit-tested through the model,
 * narrowed by isTouchOnItem for items that cannot be opened, and then handed to the InputHandler
 * together with any rubber-band range.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

import com.melsavio.filemanager.R;

import app.ui.callbacks.BrowserView;
import app.ui.callbacks.ListActions;
import app.ui.callbacks.SelectionListener;
import desktop.grid.DesktopGrid;
import input.InputHandler;
import app.model.HitResult;

import java.util.ArrayList;
import java.util.List;

public class PGridLayout extends GridLayout {

    public Context context;

    public PGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * Tests a raw screen point against the on-screen bounds of the child's icon and name views.
     * Bounds are exclusive, so with an icon at (100, 200) sized 48 x 48 the point (120, 220) hits
     * but (100, 220) does not. A missing child, icon or name view gives false.
     */
    public final boolean isTouchOnItem(View child, int touchX, int touchY) {
        int item[] = new int[2];
        int text[] = new int[2];
        if(child == null) return false;
        View icon_img = child.findViewById(R.id.icon_img);
        if (icon_img == null) return false;
        icon_img.getLocationOnScreen(item);

        View name_text = child.findViewById(R.id.name_text);
        if (name_text == null) return false;
        name_text.getLocationOnScreen(text);
        if ((touchX > item[0] && touchX < item[0] + icon_img.getMeasuredWidth() && touchY > item[1] && touchY < item[1] + icon_img
                .getMeasuredHeight()) || (
                touchX > text[0] && touchX < text[0] + name_text.getMeasuredWidth() && touchY > text[1] && touchY < text[1]
                        + name_text.getMeasuredHeight()))
            return true;
        else
            return false;
    }


    public InputHandler keyControl;
    public ListActions itemSelectionListener;
    public BrowserView touchFilter;
    public DesktopGrid model;

    /**
     * Initialize controls.
     *
     * @param handler Key/mouse/touch interaction handler
     * @param sp      Touch filter
     */
    public void initControls(ListActions handler, BrowserView sp) {
        // The InputHandler gets the same two callbacks that are also kept here for the filter in
        // onTouchEvent.
        keyControl = new InputHandler(handler, sp);
        itemSelectionListener = handler;
        touchFilter = sp;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The InputHandler sees every key first; only keys it leaves unhandled reach the arrow
        // handling below.
        if (keyControl != null && keyControl.onKeyDown(keyCode, event))
            return true;
        if (model != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // The model receives the raw key code, not an item offset, plus whether Shift
                    // extends the selection; arrows are consumed even when the model does not
                    // move.
                    model.moveSelection(event.isShiftPressed(), keyCode);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * @see android.view.View#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyControl != null && keyControl.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }


    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Find out what was touched.
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (model == null)
            return true;
        HitResult hitResult = model.getItemAt(x, y);
        int position = hitResult.position;
        // Raw coordinates are used because isTouchOnItem compares against getLocationOnScreen
        // values, while the model hit test uses view coordinates.
        boolean hitOnItem = isTouchOnItem(hitResult.view, (int) ev.getRawX(),
                (int) ev.getRawY());

        // An item that cannot be opened only counts when its icon or name is hit; otherwise -1.
        if (touchFilter != null && !touchFilter.isReady() && position != -1) {
            // Applies only while the touch filter is not ready and the model found an item; items
            // that can be opened keep their position.
            if (itemSelectionListener != null && !itemSelectionListener.canOpen(hitResult.position)) {
                if (hitOnItem) {
                    position = hitResult.position;
                } else {
                    position = -1;
                }
            }
        }


        List<Integer> extendedSelectionTouchIds = new ArrayList<>();
        // If we are in the middle of a rubberband selection, provide
        // information to the key control on selected items.
        if (MotionEvent.ACTION_MOVE == ev.getAction() && keyControl != null) {
            // The range runs from the point where the InputHandler recorded the press down to the
            // current point, so the set grows and shrinks as the finger moves.
            extendedSelectionTouchIds = model.getIdsInRange(
                    keyControl.downX,
                    keyControl.downY, x, y);
        }

        // Pass the actual event through to key control in order to keep the
        // selection updated.
        if (keyControl != null)
            keyControl.dispatchTouch(ev, position, extendedSelectionTouchIds, hitOnItem, hitResult.view);

        // Every touch is consumed, so the base GridLayout never handles touch input.
        return true;
    }

    @Override
    public void detachViewFromParent(View child) {
        super.detachViewFromParent(child);
    }

    public SelectionListener keyListListener;

    public void setListKeyControlListener(SelectionListener mlistener) {
        keyListListener = mlistener;
    }

    public void setModel(DesktopGrid model) {
        this.model = model;
    }
}
