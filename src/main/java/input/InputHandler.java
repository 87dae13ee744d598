/*
 * Turns raw key and pointer events into calls on a ListActions controller and a BrowserView
 * navigator. Key handling tracks whether Ctrl, Shift and Alt are held and when each was last
 * released, so a shortcut letter released within 500 ms of its modifier still counts. Pointer
 * events enter through dispatchTouch, which routes down, move, up and cancel to onPointerDown,
 * onPointerMove and onPointerUp. These share pendingAction, pressedPosition, downX/downY and
 * toolType, so a down must come before the move and up it belongs to. Delayed runnables on one
 * Handler (dragStartTask at 400 ms, longPressTask at 500 ms) decide the long press from
 * pressCount, accepting and dragging when they fire.
 */
package input;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.views.PExpandableListView;

import app.util.UsageStats;

import history.HistoryManager;

import app.ui.callbacks.ListActions;
import app.ui.callbacks.BrowserView;

import java.util.List;

import app.desktop2.SystemAppFolder;
import app.launcher.DesktopFragment;

/**
 * Input / Key-board / Mouse / Touch Event Handler
 */
public class InputHandler {

    public ListActions controller;
    public BrowserView navigator;

    public InputHandler(ListActions c, BrowserView n) {
        this.controller = c;
        this.navigator = n;
    }

    /**
     * lastTouchTime marks the last pointer down that was not a repeat click; the modifier
     * timestamps are set when each modifier key is released.
     */
    public long lastTouchTime = System.currentTimeMillis();
    public long lastCtrlTime = System.currentTimeMillis();
    public long lastShiftTime = System.currentTimeMillis();
    public long lastAltTime = System.currentTimeMillis();
    /**
     * Shared by isWithinWindow for both repeat-click detection and the grace period after a
     * modifier release.
     */
    private static final long DOUBLE_CLICK_TIME = 500;
    public int downX = 0;
    public int downY = 0;
    public boolean longPressed;
    /**
     * Pixels on either axis a pointer must travel from the down point to count as a drag: down at
     * (100,100) and move to (141,100) gives 41 > 40, a drag, while (140,100) does not.
     */
    private static final int TOUCH_MOVE_DISTANCE = 40;

    /**
     * Codes stored in pendingAction between a press and its release; -1 means no action, and
     * onPointerUp and longPressTask switch on these values.
     */
    private static final int FILE_MENU = 0;
    private static final int SORT_NAME = 1;
    private static final int SELECT_ITEM = 2;
    private static final int FILTER = 3;
    private static final int DO_SELECT_MOVE = 4;
    private static final int DO_ADD_MOVE = 5;
    private static final int UNDO_MOVE = 6;
    private static final int DO_MOVE = 7;
    private static final int REFRESH = 8;
    private static final int MOVE = 9;
    public int pressedPosition = -1;
    public int pendingAction = -1;
    public int toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
    public int buttonState = -1;
    /**
     * Raised by each press that posts longPressTask and lowered by each run, so with two
     * overlapping presses the first task sees 2→1 and returns, and only the latest one acts.
     */
    public int pressCount;
    public boolean dragging;
    /**
     * False while a press is held and true again on key up, pointer up or cancel; longPressTask
     * returns early when it is true, so releasing before 500 ms cancels the long press.
     */
    public boolean accepting = true;
    public View touchedView;
    public View pressedView;
    /**
     * Set when a rubber-band move selected at least one item; onPointerUp then resumes the view
     * instead of treating the release as a tap.
     */
    public boolean hasPendingSelection = false;

    // modifier keys currently held down
    public boolean ctrlDown;
    public boolean shiftDown;
    public boolean altDown;
    /**
     * Key / Key Event
     */
    public static boolean isModifierPressed(KeyEvent event) {
        // The Fn key also counts, so Fn plus a letter skips type-ahead as well.
        return (event.isCtrlPressed() || event.isShiftPressed() || event.isAltPressed() || event.isFunctionPressed());
    }

