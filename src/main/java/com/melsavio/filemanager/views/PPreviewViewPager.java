/*
 * Feeds every touch to a tap detector before normal paging and maps key presses to the controller
 * set by setExtraViewController. With no controller, taps do nothing and keys get the pager's
 * default handling. PreviewController lets a screen implement either naming of its moves.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the preview screens. A tap toggles the screen's bars, the left and right keys page
 * through the controller and the delete key deletes the shown file.
 */
public class PPreviewViewPager extends ViewPager {

    /**
     * What both preview screens implement: PPreviewView names the moves showPrevious/showNext/exit,
     * PreviewPopup showPreviousItem/showNextItem/dismiss. Each screen implements one name of a pair
     * and the other falls back to it.
     */
    public interface PreviewController {
        void toggleControls();

        void delete();

        /**
         * Each default calls its partner, so a screen must implement at least one method of every
         * pair it uses.
         */
        default void showPrevious() {
            showPreviousItem();
        }

        default void showNext() {
            showNextItem();
        }

        default void exit() {
            dismiss();
        }

        default void showPreviousItem() {
            showPrevious();
        }

        default void showNextItem() {
            showNext();
        }

        default void dismiss() {
            exit();
        }
    }

    public PreviewController controller;
    public GestureDetector tapDetector;

    public PPreviewViewPager(Context context) {
        this(context, null);
    }

    public PPreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Confirmed taps wait out the double-tap window, so a tap toggles the bars only after
            // that delay.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (controller != null) {
                    controller.toggleControls();
                }
                // Returning true marks the tap consumed inside the detector; paging is unaffected
                // because dispatchTouchEvent passes every event on anyway.
                return true;
            }
        });
    }

    public void setExtraViewController(PreviewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        // The detector only watches; super still gets each event, so swipes page as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (controller != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    controller.showPrevious();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    controller.showNext();
                    return true;
                // Backspace and forward delete both delete the shown file; other keys fall through
                // to super.
                case KeyEvent.KEYCODE_DEL:
                case KeyEvent.KEYCODE_FORWARD_DEL:
                    controller.delete();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
