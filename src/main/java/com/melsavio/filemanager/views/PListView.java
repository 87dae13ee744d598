/*
 * Extends the platform ListView so that touch and key input go to an InputHandler first and
 * selection changes go to a SelectionListener. A touch is mapped to an adapter position by
 * scanning the visible children by their bottom edge. During a move, the rows between the
 * handler's recorded down point and the current point are also collected. Key presses go to the
 * handler, then to ListView, and after that the up and down arrows are passed to moveSelection.
 * Both helpers are public fields set through initKeyHandler and setListKeyControlListener, and
 * when either is null its behaviour is skipped. Touch-mode and window-focus changes reach ListView
 * only when this list is the file fragment's content view.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;

import app.ui.callbacks.BrowserView;
import app.ui.callbacks.ListActions;
import app.ui.callbacks.SelectionListener;

import input.InputHandler;

import java.util.ArrayList;
import java.util.List;

import app.model.HitResult;

public class PListView extends ListView {

    public SelectionListener listKeyControlListener;

    public InputHandler keyHandler;

    public Context context;

    public PListView(Context c, AttributeSet a) {
        super(c, a);
        context = c;
    }

    /**
     * Returns the adapter position of the first visible child whose bottom is at or below y, and x
     * is not used. If y is below every child, the result is -1 with the last child; with no
     * children the view is null. Example: with first visible position 10 and child bottoms 50, 100
     * and 150, y=70 stops at i=1 and gives position 11.
     */
    public final HitResult getChildPositionAt(int x, int y) {
        int touch = -1;
        final int count = getChildCount();
        View child = null;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                child = getChildAt(i);
                if (y <= child.getBottom()) {
                    touch = i + getFirstVisiblePosition();
                    break;
                }
            }
        }
        return new HitResult(touch, child);
    }

    /**
     * Collects the adapter positions of visible children that overlap the vertical band from the
     * smaller to the larger of y and y1; the x values are ignored. A row counts if its bottom or
     * its top lies inside the band, or if the whole band lies inside the row. Example: the band
     * 40..60 matches a row spanning 30..70 only through the third test.
     */
    public final List<Integer> getChildPositionsInRange(int x, int y, int x1, int y1) {
        List<Integer> res = new ArrayList<>();
        int maxY = y > y1 ? y : y1;
        int minY = y > y1 ? y1 : y;

        final int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                boolean isIn = (minY <= child.getBottom() && maxY >= child.getBottom()) ||
                        (minY <= child.getTop() && maxY >= child.getTop())
                        || (minY >= child.getTop() && maxY <= child.getBottom());
                if (isIn) {
                    int touch = i + getFirstVisiblePosition();
                    res.add(touch);
                }
            }
        }
        return res;
    }


    /**
     * With shift held, direction (+1 for down, -1 for up) goes to onSelect to extend the
     * selection. Without shift, the selected row's position goes to onToggle. onKeyDown calls this
     * after super.onKeyDown, so the position already reflects ListView's own move.
     */
    public final void moveSelection(boolean isShiftDown, int direction) {

        if (listKeyControlListener == null) {
            return;
        }
        int position = getSelectedItemPosition();
        if (isShiftDown) {
            listKeyControlListener.onSelect(direction);
        } else {
            listKeyControlListener.onToggle(position);
        }

    }

    /**
     * Tests whether a screen x lies between the left edge of the row's icon and the right edge of
     * its name text, both measured on screen. A missing name view leaves the end at 0, so the test
     * then fails for any positive rawX.
     */
    public final boolean isWithinIconAndName(View view, int rawX) {
        int[] location = new int[2];
        if (view == null)
            return false;
        int startOfIcon = 0, endOfName = 0;
        View icon = view.findViewById(R.id.icon);
        if (icon != null) {
            icon.getLocationOnScreen(location);
            startOfIcon = location[0];
        }
        View name = view.findViewById(R.id.file_name);
        if (name != null) {
            name.getLocationOnScreen(location);
            endOfName = location[0] + name.getMeasuredWidth();
        }
        return rawX >= startOfIcon && rawX <= endOfName;
    }

    /**
     * Focus changes are reported only outside touch mode. Losing focus resets the listener, and
     * gaining it calls onDeselect with the selected position.
     */
    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (listKeyControlListener == null) {
            return;
        }
        if (!isInTouchMode()) {
            if (!gainFocus) {
                listKeyControlListener.reset();
            } else {
                listKeyControlListener.onDeselect(getSelectedItemPosition());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {

        // The InputHandler gets first claim on every key, and a key it consumes never reaches
        // ListView or the arrow handling below.
        if (keyHandler != null && keyHandler.onKeyDown(keyCode, event))
            return true;

        // Avoid [SPACE] key movement of ListView
        if (keyCode == KeyEvent.KEYCODE_SPACE && this.getSelectedItemPosition() > 0)
            return true;

        // super runs before the switch so that the arrow move has already happened when
        // moveSelection reads the selected position. With shift held the key is reported as
        // handled; otherwise ListView's own result is returned.
        boolean superResult = super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveSelection(event.isShiftPressed(), 1);
                if (event.isShiftPressed()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                moveSelection(event.isShiftPressed(), -1);
                if (event.isShiftPressed()) {
                    return true;
                }
                break;
        }
        return superResult;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {

        // Uses the same first-claim order as onKeyDown.
        if (keyHandler != null && keyHandler.onKeyUp(keyCode, event))
            return true;

        return super.onKeyUp(keyCode, event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();

        // The row under y is found first. Only for ACTION_MOVE with a handler present are the
        // positions spanned since the handler's downX/downY collected; otherwise the list stays
        // empty.
        HitResult result = getChildPositionAt(x, y);
        int position = result.position;
        List<Integer> positions = new ArrayList<>();
        if (MotionEvent.ACTION_MOVE == e.getAction() && keyHandler != null)
            positions = getChildPositionsInRange(keyHandler.downX, keyHandler.downY, x, y);
        // The handler also gets the touched row's view and whether the raw x falls on its icon or
        // name. If it consumes the event, ListView's own scrolling and click handling are skipped.
        if (keyHandler != null && keyHandler.dispatchTouch(e, position, positions, isWithinIconAndName(result.view, (int) e.getRawX()), result.view))
            return true;

        return super.onTouchEvent(e);
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        // Context must be an ActivityWithTmp or this cast throws. Lists that are not the
        // fragment's content view ignore touch-mode switches.
        if (this != ((ActivityWithTmp) context).fileFragment.getContentView()) {
            return;
        }

        // change between touch mode and non-touch mode
        super.onTouchModeChanged(isInTouchMode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Uses the same content-view guard as onTouchModeChanged, applied to window focus.
        if (this != ((ActivityWithTmp) context).fileFragment.getContentView()) {
            return;
        }
        super.onWindowFocusChanged(hasFocus);
    }


    // descendants get the first chance to take the focus
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean focusedChild = onRequestFocusInDescendants(direction, previouslyFocusedRect);


        // The list takes focus itself only when no child accepted it, so the result is true if
        // either succeeded.
        if (!focusedChild) {
            focusedChild = super.requestFocus(direction, previouslyFocusedRect);
        }


        return focusedChild;
    }

    public void initKeyHandler(ListActions listActions, BrowserView browserView) {
        // Replaces any earlier handler. The new handler also supplies the downX/downY used for
        // range selection during a move.
        keyHandler = new InputHandler(listActions, browserView);
    }

    public void setListKeyControlListener(SelectionListener listKeyControlListener) {
        this.listKeyControlListener = listKeyControlListener;
    }
}
