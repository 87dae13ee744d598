/*
 * Interprets D-pad, menu, back and select keys for a KeyActionListener and tells a short select
 * press from a long one. Directions, menu and back are passed on at every non-up event,
 * auto-repeats included. Select keys start a timer on the first down. If KeyHandler's LONG_PRESS
 * arrives and the listener allows it, the press is marked long, and on key up onSelect is called
 * only for a short press. reset clears the state after each select release.
 */
package app.ui;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class KeyLongPressHandler {
    public interface KeyActionListener {
        boolean onBack();

        boolean onSelect();

        boolean onDirection(int direction);

        boolean onMenu();

        boolean isLongPressAllowed();
    }

    public final static int longPressTimeout = ViewConfiguration.getLongPressTimeout();

    public final Handler handler;
    public KeyActionListener listener;
    /**
     * Used only as a flag: a nonzero value means the select timer is already running for this
     * press.
     */
    public long keyDownTime;
    public boolean longPressHandled = false;

    private static final int LONG_PRESS = 1;

    public KeyLongPressHandler(KeyActionListener listener) {
        this(listener, null);
    }

    public KeyLongPressHandler(KeyActionListener listener, Handler handler) {
        if (handler != null) {
            this.handler = new KeyHandler(handler);
        } else {
            this.handler = new KeyHandler();
        }
        this.listener = listener;
    }

    /**
     * Mark long press.
     */
    public final void markLongPress() {
        longPressHandled = true;
        // Removing LONG_PRESS here drops any timer still queued once the press counts as long.
        handler.removeMessages(LONG_PRESS);
    }


    public final void reset() {
        keyDownTime = 0;
        longPressHandled = false;
    }


    public boolean onKey(int keyCode, int repeatCount, KeyEvent event) {
        if (null == listener) {
            return false;
        }
        int action = event.getAction();

        boolean handled = false;
        // 按下时处理方向、菜单、返回键，确认键开始计时长按
        if (action != KeyEvent.ACTION_UP) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Repeated downs for a held key keep keyDownTime nonzero, so auto-repeat does
                    // not restart the timer.
                    if (keyDownTime == 0) {
                        keyDownTime = System.currentTimeMillis();
                        handler.sendEmptyMessageDelayed(LONG_PRESS, longPressTimeout);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    handled = listener.onDirection(View.FOCUS_UP);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    handled = listener.onDirection(View.FOCUS_DOWN);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    handled = listener.onDirection(View.FOCUS_LEFT);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = listener.onDirection(View.FOCUS_RIGHT);
                    break;
                case KeyEvent.KEYCODE_MENU:
                    handled = listener.onMenu();
                    break;
                case KeyEvent.KEYCODE_BACK:
                    handled = listener.onBack();
                    break;
            }
        }
        if (action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // A select release is always reported as handled when the press was long. onSelect
                // is skipped then, and its result is used only for a short press.
                handled = true;
                if (!longPressHandled) {
                    handler.removeMessages(LONG_PRESS);
                    handled = listener.onSelect();
                }
                reset();
            }
        }
        return handled;
    }

    public class KeyHandler extends Handler {

        public KeyHandler(Handler sourceHandler) {
            super(sourceHandler.getLooper());
        }

        public KeyHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    if (listener.isLongPressAllowed()) {
                        markLongPress();
                    }
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }

    }
}
