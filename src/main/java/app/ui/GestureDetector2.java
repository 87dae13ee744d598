/*
 * Turns touch and stylus MotionEvents into press, long-press and double-tap callbacks on a
 * GestureListener. onTouchEvent keeps a copy of the last ACTION_DOWN and posts two delayed
 * messages. LONG_PRESS fires onLongPress through GestureHandler. TAP does nothing when handled; it
 * serves only as a timer, and its presence in the queue means a second down is still within the
 * double-tap timeout. Moving past the slop, a second pointer, ACTION_CANCEL or a handled long
 * press sets pendingCancel, which makes every event up to the next ACTION_DOWN return false.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;


public class GestureDetector2 {
    /**
     * The listener that is used to notify when gestures occur.
     */
    public interface GestureListener {
        boolean onPrimaryPress(MotionEvent e);

        boolean onFingerPress(MotionEvent e);

        boolean onSecondaryPress(MotionEvent e);

        boolean onDown(MotionEvent e);

        boolean onLongPress(MotionEvent e);
    }

    public static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    public static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    /**
     * Both thresholds hold squared pixel distances, so isWithinSlop can compare them without a
     * square root.
     */
    public int touchSlop;
    public int touchDistance;

    public final Handler handler;
    public final GestureListener listener;
    public MotionEvent downEvent;
    public boolean pendingCancel = false;

    private static final int LONG_PRESS = 1;
    private static final int TAP = 2;
    /**
     * Selects which listener method ACTION_UP calls; -1 means none.
     */
    public int pressType = -1;
    private static final int PRESS_PRIMARY = 1;
    private static final int PRESS_FINGER = 2;
    private static final int PRESS_SECOND = 3;

    public GestureDetector2(Context context, GestureListener listener) {
        this(context, listener, null);
    }

    public GestureDetector2(Context context, GestureListener listener, Handler handler) {
        if (handler != null) {
            this.handler = new GestureHandler(handler);
        } else {
            this.handler = new GestureHandler();
        }
        this.listener = listener;
        init(context);
    }

    public void cancel() {
        pendingCancel = true;
        cancelPending();
    }

    public final void init(Context context) {
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        // Worked at density 2.0: windowSize is (int) 16.5 = 16 and touchDistance is (int) 100.5 =
        // 100, stored squared as 256 and 10000. Without a context the base values 8 and 50 are
        // used as pixels.
        int windowSize;
        int touchDistance;
        if (context == null) {
            touchDistance = 50;
            windowSize = 8;
        } else {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            float factor = 8 * displayMetrics.density + 0.5f;
            windowSize = (int) (factor);
            touchDistance = (int) (50 * displayMetrics.density + 0.5f);
        }

        this.touchSlop = windowSize * windowSize;
        this.touchDistance = touchDistance * touchDistance;
    }

    public final boolean isMoved(MotionEvent e1,
                                 MotionEvent e2) {
        return !isWithinSlop(e1, e2, touchSlop);
    }

    public final boolean isWithinSlop(MotionEvent e1,
                                      MotionEvent e2, int slopSquare) {
        if (e1 == null || e2 == null) {
            return false;
        }

        // Deltas are truncated to int before squaring. For example, dx 10 and dy 12 give 244,
        // which is within a slop of 256. A null event is never within slop, so isMoved reports
        // movement when no down has been recorded.
        int deltaX = (int) (e1.getX() - e2.getX());
        int deltaY = (int) (e1.getY() - e2.getY());
        return deltaX * deltaX + deltaY * deltaY < slopSquare;
    }

    public final boolean isDoubleTap(MotionEvent previous, MotionEvent current) {
        // 在双击超时内
        if (!handler.hasMessages(TAP)) {
            return false;
        }

        // 设备类型相同
        int previousToolType = previous.getToolType(0);
        int currentToolType = current.getToolType(0);
        if (previousToolType != currentToolType) {
            return false;
        }

        // 按键状态相同
        int previousButtonState = previous.getButtonState();
        int currentButtonState = current.getButtonState();
        if (previousButtonState != currentButtonState) {
            return false;
        }

        // For a stylus, the matching button state must also be the primary button alone.
        if (isStylus(current)) {
            if (!isPrimaryButton(current)) {
                return false;
            }
        }

        return isWithinSlop(previous, current, touchDistance);
    }

    public final void cancelPending() {
        handler.removeMessages(LONG_PRESS);
        handler.removeMessages(TAP);
    }

    public static boolean isStylus(MotionEvent current) {
        return current.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
    }

    public static boolean isPrimaryButton(MotionEvent current) {
        return current.getButtonState() == MotionEvent.BUTTON_PRIMARY;
    }

    public static boolean isSecondaryButton(MotionEvent current) {
        return current.getButtonState() == MotionEvent.BUTTON_SECONDARY;
    }

    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getActionMasked();

        boolean needsLongPress = false;
        if (action == MotionEvent.ACTION_DOWN) {
            pendingCancel = false;
        } else if (pendingCancel) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // 是否双击
                if (isDoubleTap(downEvent, event)) {
                    // A double tap leaves downEvent at the first press and sets a finger press.
                    // The following ACTION_UP therefore reports onFingerPress with the first down
                    // event, and onDown is not called.
                    cancelPending();
                    pressType = PRESS_FINGER;
                    return true;
                } else {
                    if (null != downEvent) {
                        // The previous copy is recycled before it is replaced, because obtain
                        // takes events from a pool.
                        downEvent.recycle();
                    }
                    downEvent = MotionEvent.obtain(event);
                    if (isStylus(event)) {
                        if (isPrimaryButton(event)) {
                            needsLongPress = true;
                            pressType = PRESS_PRIMARY;
                        } else if (isSecondaryButton(event)) {
                            pressType = PRESS_SECOND;
                        } else {
                            pressType = -1;
                        }
                    } else {
                        needsLongPress = true;
                        pressType = PRESS_FINGER;
                    }

                    // Only finger presses and stylus primary presses get the long-press and
                    // double-tap timers; a stylus secondary press gets neither.
                    if (needsLongPress) {
                        handler.sendEmptyMessageDelayed(LONG_PRESS, longPressTimeout);
                        handler.sendEmptyMessageDelayed(TAP, doubleTapTimeout);
                    }
                    boolean handle = listener.onDown(event);
                    return handle;

                }
            }
            case MotionEvent.ACTION_MOVE: {
                // A move within slop is consumed. Leaving the slop cancels the gesture, and the
                // break falls through to return false.
                if (isMoved(event, downEvent)) {
                    cancel();
                    break;
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                boolean handled = false;
                // Only LONG_PRESS is removed, so TAP keeps running after the finger lifts and the
                // next down can still match it as a double tap.
                handler.removeMessages(LONG_PRESS);
                switch (pressType) {
                    case PRESS_PRIMARY: {
                        handled |= listener.onPrimaryPress(downEvent);
                        break;
                    }

                    case PRESS_FINGER: {
                        handled |= listener.onFingerPress(downEvent);
                        break;
                    }

                    case PRESS_SECOND: {
                        handled |= listener.onSecondaryPress(downEvent);
                        break;
                    }
                }
                return handled;
            }

            case MotionEvent.ACTION_CANCEL:
            // A second pointer ends the gesture the same way ACTION_CANCEL does.
            case MotionEvent.ACTION_POINTER_DOWN: {
                cancel();
                break;
            }
        }
        return false;
    }

    public class GestureHandler extends Handler {
        public GestureHandler() {
            super();
        }

        public GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        /**
         * Runs on the looper chosen in the constructor. When the listener returns true for a long
         * press, the gesture is cancelled, so the later ACTION_UP is dropped and no press callback
         * follows.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    if (listener.onLongPress(downEvent)) {
                        cancel();
                    }
                    break;

                case TAP:
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
}
