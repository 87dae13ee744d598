/*
 * Global static state: focused maps each focused view to its callback, and paused marks
 * containers; both maps hold their keys weakly. bindFocus installs a listener that calls
 * applyFocus on every focus change. pauseFocus and resumeFocus run applyFocus again for the
 * container's focused view through refresh, so the highlight is hidden or restored without a focus
 * change. The maps are unsynchronized and views are changed, so all calls belong on the UI thread.
 */
package focus;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Draws the focus highlight of D-pad driven screens: while a view has focus, its callback's
 * drawable is the foreground of the target view. A paused container (a list while it scrolls)
 * shows no highlight until it is resumed.
 */
public final class FocusHelper {
    public static final float FOCUS_SCALE = 1.05f;
    public static final Map<View, FocusCallback> focused = new WeakHashMap<>();
    public static final Map<View, Boolean> paused = new WeakHashMap<>();

    public static void applyFocus(View view, boolean hasFocus, FocusCallback callback) {
        View target = callback.targetView != null ? callback.targetView : view;
        // A view inside a paused container is still recorded in focused, so that resuming can
        // redraw it; only the drawing is suppressed.
        boolean show = hasFocus && !isPaused(view);
        if (hasFocus) {
            focused.put(view, callback);
        } else {
            focused.remove(view);
        }
        target.setForeground(show ? callback.getDrawable() : null);
        // Scales the focused view, not the target. With scale set, a focused view that is not
        // paused grows to 1.05, and every other case returns to 1.
        float scale = show && callback.scale ? FOCUS_SCALE : 1f;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static void bindFocus(View view, final FocusCallback callback) {
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                applyFocus(v, hasFocus, callback);
            }
        });
    }

    public static void pauseFocus(View container) {
        paused.put(container, Boolean.TRUE);
        refresh(container);
    }

    public static void resumeFocus(View container) {
        // Refreshes only if the container was actually paused, so a second resume does nothing.
        if (paused.remove(container) != null) {
            refresh(container);
        }
    }

    public static boolean isPaused(View view) {
        // Walks up the parent chain and stops at the first parent that is not a View, such as the
        // view root.
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (paused.containsKey(v)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws again the highlight of the focused view inside the container.
     */
    public static void refresh(View container) {
        View focusedView = container.findFocus();
        // Only views that applyFocus registered while focused have a callback; any other focused
        // view is left unchanged.
        FocusCallback callback = focusedView == null ? null : focused.get(focusedView);
        if (callback != null) {
            applyFocus(focusedView, true, callback);
        }
    }
}
