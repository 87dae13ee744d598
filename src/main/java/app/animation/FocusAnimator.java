/*
 * Moves and resizes a floating indicator view over whichever view gains focus, while scaling the
 * newly focused view up and the previous one back down. attach places the indicator in the root
 * view and hooks scrolling for RecyclerView roots and item selection for AbsListView roots. On
 * each focus change resolveTargets decides whether to animate, then the steps run in order: the
 * move and scale steps fill the shared animators list, playStep starts it as one AnimatorSet, and
 * selectionStep handles focus moving between lists. While a RecyclerView settles, the suppressed
 * flag defers all of this until it goes idle.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FocusAnimator implements FocusAnimationCallbacks {

    public String tag = FocusAnimator.class.getSimpleName();

    /**
     * One stage of a focus transition; onFocusChanged calls every entry of steps with the resolved
     * previous and new views, and a stage may add to the shared animators list or start animations
     * itself.
     */
    public interface TransitionStep {
        void apply(View from, View to);
    }


    /**
     * When false, no scale animators are made and the indicator takes the target's current size
     * with no padding or centering shift.
     */
    public boolean scaleEnabled = true;

    /**
     * Target scale of the focused view, also applied to the indicator size: a 200 px wide view
     * gives a 220 px indicator at 1.1.
     */
    public float scaleFactor = 1.1f;

    /**
     * Milliseconds for a focus transition; the first transition and the snap done after layout use
     * 0 instead.
     */
    public long duration = 200;

    /**
     * Extra pixels added to each side of the indicator, so the width grows by twice this value.
     */
    public int padding = 0;

    /**
     * Latest focused view, kept so touch mode and the RecyclerView scroll callbacks can scale it
     * back down or move to it.
     */
    public View focusView;

    public View floatingView;

    /**
     * Previous focus; resolveTargets may replace it with null when the old view's parent is not
     * registered.
     */
    public View lastFocus;

    /**
     * Shared buffer that onFocusChanged clears before the steps run; moveStep and scaleStep append
     * to it and playStep consumes it.
     */
    public List<Animator> animators = new ArrayList<>();

    /**
     * Gates only the hiding of the indicator and the scale reset when touch mode starts.
     */
    public boolean hideSource = true;

    /**
     * Most recent transition set, ended by the next focus change so a new transition starts from
     * final values.
     */
    public AnimatorSet transitionSet;

    /**
     * Order matters: playStep must follow moveStep and scaleStep because it plays whatever they
     * put into animators.
     */
    public List<TransitionStep> steps = new ArrayList<TransitionStep>(1);

    /**
     * Added only to the sets playStep builds, not to list-selection animations.
     */
    public List<Animator.AnimatorListener> listeners = new ArrayList<>(1);

    /**
     * Scales the new view up and, if there was a previous view, scales that one back to 1.
     */
    public TransitionStep scaleStep = new TransitionStep() {

        @Override
        public void apply(View last, View view) {
            animators.addAll(createScaleAnimators(view, true));
            if (last != null)
                animators.addAll(createScaleAnimators(last, false));
        }
    };

    /**
     * Plays the collected animators together with a decelerating curve; focus landing on an
     * AbsListView is left to selectionStep and the item listener, so the collected animators are
     * not played.
     */
    public TransitionStep playStep = new TransitionStep() {

        @Override
        public void apply(View last, View view) {
            try {

                if (view instanceof AbsListView) {
                    return;
                }

                AnimatorSet s = new AnimatorSet();
                s.setInterpolator(new DecelerateInterpolator(1));
                s.setDuration(duration);
                s.playTogether(animators);

                for (Animator.AnimatorListener l : listeners)
                    s.addListener(l);

                transitionSet = s;

                // With no previous view the indicator jumps in place with duration 0 and is made
                // visible, instead of sliding from wherever it was.
                if (last == null) {
                    s.setDuration(0);
                    floatingView.setVisibility(View.VISIBLE);
                }

                s.start();

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Adds the indicator's size and position animation toward the new view, with no centering
     * offset.
     */
    public TransitionStep moveStep = new TransitionStep() {
        @Override
        public void apply(View last, View view) {
            if (view == null)
                return;
            try {
                animators.addAll(createMoveAnimators(view, 0, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles lists: on first focus it primes the first registered AbsListView, and when focus
     * moves between two registered lists it moves the highlight from one list's selected item to
     * the other's.
     */
    public TransitionStep selectionStep = new TransitionStep() {
        @Override
        public void apply(View last, View view) {
            try {
                if (last == null) {
                    for (int i = 0; i < registeredViews.size(); i++) {
                        View to = registeredViews.get(i);
                        if (to instanceof AbsListView) {
                            // Any registered AbsListView got an ItemSelectionListener in attach,
                            // so the cast below holds; a non-null selectedView is what lets its
                            // onItemSelected animate.
                            final AbsListView listView = (AbsListView) to;
                            ((ItemSelectionListener) selectionListeners.get(to)).selectedView = listView.getSelectedView();
                            floatingView.setVisibility(View.INVISIBLE);
                            // A one-shot layout listener snaps the indicator onto the selected
                            // item once the list has laid out, removing itself first so it runs
                            // only once.
                            if (animateOnLayout) {
                                listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                    @Override
                                    public void onLayoutChange(View arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8) {
                                        try {
                                            listView.removeOnLayoutChangeListener(this);
                                            Rect r = new Rect();
                                            int infocusspace_left = 0;
                                            int infocusspace_top = 0;
                                            View v = listView.getSelectedView();
                                            v.getLocalVisibleRect(r);
                                            // When the visible rect is wider than the item, the
                                            // indicator is shifted to center on it: a 220 by 110
                                            // rect over a 200 by 100 item gives a left shift of 10
                                            // - 1 = 9 and a top shift of 5.
                                            if (Math.abs(r.left - r.right) > v.getMeasuredWidth()) {
                                                infocusspace_left = (Math.abs(r.left - r.right) - v.getMeasuredWidth()) / 2 - 1;
                                                infocusspace_top = (Math.abs(r.top - r.bottom) - v.getMeasuredHeight()) / 2;
                                            }
                                            List<Animator> animations = new ArrayList(3);
                                            animations.addAll(createScaleAnimators(v, true));
                                            animations.addAll(createMoveAnimators(v, infocusspace_left, infocusspace_top));
                                            floatingView.setVisibility(View.VISIBLE);
                                            AnimatorSet set = new AnimatorSet();
                                            set.setDuration(0);
                                            set.playTogether(animations);
                                            set.start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            break;
                        }
                    }
                } else if (last instanceof AbsListView && view instanceof AbsListView) {
                    // Both lists must be registered, otherwise no list-to-list animation happens
                    // here.
                    if (registeredViews.indexOf(last) < 0 ||
                            registeredViews.indexOf(view) < 0)
                        return;
                    final AbsListView fromListView = (AbsListView) last;
                    final AbsListView toListView = (AbsListView) view;
                    ItemSelectionListener fromListener = (ItemSelectionListener) selectionListeners.get(last);
                    ItemSelectionListener toListener = (ItemSelectionListener) selectionListeners.get(view);
                    Rect r = new Rect();
                    View v = toListView.getSelectedView();
                    int infocusspace_left = 0;
                    int infocusspace_top = 0;
                    v.getLocalVisibleRect(r);//获的item可见性 即是否在Listview中完整显示
                    if (Math.abs(r.left - r.right) > v.getMeasuredWidth()) {
                        infocusspace_left = (Math.abs(r.left - r.right) - v.getMeasuredWidth()) / 2 - 1;
                        infocusspace_top = (Math.abs(r.top - r.bottom) - v.getMeasuredHeight()) / 2;
                    }
                    List<Animator> animations = new ArrayList(3);
                    animations.addAll(createScaleAnimators(v, true));
                    // Scales down the item that was selected in the list losing focus, while the
                    // new list's selected item scales up.
                    animations.addAll(createScaleAnimators(fromListView.getSelectedView(), false));
                    animations.addAll(createMoveAnimators(v, infocusspace_left, infocusspace_top));

                    floatingView.setVisibility(View.VISIBLE);
                    transitionSet = new AnimatorSet();
                    transitionSet.setDuration(duration);
                    transitionSet.playTogether(animations);
                    transitionSet.start();

                    // Clearing the old list's selectedView makes its onItemSelected return early,
                    // so only the list that now has focus drives the indicator.
                    fromListener.lastSelected = null;
                    fromListener.selectedView = null;
                    toListener.lastSelected = null;
                    toListener.selectedView = toListener.selectedView;
                    // Arms the new list's listener with its current item so later selections
                    // animate from it.
                    toListener.selectedView = toListView.getSelectedView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * When true, the first list snaps the indicator after layout and onLayout asks the root view
     * for focus after hiding a misplaced view.
     */
    public boolean animateOnLayout = true;

    /**
     * Set while a RecyclerView root is settling and cleared when it goes idle; while set,
     * onFocusChanged records focus but does not animate.
     */
    public boolean suppressed = false;

    /**
     * Every root passed to attach; resolveTargets only animates to views whose parent, or the view
     * itself, is listed here.
     */
    public List<View> registeredViews = new ArrayList<>();

    /**
     * Decorated selection listener for each AbsListView root, looked up by selectionStep.
     */
    public Map<View, AdapterView.OnItemSelectedListener> selectionListeners = new HashMap<>();

    /**
     * Fixes the step order that onFocusChanged runs on each transition.
     */
    public FocusAnimator() {
        steps.add(moveStep);
        steps.add(scaleStep);
        steps.add(playStep);
        steps.add(selectionStep);
    }


    @Override
    public void onLayout(View currentFocus, View root) {
        try {

            // The view passed here stays shown only when it hangs directly under the root view,
            // where attach puts the indicator; under any other parent it is hidden.
            ViewGroup v = (ViewGroup) root.getRootView();
            if (currentFocus.getParent() == null
                    || currentFocus.getParent() == v) {
                return;
            }

            currentFocus.setVisibility(View.GONE);
            if (animateOnLayout)
                v.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchModeChanged(View currentTouchView, View locationIndicatorView,
                                   boolean isInTouchMode) {
        try {
            // Entering touch mode hides the indicator and instantly returns the focused view to
            // scale 1; leaving touch mode does nothing here.
            if (hideSource && isInTouchMode) {
                currentTouchView.setVisibility(View.INVISIBLE);
                if (focusView != null) {
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(createScaleAnimators(focusView, false));
                    set.setDuration(0).start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void attach(View view, View root) {
        try {
            // Moves the indicator out of any previous parent into the root view, hidden until a
            // focus transition shows it.
            floatingView = view;

            if (view.getParent() != null && view.getParent() instanceof ViewGroup)
                ((ViewGroup) view.getParent()).removeView(view);

            ((ViewGroup) root.getRootView()).addView(view);

            view.setVisibility(View.GONE);

            if (root instanceof RecyclerView) {
                RecyclerView r = (RecyclerView) root;

                r.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView rv, int newState) {
                        try {

                            super.onScrollStateChanged(rv, newState);

                            // Once scrolling stops, the pending focus is replayed: the indicator
                            // moves to focusView and scales it up, using a local list so the
                            // shared animators buffer is untouched.
                            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                                suppressed = false;
                                TransitionTarget tt = resolveTargets(lastFocus, focusView);

                                if (!tt.valid)
                                    return;

                                View focus = tt.toView;

                                AnimatorSet aset = new AnimatorSet();
                                List<Animator> animators = new ArrayList<Animator>();

                                animators.addAll(createScaleAnimators(focus, true));
                                animators.addAll(createMoveAnimators(focus, 0, 0));

                                aset.setDuration(duration);
                                aset.playTogether(animators);
                                aset.start();

                            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                                suppressed = true;
                                if (focusView != null) {
                                    List<Animator> reverse = createScaleAnimators(focusView, false);
                                    AnimatorSet set = new AnimatorSet();
                                    set.setDuration(150);
                                    set.playTogether(reverse);
                                    set.start();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (root instanceof AbsListView) {
                // Wraps the list's existing selection listener so app code still receives
                // selections, seeding lastSelected with the first visible child so the first
                // selection can scale it down.
                AbsListView r = (AbsListView) root;
                AdapterView.OnItemSelectedListener selectionListener = r.getOnItemSelectedListener();
                View firstChild = r.getChildCount() > 0 ? r.getChildAt(0) : null;
                ItemSelectionListener decoratedListener = new ItemSelectionListener();
                decoratedListener.delegate = selectionListener;
                decoratedListener.lastSelected = firstChild;
                r.setOnItemSelectedListener(decoratedListener);
                selectionListeners.put(root, decoratedListener);
            }
            // Every attached root is registered, whatever its type.
            registeredViews.add(root);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll events need no handling here; RecyclerView scrolling is handled by the listener added
     * in attach.
     */
    @Override
    public void onScrolled(View scrollView, View root) {
    }

    @Override
    public void onFocusChanged(View locationIndicatorView, View previous,
                               View current) {

        try {
            if (current == null && registeredViews.indexOf(current) >= 0)
                return;

            // Repeated events for the same view start no new transition.
            if (previous == current)
                return;

            if (transitionSet != null && transitionSet.isRunning())
                transitionSet.end();

            // Focus is recorded before the checks below, so the RecyclerView idle callback can
            // still move to it after a suppressed change.
            focusView = current;
            lastFocus = previous;
            floatingView = locationIndicatorView;

            TransitionTarget tt = resolveTargets(previous, current);
            if (!tt.valid)
                return;

            View from = tt.fromView;
            View to = tt.toView;
            // resolveTargets may have nulled the old view, which makes scaleStep skip shrinking it
            // and playStep use duration 0.
            lastFocus = from;

            if (suppressed)
                return;

            // A target not yet measured would give a zero-sized indicator, so the transition waits
            // for a later focus event.
            if (to == null || to.getWidth() <= 0 || to.getHeight() <= 0)
                return;


            animators.clear();
            for (TransitionStep step : steps) {
                step.apply(from, to);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether a focus move is animated and adjusts visibility and the from view. Moves
     * between two registered views pass unchanged. When either end is null, or both share a
     * registered parent, the move is valid and the indicator is shown. Different parents are
     * allowed only when the new view's parent is registered; an unregistered old parent then
     * becomes a null from view.
     */
    public TransitionTarget resolveTargets(View fromView, View toView) {

        TransitionTarget tt = new TransitionTarget();

        try {

            tt.fromView = fromView;
            tt.toView = toView;
            tt.valid = true;

            if (registeredViews.indexOf(fromView) >= 0
                    && registeredViews.indexOf(toView) >= 0)
                return tt;

            if (fromView != null && toView != null) {
                if (fromView.getParent() != toView.getParent()) {
                    // Because && binds tighter than ||, this condition is true exactly when the
                    // new view's parent is not registered.
                    if (registeredViews.indexOf(toView.getParent()) < 0
                            || registeredViews.indexOf(fromView.getParent()) < 0
                            && registeredViews.indexOf(toView.getParent()) < 0) {

                        // Leaving the registered containers hides the indicator and instantly
                        // returns the old view to scale 1.
                        floatingView.setVisibility(View.INVISIBLE);
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(createScaleAnimators(fromView, false));
                        set.setDuration(0).start();
                        tt.valid = false;

                        return tt;
                    } else {
                        floatingView.setVisibility(View.VISIBLE);
                        if (registeredViews.indexOf(fromView.getParent()) < 0)
                            tt.fromView = null;
                    }

                } else if (registeredViews.indexOf(toView.getParent()) < 0) {
                    // Same parent but not a registered container: the indicator hides and no
                    // transition runs.
                    floatingView.setVisibility(View.INVISIBLE);
                    tt.valid = false;
                    return tt;
                }
            }

            floatingView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return tt;
    }

    /**
     * Returns the view's screen position as [x, y], left at 0, 0 if the call throws.
     */
    public int[] locationOnScreen(View v) {

        int[] location = new int[2];
        try {
            v.getLocationOnScreen(location);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Builds one animator that resizes and translates the indicator from its current screen box to
     * the target's, plus the given offsets. Screen coordinates are used directly as translation
     * values.
     */
    public List<Animator> createMoveAnimators(View view,
                                              final int drift_left, final int drift_top) {

        List<Animator> animations = new ArrayList<Animator>();

        try {

            int[] toLoc = locationOnScreen(view);
            int[] fromLoc = locationOnScreen(floatingView);

            int fromWidth = floatingView.getMeasuredWidth();
            int fromHeight = floatingView.getMeasuredHeight();

            int toWidth = 0;
            int toHeight = 0;

            if (scaleEnabled) {
                float scaleWidth = view.getMeasuredWidth() * scaleFactor;
                float scaleHeight = view.getMeasuredHeight() * scaleFactor;

                // Scaled size plus padding, rounded: a 200 by 100 view at 1.1 with padding 0 gives
                // 220 by 110.
                toWidth = (int) (scaleWidth + (padding * 2) + 0.5);
                toHeight = (int) (scaleHeight + (padding * 2) + 0.5);

                // Shifts the target left and up by half the growth so the indicator stays centered
                // on the scaled view: 220 - 200 gives a 10 px shift, then the drift is added.
                toLoc[0] = (int) (toLoc[0] - ((toWidth - view.getMeasuredWidth()) / 2.0f)) + drift_left;
                toLoc[1] = (int) (toLoc[1] - ((toHeight - view.getMeasuredHeight()) / 2.0f) + 0.5 + drift_top);
            } else {
                toWidth = view.getWidth();
                toHeight = view.getHeight();
            }

            // An indicator never measured starts at the target size, so its first transition only
            // moves.
            if (fromHeight == 0 && fromWidth == 0) {
                fromWidth = toWidth;
                fromHeight = toHeight;
            }

            PropertyValuesHolder pwidth = PropertyValuesHolder.ofInt("width", fromWidth, toWidth);
            PropertyValuesHolder pheight = PropertyValuesHolder.ofInt("height", fromHeight, toHeight);
            PropertyValuesHolder pleft = PropertyValuesHolder.ofFloat("translationX", fromLoc[0], toLoc[0]);
            PropertyValuesHolder htop = PropertyValuesHolder.ofFloat("translationY", fromLoc[1], toLoc[1]);

            final ObjectAnimator move = ObjectAnimator.ofPropertyValuesHolder(floatingView, pwidth, pheight, htop, pleft);
            // Copies the animated width and height into the indicator's layout params on every
            // frame and requests layout while the width is positive.
            move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public synchronized void onAnimationUpdate(ValueAnimator animation) {
                    int width = (Integer) animation.getAnimatedValue("width");
                    int height = (Integer) animation.getAnimatedValue("height");
                    float mLeft = (Float) animation.getAnimatedValue("translationX");
                    float mTop = (Float) animation.getAnimatedValue("translationY");

                    View floater = (View) move.getTarget();

                    int oldW = floater.getLayoutParams().width;

                    floater.getLayoutParams().width = width;
                    floater.getLayoutParams().height = height;

                    if (width > 0) {
                        floater.requestLayout();
                        floater.postInvalidate();
                    }
                }
            });

            animations.add(move);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return animations;
    }

    /**
     * Returns two unstarted animators for scaleX and scaleY, or an empty list when scaling is
     * disabled.
     */
    public List<Animator> createScaleAnimators(View view, boolean expand) {
        List<Animator> list = new ArrayList<Animator>(2);

        if (!scaleEnabled)
            return list;

        try {
            float from = 1.0f;
            float to = scaleFactor;

            // Shrinking runs the same pair in reverse, from scaleFactor back to 1.
            if (!expand) {
                to = from;
                from = scaleFactor;
            }

            ObjectAnimator xAnim = ObjectAnimator.ofFloat(view, "scaleX", from, to);
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(view, "scaleY", from, to);

            list.add(xAnim);
            list.add(yAnim);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Decorates a list's selection listener so each new selected item scales up and the indicator
     * follows it, forwarding every event to the wrapped listener.
     */
    public class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
        public View lastSelected = null;
        public View selectedView = null;
        public AnimatorSet selectionAnimator;
        public AdapterView.OnItemSelectedListener delegate;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View v, int i, long l) {
            try {
                // The wrapped listener is called first, even when this list is not the one
                // currently tracked.
                if (delegate != null && adapterView != null)
                    delegate.onItemSelected(adapterView, v, i, l);
                // A null selectedView means this list is not the one focus is on, so only the
                // forwarding happens.
                if (selectedView == null)
                    return;
                selectedView = v;
                Rect r = new Rect();
                int infocusspace_left = 0;
                int infocusspace_top = 0;
                v.getLocalVisibleRect(r);
                ViewGroup temp = (ViewGroup) selectedView.getParent();
                if (Math.abs(r.left - r.right) > selectedView.getMeasuredWidth()) {
                    infocusspace_left = (Math.abs(r.left - r.right) - selectedView.getMeasuredWidth()) / 2 - 1;
                    infocusspace_top = (Math.abs(r.top - r.bottom) - selectedView.getMeasuredHeight()) / 2;
                }
                List<Animator> animations = new ArrayList(3);
                animations.addAll(createScaleAnimators(selectedView, true));
                if (lastSelected != null) {
                    animations.addAll(createScaleAnimators(lastSelected, false));
                }
                animations.addAll(createMoveAnimators(selectedView, infocusspace_left, infocusspace_top));
                floatingView.setVisibility(View.VISIBLE);
                // A selection that arrives mid-animation ends the previous set first so its values
                // land before the new one starts.
                if (selectionAnimator != null && selectionAnimator.isRunning()) {
                    selectionAnimator.end();
                }
                selectionAnimator = new AnimatorSet();
                selectionAnimator.setDuration(duration);
                selectionAnimator.playTogether(animations);
                selectionAnimator.start();
                // Kept so the next selection can scale this item back down.
                lastSelected = selectedView;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            if (delegate != null)
                delegate.onNothingSelected(adapterView);
        }
    }

    /**
     * Result of resolveTargets; when valid is false the caller animates nothing.
     */
    public class TransitionTarget {

        public boolean valid;

        public View fromView;

        public View toView;
    }
}
