/*
 * Callbacks through which a focus tracker reports attach, layout, scroll, focus and touch-mode
 * events, each with its indicator view.
 */
package app.animation;

import android.view.View;

public interface FocusAnimationCallbacks {

    void attach(View view, View root);

    void onLayout(View view, View root);

    void onScrolled(View view, View root);

    void onFocusChanged(View view, View old, View newView);

    void onTouchModeChanged(View view, View root, boolean isTouchMode);
}
