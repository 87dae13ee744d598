/*
 * Watches a window's view tree for focus, layout, scroll and touch-mode events and forwards each
 * to a FocusAnimationCallbacks, passing its own indicator view. initView creates a plain View as
 * the indicator and a FocusAnimator as the callback target; attachToRoot must then be called to
 * register the observers and hand the indicator to the animator. The class is not itself a View.
 */
package app.animation;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class FocusTrackingView<X extends View> implements ViewTreeObserver.OnGlobalFocusChangeListener,
        ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnTouchModeChangeListener {

    public final static String TAG = FocusTrackingView.class.getSimpleName();

    public ViewGroup rootView;

    public X view;

    public View focusedView;

    public FocusAnimationCallbacks transition;

    public FocusTrackingView(Context ctx) {
        this(ctx, null, 0);
    }

    public FocusTrackingView(Context ctx, AttributeSet attrs, int style) {
        initView(ctx, attrs, style);
    }

    /**
     * A null root falls back to the decor view's root when the indicator's context is an Activity.
     * Observers are added only when the root changes, but transition.attach runs on every call,
     * including repeat calls with the same root.
     */
    public void attachToRoot(ViewGroup root) {
        try {
            if (root == null && view.getContext() instanceof Activity)
                root = (ViewGroup) (((Activity) view.getContext()).getWindow().getDecorView()
                        .getRootView());

            if (rootView != root) {
                ViewTreeObserver vto = root.getViewTreeObserver();
                // Listeners are registered for each new root's observer, but only if it is alive
                // and not the observer they are already on.
                if (vto.isAlive() && (rootView == null || rootView.getViewTreeObserver() != vto)) {
                    vto.addOnGlobalFocusChangeListener(this);
                    vto.addOnScrollChangedListener(this);
                    vto.addOnGlobalLayoutListener(this);
                    vto.addOnTouchModeChangeListener(this);
                }
                rootView = root;
            }

            transition.attach(view, root);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initView(Context ctx, AttributeSet attrs, int style) {
        transition = new FocusAnimator();
        // The indicator gets the given context, which attachToRoot later checks for an Activity.
        view = (X) new View(ctx, attrs, style);
    }

    @Override
    public void onGlobalFocusChanged(View previous, View current) {
        try {
            if (transition != null)
                transition.onFocusChanged(view, previous, current);

            // Records the new focus after the animator has handled the change.
            focusedView = current;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGlobalLayout() {
        // rootView is assigned in the same attachToRoot call that registers this listener.
        transition.onLayout(view, rootView);
    }

    @Override
    public void onScrollChanged() {
        transition.onScrolled(view, rootView);
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        transition.onTouchModeChanged(view, rootView, isInTouchMode);

    }
}
