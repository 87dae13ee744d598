/*
 * Extends an expandable list so that D-pad, Enter and touch input become callbacks on an
 * ExpandableKeyListener. Key presses let the base list move the selection first, and then report
 * the new group and child pair. A Right press can move key focus onto an add or unmount icon
 * inside the selected row. A press of Enter, centre or a finger arms a 500 ms timer; if the press
 * is still held and the finger has not moved, the timer reports a select at the press point and
 * sets middleButtonDown, so the matching release is consumed. Mouse secondary and tertiary buttons
 * are tracked through the same flags in onTouchEvent.
 */
package com.melsavio.filemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;

public class PExpandableListView extends ExpandableListView {

    /**
     * Set once a long press has fired or a tertiary mouse button went down; while it is set,
     * releases of Enter, centre or a touch are consumed instead of reaching the base list.
     */
    public boolean middleButtonDown = false;
    /**
     * Set when a secondary mouse button goes down, so the release is reported through
     * onTouchSelect as a right click.
     */
    public boolean secondaryButtonDown = false;

    // Icon inside the selected row that currently has key focus.
    public ImageView focusedIcon;

    /**
     * Point of the current press in view coordinates; for key presses it is the centre of the
     * selected row.
     */
    public int touchX;
    public int touchY;
    /**
     * Number of long-press timers posted and not yet run; only the run that brings it back to zero
     * acts, so quick repeated presses fire at most once, 500 ms after the last one.
     */
    public int pendingCount;
    /**
     * Set when a finger drifts more than 40 px from touchX/touchY, which cancels the pending long
     * press.
     */
    public boolean moved = false;
    public Context context;

    public Handler handler = new Handler();

