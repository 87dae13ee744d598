/*
 * ListView that calls an optional WindowFocusCallback each time its window loses focus, after
 * ListView has handled the change itself. Gaining focus is only passed on to super.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

public class PListViewWatchWindowFocus extends ListView {

    /**
     * Null until setWindowFocusChangeCallback is called, and while it is null a loss of focus is
     * not reported.
     */
    public WindowFocusCallback windowFocusCallback;

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (!hasWindowFocus) {
            if (windowFocusCallback != null) {
                windowFocusCallback.onWindowFocusLost();
            }
        }
    }

    public PListViewWatchWindowFocus(Context c, AttributeSet a) {
        super(c, a);
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void setWindowFocusChangeCallback(WindowFocusCallback callback) {
        windowFocusCallback = callback;
    }

    public interface WindowFocusCallback {
        // Callback when window focus was lost
        void onWindowFocusLost();
    }


}