    /**
     * Letters and 1–9 without a modifier go straight to the type-ahead onKeyDown. With a modifier
     * they reach default and return false, and the shortcut runs on key up.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // events with source 999 are ignored
        if (event.getSource() == 999) return false;
        if (!isModifierPressed(event)) {
            if (isAlphanumericKey(keyCode)) {
                controller.onKeyDown(event);
                return true;
            }
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                ctrlDown = true;
                // Holding Ctrl while drag is enabled switches the pointer to the add form.
                if (controller != null && controller.isDragEnabled()) {
                    controller.onShowAddPointer();
                }
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                shiftDown = true;
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                altDown = true;
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Alt+Enter shares and clears any pending move instead of starting one.
                if (event.isAltPressed()) {
                    controller.onShare();
                    pendingAction = -1;
                } else if (accepting && !controller.hasSelection2()) {
                    pendingAction = MOVE;
                    // Clearing accepting makes auto-repeated Enter key downs skip this branch
                    // until onKeyUp resets it.
                    accepting = false;
                    dragging = false;
                    pressCount++;
                    // Zeroed because longPressTask passes downX/downY to onItemLongClick when it
                    // cannot run the move path.
                    downX = 0;
                    downY = 0;
                    // Keyboard presses have no touched item, so the controller's current position
                    // becomes the long-press target.
                    pressedPosition = controller.getPosition();
                    // If Enter is still held at 500 ms, longPressTask runs onMove and
                    // notifyListChanged instead.
                    handler.postDelayed(longPressTask, 500);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getSource() == 999) return false;
        switch (keyCode) {
            // Each Ctrl shortcut fires if Ctrl is held or was released less than 500 ms ago: Ctrl
            // released at t=1000 and C released at t=1400 still runs the action, at t=1500 it does
            // not.
            case KeyEvent.KEYCODE_C:
                if (ctrlDown || isWithinWindow(lastCtrlTime))
                    controller.onCopySelected();
                break;
            case KeyEvent.KEYCODE_V:
                if (ctrlDown || isWithinWindow(lastCtrlTime))
                    controller.onCopy();
                break;
            case KeyEvent.KEYCODE_A:
                // When Ctrl is not held, the recent-Ctrl path also requires Alt to be neither held
                // nor released within 500 ms.
                if (ctrlDown || (isWithinWindow(lastCtrlTime) && !altDown && !isWithinWindow(lastAltTime)))
                    controller.onClearSelection();
                break;
            case KeyEvent.KEYCODE_H:
                if (ctrlDown || isWithinWindow(lastCtrlTime))
                    controller.reloadStorage();
                break;

            case KeyEvent.KEYCODE_D:
                if (ctrlDown || isWithinWindow(lastCtrlTime))
                    controller.onRename();
                break;
            case KeyEvent.KEYCODE_F5:
                controller.onCollapse();
                break;
            case KeyEvent.KEYCODE_F:
                if (ctrlDown || isWithinWindow(lastCtrlTime))
                    navigator.startSearch();
                break;
            case KeyEvent.KEYCODE_F2:
                controller.requestRename();
                break;
            case KeyEvent.KEYCODE_F3:
                navigator.startSearch();
                break;
            // Returns false so the Alt release is reported as unhandled, unlike the Shift and Ctrl
            // releases below.
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
                altDown = false;
                lastAltTime = System.currentTimeMillis();
                return false;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // A release before 500 ms still finds MOVE and runs onMove here; setting accepting
                // true makes the posted longPressTask return. If the long press already ran, it
                // reset pendingAction to -1, so onMove is not repeated.
                if (pendingAction == MOVE)
                {
                    controller.onMove();
                    pendingAction = -1;
                }
                accepting = true;
                break;
            case KeyEvent.KEYCODE_SPACE:
                controller.onExpand();
                break;

            case KeyEvent.KEYCODE_X:
                if (ctrlDown || isWithinWindow(lastCtrlTime))
                    controller.onCloseAll();
                break;
            case KeyEvent.KEYCODE_Z:
                if (ctrlDown || isWithinWindow(lastCtrlTime))
                    controller.onSelectAll();
                break;
            // Shift held (or just released) deletes permanently
            case KeyEvent.KEYCODE_FORWARD_DEL:
                // Shift held or released within the last 500 ms selects setEditable(true);
                // otherwise false.
                if (!shiftDown && !isWithinWindow(lastShiftTime))
                    controller.setEditable(false);
                else
                    controller.setEditable(true);
                break;
            case KeyEvent.KEYCODE_MENU:
                navigator.onBackPressed();
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                shiftDown = false;
                lastShiftTime = System.currentTimeMillis();
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                ctrlDown = false;
                // Recorded so shortcuts released shortly after Ctrl still count as Ctrl shortcuts.
                lastCtrlTime = System.currentTimeMillis();
                if (controller != null)
                    controller.onOpenDrawer();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * True for letters, 1–9 and the listed modifier and function keys; any other code, including
     * KEYCODE_0, gives false.
     */
    public static boolean isHandledKey(int keyCode) {
        if (isAlphanumericKey(keyCode)) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_F2:
            case KeyEvent.KEYCODE_F3:
            case KeyEvent.KEYCODE_F5:
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return true;
        }
        return false;
    }

    /**
     * Relies on KEYCODE_A..KEYCODE_Z and KEYCODE_1..KEYCODE_9 being contiguous ranges in KeyEvent;
     * KEYCODE_0 is outside both.
     */
    public static boolean isAlphanumericKey(int keyCode) {
        return (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
                || (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9);
    }

    /**
     * Uses the absolute difference, so a timestamp ahead of the clock also counts, and the bound
     * is strict: exactly 500 ms apart gives false.
     */
    public final boolean isWithinWindow(long t) {
        return Math.abs(t - System.currentTimeMillis()) < DOUBLE_CLICK_TIME;
    }

    /**
     * Every tool type other than mouse counts as touch, including stylus, eraser and unknown.
     */
    public final boolean isTouchTool(int type) {
        return MotionEvent.TOOL_TYPE_MOUSE != type;
    }

    /**
     * Mouse / Touch
     */
    public final boolean onPointerDown(MotionEvent e, int position, boolean pointMode, View view) {
        // Called on every down, before the repeat check, so each press goes through onSort first.
        controller.onSort();
        hasPendingSelection = false;
        longPressed = false;
        // A repeat needs the same valid item within 500 ms of the last recorded down, with the
        // same tool and button state, and that state must be the primary button; presses reporting
        // no button never qualify.
        boolean singleClick = position == pressedPosition && position != -1 && isWithinWindow(lastTouchTime)
                && toolType == e.getToolType(0) && buttonState == e.getButtonState() && MotionEvent.BUTTON_PRIMARY == buttonState;
        // A repeat leaves lastTouchTime and the other stored state unchanged, so a third click is
        // still measured against the first down.
        if (singleClick) {
            pendingAction = SELECT_ITEM;
        } else {
            pendingAction = -1;
            lastTouchTime = System.currentTimeMillis();
            toolType = e.getToolType(0);
            buttonState = e.getButtonState();
            pressedPosition = position;
            touchedView = view;
            downX = (int) e.getX();
            downY = (int) e.getY();
            dragging = false;
            // Touch or multi-select: a held key forces FILTER; otherwise setSortAscending is
            // called with canDelete(position) only then, and its result chooses FILTER or
            // SELECT_ITEM.
            if (isTouchTool(toolType) || navigator.isMultiSelect()) { //MULTI-SELECT or single item long press
                if (PExpandableListView.keyHeld) {
                    controller.setSearchMode(false);
                } else {
                    controller.setSearchMode(true);
                }
                if (PExpandableListView.keyHeld || navigator.setSortAscending(controller.canDelete(position))) {
                    pendingAction = FILTER;
                } else {
                    pendingAction = SELECT_ITEM;
                }
                accepting = false;
                pressCount++;
                // Both tasks are posted here, so a touch drag can start after 400 ms and the long
                // press fires at 500 ms unless released, dragging or superseded.
                handler.postDelayed(longPressTask, 500); //long press
                handler.postDelayed(dragStartTask, 400);
            } else if (MotionEvent.TOOL_TYPE_MOUSE == toolType) {
                controller.setSearchMode(false);
                if (MotionEvent.BUTTON_PRIMARY == e.getButtonState()) {
                    // Primary mouse button: Shift gives DO_SELECT_MOVE, Ctrl or a ready navigator
                    // gives FILTER, otherwise FILE_MENU; only this path posts a long press for the
                    // mouse.
                    pendingAction = shiftDown ? DO_SELECT_MOVE
                            : (ctrlDown || navigator.isReady()) ? FILTER : FILE_MENU;
                    accepting = false;
                    pressCount++;
                    handler.postDelayed(longPressTask, 500); //long press
                } else if (MotionEvent.BUTTON_SECONDARY == e.getButtonState()) {
                    pendingAction = SORT_NAME;
                }
                // In point mode on an item that cannot be opened, the action runs at press time
                // and is cleared so the release does nothing more; SORT_NAME keeps its code so
                // onPointerUp still calls onItemLongClick.
                if (pointMode && !controller.canOpen(position)) {
                    switch (pendingAction) {
                        case FILE_MENU:
                            controller.onPositionChanged(position);
                            pendingAction = -1;
                            break;
                        case FILTER:
                            controller.onSetFilter(position);
                            pendingAction = -1;
                            break;
                        case DO_SELECT_MOVE:
                            controller.onItemSelect(position);
                            pendingAction = -1;
                            break;
                        case SORT_NAME:
                            controller.onPositionChanged(position);
                            break;
                    }
                }
            }
        }
        // True only for the secondary button, regardless of which branch ran.
        return MotionEvent.BUTTON_SECONDARY == e.getButtonState();
    }

    public final boolean onPointerMove(MotionEvent e, int position, List<Integer> items) {
        switch (pendingAction) {
            // REFRESH follows an item drag start, so later moves in that gesture are consumed
            // without work.
            case REFRESH:
                //DO NOTHING
                return true;
            case DO_ADD_MOVE:
                // A touch rubber band runs only while a key is held or when the controller is a
                // DesktopFragment; otherwise the move is reported unhandled.
                if (MotionEvent.TOOL_TYPE_MOUSE != toolType && !PExpandableListView.keyHeld && !(controller instanceof DesktopFragment))
                    return false;
                controller.onSelectionRange(downX, downY, (int) e.getX(), (int) e.getY(), items);
                // Clearing pressedPosition makes the release position differ from it, so
                // onPointerUp drops any tap action.
                pressedPosition = -1;
                hasPendingSelection = items != null && items.size() > 0;
                return true;
            default:
                // Once the pointer passes 40 px on either axis the gesture becomes a drag, and
                // dragging = true makes a pending longPressTask return.
                if (Math.abs(downX - (int) e.getX()) > TOUCH_MOVE_DISTANCE ||
                        Math.abs(downY - (int) e.getY()) > TOUCH_MOVE_DISTANCE) {
                    controller.onSort();
                    dragging = true;
                    pendingAction = DO_ADD_MOVE;
                    // A mouse drags an item at once; touch needs longPressed, which dragStartTask
                    // sets 400 ms after the down.
                    if (MotionEvent.TOOL_TYPE_MOUSE == toolType || (isTouchTool(toolType) && longPressed)) {
                        if (controller != null && controller.canSelect(pressedPosition)) {
                            UsageStats.touchMoveEvent(MotionEvent.TOOL_TYPE_MOUSE == toolType);
                            controller.onItemClick3(pressedPosition, ctrlDown, downX, downY, touchedView);
                            pendingAction = REFRESH;
                            controller.backupSelection();
                        }
                    }
                }
                // Returns false for touch tools unless a key is held, true otherwise.
                return !(isTouchTool(toolType) && !PExpandableListView.keyHeld);
        }
    }

    public final boolean onPointerUp(MotionEvent e, int position) {
        // Resetting accepting makes a longPressTask still queued for this press return without
        // acting.
        accepting = true;
        dragging = false;
        controller.resetSelectionRect();
        if (isTouchTool(toolType) && !navigator.isScrolling() && hasPendingSelection) {
            navigator.onResumeView();
            hasPendingSelection = false;
        } else if (navigator.isReady() && position == -1 && DO_ADD_MOVE != pendingAction) {
            navigator.onAttach();
            pendingAction = -1;
        }
        // FILTER survives a release over a different item, so it is applied to the release
        // position.
        if (position != pressedPosition && FILTER != pendingAction) {
            pendingAction = -1;  // only handle taps on the original items
        }
        switch (pendingAction) {
            case FILTER:
                controller.onSetFilter(position);
                break;
            case SELECT_ITEM:
                controller.onScroll(position);
                break;
            case SORT_NAME:
                controller.onItemLongClick((int) e.getX(), (int) e.getY(), position, null);
                break;
            case DO_SELECT_MOVE:
                controller.onItemSelect(position);
                break;
            case FILE_MENU:
                controller.onPositionChanged(position);
                break;
            case UNDO_MOVE:
                controller.onSelectAll();
                break;
            case DO_MOVE:
                controller.onCopy();
                break;
        }

        return false;
    }

    /**
     * The no-argument constructor binds to the looper of the constructing thread, so the delayed
     * tasks run on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Posted only by the touch and multi-select path; longPressed is cleared again on the next
     * pointer down.
     */
    public Runnable dragStartTask = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
        }
    };

    public Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            // Continues only for the latest press, still held and not dragging.
            pressCount--;
            if (pressCount > 0 || accepting || dragging) {
                return;
            }
            // Long-press handling requires a shareable root item.
            if (navigator == null || controller == null || navigator.getRootItem() == null || !navigator.getRootItem().shareable) {
                return;
            }
            // An SMB root is added to the history on each long press that gets this far.
            if (navigator.getRootItem() instanceof SmbNode) {
                HistoryManager.getInstance(FileManagerApplication.getInstance()).add((SmbNode) navigator.getRootItem());
            }
            // A held Enter (MOVE) moves and then redraws the list. A pointer press with
            // pendingAction -1 calls onSort, which calls off a delayed rename.
            if (!navigator.isScrolling() && !navigator.isEmptyView() && pressedPosition != -1) {
                navigator.onResumeView();
                if (pendingAction == MOVE) {
                    controller.onMove();
                    controller.notifyListChanged();
                } else {
                    if (pendingAction != -1) {
                        controller.onPositionChanged(pressedPosition);
                        controller.onSort();
                    } else {
                        controller.onSort();
                    }

                    if (navigator.getRootItem() instanceof SystemAppFolder) {
                        controller.onItemLongClick(downX, downY, pressedPosition, null);
                    }
                }
            } else {
                // When scrolling, showing the empty view or without a pressed item, a long click
                // is reported at the down point, even for position -1.
                controller.onItemLongClick(downX, downY, pressedPosition, null);
            }
            // Cleared so the following key or pointer up does not run the action again.
            pendingAction = -1;
        }
    };

    /**
     * A second finger switches the gesture to FILTER; the posted tasks stay queued, and the
     * release then calls onSetFilter wherever it lands.
     */
    public final boolean cancelLongPress() {
        pendingAction = FILTER;
        return false;
    }

    public boolean dispatchTouch(MotionEvent e, int position, List<Integer> selection, boolean pointMode, View view) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN: //two fingers
                return cancelLongPress();
            case MotionEvent.ACTION_DOWN:
                // The pressed view is kept so up and cancel can clear its pressed state even if a
                // different view is passed then.
                if (view != null) {
                    pressedView = view;
                    pressedView.setPressed(true);
                }
                return onPointerDown(e, position, pointMode, view);
            case MotionEvent.ACTION_UP:
                if (pressedView != null)
                    pressedView.setPressed(false);
                return onPointerUp(e, position);
            case MotionEvent.ACTION_CANCEL:
                // During an item drag (REFRESH) accepting stays false; any other cancel resets it
                // so a pending long press does nothing.
                if (pendingAction == REFRESH) {
                    // DO NOTHING
                } else {
                    accepting = true;
                }
                if (pressedView != null)
                    pressedView.setPressed(false);
                return false;
            case MotionEvent.ACTION_MOVE:
                return onPointerMove(e, position, selection);
            default:
                return false;
        }
    }
}