    // Reports a long press once the last pending press is still held and has not moved.
    public Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: two presses 200 ms apart post two timers; the first run drops the count
            // from 2 to 1 and returns, and the second drops it to 0 and goes on.
            pendingCount--;
            if (pendingCount > 0) {
                return;
            }
            if (moved) {
                return;
            }
            // keyHeld is cleared by onKeyUp and by touch up or cancel, so a press released before
            // 500 ms never gets here.
            if (keyHeld) {
                if (listener != null) {
                    int position = findPositionAtY(touchX, touchY);
                    listener.onTouchSelect(position, touchX, touchY);
                    // Marks the press as used, so the coming release does not also click the row.
                    middleButtonDown = true;
                }
            }
        }
    };

    public PExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Listen for touch mode state changes
        getViewTreeObserver().addOnTouchModeChangeListener(this);
        this.context = context;
    }

    /**
     * Returns the flat list position of the first visible child whose bottom edge is at or below
     * y; x is not used. Example: with first visible position 10 and child bottoms 100, 200, 300, y
     * = 150 gives 11, while y = 350 or an empty list gives INVALID_POSITION.
     */
    public final int findPositionAtY(int x, int y) {
        int position = AdapterView.INVALID_POSITION;
        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (y <= child.getBottom()) {
                    position = getFirstVisiblePosition() + i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * @see android.view.View#onFocusChanged(boolean,int,android.graphics.Rect)
     */
    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus changes are only reported in key mode and only when a listener is set.
        if (listener != null && !isInTouchMode()) {
            if (!gainFocus) {
                listener.reset();
            } else {
                // The selection comes packed; getPackedPositionChild gives -1 when a group row is
                // selected.
                long position = getSelectedPosition();
                int groupPosition = getPackedPositionGroup(position);
                int childPosition = getPackedPositionChild(position);
                listener.onFocusItem(groupPosition, childPosition);
            }
        }
    }

    /**
     * Processing arrow, enter and centre key events; space and enter in touch mode are ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // These keys skip both the switch and the base list, so the method returns false and the
        // event goes on to the parent.
        if (KeyEvent.KEYCODE_SPACE == keyCode
                || (KeyEvent.KEYCODE_ENTER == keyCode && isInTouchMode())) {
            // Not handled.
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left leaves the focused icon and hands focus back to the row itself,
                    // reporting the row again.
                    if (focusedIcon != null) {
                        focusedIcon = null;
                        if (listener != null) {
                            long position = getSelectedPosition();
                            int groupPosition = getPackedPositionGroup(position);
                            int childPosition = getPackedPositionChild(position);
                            listener.onFocusItem(groupPosition, childPosition);
                        }
                    }
                    break;

                // Right toggles: with an icon focused it only clears it; otherwise it tries the
                // add icon, then the unmount icon, and the first visible one gets its highlight
                // image and the key is consumed, so the base list does not move the selection.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (focusedIcon != null) {
                        focusedIcon = null;
                        break;
                    }
                    View selectedView = getSelectedView();
                    if (selectedView == null) {
                        focusedIcon = null;
                        break;
                    }
                    focusedIcon = (ImageView) selectedView.findViewById(R.id.icon_add);
                    if (focusedIcon != null && focusedIcon.getVisibility() == View.VISIBLE) {
                        focusedIcon.setImageResource(R.drawable.add2);
                        return true;
                    }

                    focusedIcon = null;
                    focusedIcon = (ImageView) getSelectedView().findViewById(R.id.icon_can_unmount);
                    if (focusedIcon != null && focusedIcon.getVisibility() == View.VISIBLE) {
                        focusedIcon.setImageResource(R.drawable.usbout_hover);
                        return true;
                    }
                    focusedIcon = null;
                    break;
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // With an icon focused, the press clicks that icon and nothing else happens.
                    if (focusedIcon != null) {
                        focusedIcon.callOnClick();
                        return true;
                    }
                    // keyHeld stops key repeat from posting another timer on every repeated down
                    // event.
                    if (!keyHeld) {
                        middleButtonDown = false;
                        keyHeld = true;
                        View selection = getSelectedView();
                        if (selection != null) {
                            // The row centre is used as the press point; a row at left 0 with
                            // width 600 and top 400 with height 80 gives (300, 440).
                            touchX = selection.getLeft() + selection.getMeasuredWidth() / 2;
                            touchY = selection.getTop() + selection.getMeasuredHeight() / 2;
                            pendingCount++;
                            handler.postDelayed(longPressRunnable, 500);
                        }
                    }
                    break;
            }
            // Runs after the switch, so for Up and Down the position read below is the selection
            // the base list has just moved to.
            res = super.onKeyDown(keyCode, event);
            long position = getSelectedPosition();
            int groupPosition = getPackedPositionGroup(position);
            int childPosition = getPackedPositionChild(position);

            // Without a listener, the key is reported as handled whatever the base list returned.
            if (listener == null) {
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP:
                    focusedIcon = null;
                    // Only plain arrows are reported; with Shift or other modifiers the selection
                    // still moves but no navigation callback is made.
                    if (event.hasNoModifiers()) {
                        listener.onKeyNavigate(groupPosition, childPosition);
                    }
                    break;
            }
        }
        return res;
    }

    /**
     * Static, so a single held state is shared by every instance of this list.
     */
    public static boolean keyHeld;

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ListView#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Clearing this stops a pending long-press timer from firing.
                keyHeld = false;
                // A long press already reported the select, so the release is swallowed rather
                // than passed on as a click.
                if (middleButtonDown) {
                    return true;
                }
                break;
            default:
                // Do nothing
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Picks navigation mode 2 at or below the navigation_smallest_width dimension and mode 1 above
     * it; the context must be an ActivityWithTmp, or the cast throws ClassCastException.
     */
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (width <= context.getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width)) {
            ((ActivityWithTmp) context).fileFragment.selectNavigation(2);
        } else {
            ((ActivityWithTmp) context).fileFragment.selectNavigation(1);
        }

    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any down starts a new press and clears both button flags left from the last one.
                keyHeld = true;
                secondaryButtonDown = false;
                middleButtonDown = false;
                // Only fingers arm the long-press timer; mouse and stylus input go to the button
                // switch.
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                    moved = false;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    pendingCount++;
                    handler.postDelayed(longPressRunnable, 500);
                } else {
                    // The button state must equal one button exactly; a chord such as secondary
                    // plus tertiary matches neither case.
                    switch (event.getButtonState()) {
                        case MotionEvent.BUTTON_SECONDARY:
                            secondaryButtonDown = true;
                            break;
                        case MotionEvent.BUTTON_TERTIARY:
                            middleButtonDown = true;
                            break;
                    }

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                    // Example: a down at (100, 100) and a move to (145, 100) differ by 45 > 40, so
                    // the press counts as moved; a drift of 40 px or less keeps it a long-press
                    // candidate.
                    if ((Math.abs(touchX - (int) event.getX()) > 40)
                            || (Math.abs(touchY - (int) event.getY()) > 40)) {
                        moved = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                keyHeld = false;
                break;
            case MotionEvent.ACTION_UP:
                keyHeld = false;
                // Consumed when a long press already fired or the tertiary button was used.
                if (true == middleButtonDown) {
                    return true;
                }
                if (secondaryButtonDown) {
                    // Post a right mouse click event.
                    if (listener != null) {
                        // A secondary release reports the row under the release point, not the
                        // down point.
                        listener.onTouchSelect(findPositionAtY((int) event.getX(),
                                (int) event.getY()), (int) event.getX(), (int) event.getY());
                        return true;
                    }
                }
                break;
            default:
                break;
        }

        // Events with only the secondary button held never reach the base list, so a right press
        // neither selects nor clicks a row.
        if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewTreeObserver.OnTouchModeChangeListener#onTouchModeChanged(boolean)
     */
    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        // When entering touch mode with a listener registered, reset its key focus state.
        if (isInTouchMode && listener != null) {
            // Posted so the reset runs later from this view's message queue, after the current
            // mode switch has been handled.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.reset();
                }
            });
        }
        super.onTouchModeChanged(isInTouchMode);
    }

    /*
     * Interface to Listen for a key touch on any of the view's sub views.
     */
    public interface ExpandableKeyListener {
        /**
         * Receives the packed group and child of the row that key focus lands on, with child -1
         * for a group row.
         */
        void onFocusItem(int groupPos, int childPos);

        void onKeyNavigate(int Pos, int childPos);

        /**
         * Receives a flat position from findPositionAtY, which may be INVALID_POSITION, plus the
         * point in view coordinates.
         */
        void onTouchSelect(int position, int x, int y);

        /**
         * Called when focus leaves the list in key mode and when touch mode starts.
         */
        void reset();
    }

    /**
     * Stays null until setKCListener is called; the methods above test it before making callbacks.
     */
    public ExpandableKeyListener listener;

    public void setKCListener(ExpandableKeyListener listener) {
        this.listener = listener;
    }
}
