/*
 * Shows directory entries in a grid and adds its own hit testing, rubber-band range lookup and
 * selection stepping on top of GridView. Touches are resolved by getItemAt and isHitOnItem and
 * filtered for items that cannot be opened. They are then passed, with any rubber-band range, to
 * the InputHandler made in initControls, and only touches it does not consume reach the base grid.
 * Arrow keys let the base grid move the selection first, then report it through keyListListener
 * with an offset of one item or one row. Touch-mode and window-focus changes are only acted on
 * when this grid is the file fragment's current content view.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;

import app.ui.callbacks.BrowserView;
import app.ui.callbacks.ListActions;
import app.ui.callbacks.SelectionListener;
import input.InputHandler;
import app.model.HitResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the shared logic for handling key and touch events in directory
 * listing views. For that, it processes the relevant information and forwards
 * actions via an interface to the UI model.
 */
public class PGridView extends GridView {


    public Context context;

    /**
     * Tags of rows whose hit area is a single root layout rather than an icon and a name; the
     * strings must match the tags set on those rows and the checks in isHitOnSpecialView.
     */
    public static final List<String> specialTags = new ArrayList<String>(Arrays.asList("device", "gategory"));

    public PGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Walks the visible children in order and takes the first one whose bottom is at or below y
     * and whose right edge is at or right of x. Example with three 100 px columns and 120 px rows:
     * the point (150, 130) skips the whole first row because its bottoms are 120, skips child 3
     * whose right is 100, and returns child 4 at first visible position + 4.
     */
    public HitResult getItemAt(int x, int y) {
        int position = AdapterView.INVALID_POSITION;
        int childCount = getChildCount();
        View childAt = null;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                childAt = getChildAt(i);
                // 0 is View.LAYOUT_DIRECTION_LTR; other directions also require x to be less than
                // one child width left of the right edge, that is, right of the child's left edge.
                if (childAt.getLayoutDirection() == 0) {
                    if (y <= childAt.getBottom() && x <= childAt.getRight()) {
                        position = getFirstVisiblePosition() + i;
                        break;
                    }
                } else {
                    if (y <= childAt.getBottom() && x <= childAt.getRight()
                            && Math.abs(x - childAt.getRight()) < (childAt.getRight() - childAt.getLeft())) {
                        position = getFirstVisiblePosition() + i;
                        break;
                    }
                }
            }
        }
        // When no child matches, position stays INVALID_POSITION while the view is the last child
        // examined, or null for an empty grid.
        return new HitResult(position, childAt);
    }

    /**
     * Find all items in the given rectangle within the view.
     * <p/>
     * The rectangle is spanned by two points.
     *
     * @param xa Point 1 x coordinate.
     * @param ya Point 1 y coordinate.
     * @param xb Point 2 x coordinate.
     * @param yb Point 2 y coordinate.
     * @return A list of items within the given range.
     */
    public final List<Integer> getItemsInRect(int xa, int ya, int xb, int yb) {

        // Squash all values within the rectangle.
        List<Integer> result = new ArrayList<Integer>();

        // The two corners can come in any order; using min and max makes the test independent of
        // drag direction.
        int yMax = ya > yb ? ya : yb;
        int yMin = ya > yb ? yb : ya;

        int xMax = xa > xb ? xa : xb;
        int xMin = xa > xb ? xb : xa;

        // Iterate over all visible items to see which one is within the range.
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                // A child is picked when the rectangle overlaps it on both axes: on each axis the
                // child's far edge or near edge lies within the rectangle's span, or the rectangle
                // lies within the child's span. Example: a rectangle x 50..70, y 10..20 inside a
                // child spanning 0..100 by 0..120 matches through the third case on both axes.
                if (((yMin <= childAt.getBottom() && yMax >= childAt.getBottom())
                        || (yMin <= childAt.getTop() && yMax >= childAt.getTop())
                        || (yMin >= childAt.getTop() && yMax <= childAt
                        .getBottom()))
                        && ((xMin <= childAt.getLeft() && xMax >= childAt.getLeft())
                        || (xMin <= childAt.getRight() && xMax >= childAt
                        .getRight()) || (xMin >= childAt.getLeft() && xMax <= childAt
                        .getRight()))) {
                    // Only visible children are checked, so the positions returned are those
                    // currently on screen.
                    int pos = getFirstVisiblePosition() + i;
                    result.add(pos);
                }
            }
        }
        return result;
    }

    /**
     * Advances the selection along the view's content.
     *
     * @param isExtended Extend the selection.
     * @param offset     Distance offset in items to advance.
     */
    public final void moveSelection(boolean isExtended, int offset) {
        // Does nothing until setListKeyControlListener supplies a listener.
        if (keyListListener == null) return;
        int position = getSelectedItemPosition();
        // Extended moves report only the offset; plain moves report the selected position, which
        // callers read after the base grid has moved the selection.
        if (isExtended) {
            keyListListener.onSelect(offset);
        } else {
            keyListListener.onToggle(position);
        }
    }

    public final boolean isHitOnItem(View child, int touchX, int touchY) {
        if (child == null) return false;
        Object tag = child.getTag();
        String tagName = null;
        if (tag instanceof String) {
            tagName = (String) tag;
        }
        // Rows carrying a special tag are tested by their root view alone.
        if (!TextUtils.isEmpty(tagName) && specialTags.contains(tagName)) {
            return isHitOnSpecialView(child, touchX, touchY, tagName);
        }
        int item[] = new int[2];
        int text[] = new int[2];

        View icon_img = child.findViewById(R.id.icon_img);
        if (icon_img == null) return false;
        icon_img.getLocationOnScreen(item);

        View name_text = child.findViewById(R.id.name_text);
        if (name_text == null) return false;
        name_text.getLocationOnScreen(text);
        // Bounds are exclusive and in screen coordinates, so touchX and touchY must be raw values;
        // a missing icon or name view gives false.
        if ((touchX > item[0] && touchX < item[0] + icon_img.getMeasuredWidth() && touchY > item[1] && touchY < item[1] +
                icon_img.getMeasuredHeight()) || (touchX > text[0] && touchX < text[0] + name_text.getMeasuredWidth() &&
                touchY > text[1] && touchY < text[1] + name_text.getMeasuredHeight()))
            return true;
        else {
            return false;
        }
    }

    public final boolean isHitOnSpecialView(View child, int touchX, int touchY, String tag) {
        View view = null;
        // Any tag other than the two known ones leaves view null, and the result is false.
        if (tag.equals("device")) {
            view = child.findViewById(R.id.device_root);
        } else if (tag.equals("gategory")) {
            view = child.findViewById(R.id.category_index_root);
        }

        if (view == null) return false;
        int item[] = new int[2];
        view.getLocationOnScreen(item);
        if (touchX > item[0] && touchX < item[0] + view.getMeasuredWidth() && touchY > item[1] && touchY < item[1] +
                view.getMeasuredHeight())
            return true;
        return false;
    }

    public InputHandler keyControl;
    public ListActions itemSelectionListener;
    public BrowserView touchFilter;

    public void initControls(ListActions handler, BrowserView sp) {
        keyControl = new InputHandler(handler, sp);
        itemSelectionListener = handler;
        touchFilter = sp;
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (keyListListener == null) return;
        // In key mode, losing focus resets the listener, and gaining it reports onDeselect for the
        // current selected position.
        if (!isInTouchMode()) {
            if (!gainFocus) {
                keyListListener.reset();
            } else {
                int position = getSelectedItemPosition();
                keyListListener.onDeselect(position);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The InputHandler sees every key first.
        if (keyControl != null && keyControl.onKeyDown(keyCode, event))
            return true;
        // Space is swallowed when an item after the first is selected; with position 0 or no
        // selection (-1) it goes to the base grid.
        if (keyCode == KeyEvent.KEYCODE_SPACE && getSelectedItemPosition() > 0) {
            return true;
        }
        // The base grid moves the selection before the switch, so moveSelection reads the new
        // position.
        boolean res = super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // One row down is numColumns items; with 4 columns the offset is 4, and Up gives
                // -4.
                moveSelection(event.isShiftPressed(), this.getNumColumns());
                // With Shift, the key counts as handled whatever the base grid returned.
                if (event.isShiftPressed()) return true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                moveSelection(event.isShiftPressed(), 0 - this.getNumColumns());
                if (event.isShiftPressed()) return true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveSelection(event.isShiftPressed(), -1);
                if (event.isShiftPressed()) return true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveSelection(event.isShiftPressed(), 1);
                if (event.isShiftPressed()) return true;
                break;
        }
        return res;
    }

    /*
     * @see android.widget.GridView#onKeyUp(int, android.view.KeyEvent)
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
     * @see android.widget.GridView#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is replaced by an AT_MOST bound so large that the grid measures every row
        // instead of scrolling; shifting Integer.MAX_VALUE right by two keeps the size within the
        // bits MeasureSpec leaves beside its two mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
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
        HitResult hitResult = getItemAt(x, y);
        int position = hitResult.position;
        // Raw coordinates match the getLocationOnScreen bounds used by isHitOnItem, while
        // getItemAt works in view coordinates.
        boolean hitOnItem = isHitOnItem(hitResult.view, (int) ev.getRawX(),
                (int) ev.getRawY());

        // An item that cannot be opened only counts when its icon or name is hit; otherwise -1.
        if (touchFilter != null && !touchFilter.isReady() && position != -1) {
            if (itemSelectionListener != null && !itemSelectionListener.canOpen(hitResult.position)) {
                if (hitOnItem) {
                    position = hitResult.position;
                } else {
                    position = -1;
                }
            }
        }


        List<Integer> extendedSelectionTouchIds = new ArrayList<Integer>();
        // If we are in the middle of a rubberband selection, provide
        // information to the key control on selected items.
        if (keyControl != null && MotionEvent.ACTION_MOVE == ev.getAction()) {
            // The rubber band spans from the down point recorded by the InputHandler to the
            // current point.
            extendedSelectionTouchIds = getItemsInRect(
                    keyControl.downX,
                    keyControl.downY, x, y);
        }

        // Pass the actual event through to key control in order to keep the
        // selection updated.
        if (keyControl != null && keyControl
                .dispatchTouch(ev, position, extendedSelectionTouchIds, hitOnItem, hitResult.view))
            return true;

        // Touches the InputHandler does not consume fall back to normal GridView handling.
        return super.onTouchEvent(ev);

    }


    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewTreeObserver.OnTouchModeChangeListener#onTouchModeChanged(boolean)
     */
    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        // Only the grid that is the file fragment's current content view reacts; others skip the
        // base handling. The context must be an ActivityWithTmp.
        if (this != ((ActivityWithTmp) context).fileFragment.getContentView()) {
            return;
        }
        super.onTouchModeChanged(isInTouchMode);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Same guard as onTouchModeChanged, applied to window focus.
        if (this != ((ActivityWithTmp) context).fileFragment.getContentView()) {
            return;
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Null until setListKeyControlListener is called; moveSelection and onFocusChanged return
     * early while it is null.
     */
    public SelectionListener keyListListener;

    public void setListKeyControlListener(SelectionListener mlistener) {
        keyListListener = mlistener;
    }
}
