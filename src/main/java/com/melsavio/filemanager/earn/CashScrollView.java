/*
 * Rotating ticker that cycles an adapter's item views through two containers, one above the other.
 * setDataAdapter posts MSG_FILL, which fills the front container and then the back one with the
 * next rows items each. autoScroll slides both up by one step. When that animation ends, the
 * containers trade places, the one now below is refilled, and MSG_SCROLL is posted so autoScroll
 * runs again after autoScrollDelay. A caller has to start the loop by calling autoScroll or
 * sending MSG_SCROLL; once the view is detached, no further step is scheduled.
 */
package com.melsavio.filemanager.earn;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.R;

public class CashScrollView extends LinearLayout {

    /**
     * Source of item views; fillViews does nothing while it is null or reports zero items.
     */
    public CashScrollAdapter adapter;
    public LinearLayout firstContent;
    public LinearLayout secondContent;

    /**
     * Whichever of firstContent and secondContent is currently on top; the two references are
     * exchanged after every scroll, so code should go through frontView and backView.
     */
    public LinearLayout frontView;
    public LinearLayout backView;
    /**
     * Distance of one scroll step, set in onMeasure to the view's reported, halved height.
     */
    public int itemScrollHeight;
    /**
     * Adapter position of the next item to place; it keeps advancing across fills and swaps, so
     * each container shows the items that follow the previous one.
     */
    public int nextItemIndex;
    public int rows;
    public int animDuration;
    public int autoScrollDelay;

    public final int MSG_FILL = 1;
    public final int MSG_SCROLL = 2;
    /**
     * Set when the view leaves its window; the handler, autoScroll and the animation end all check
     * it before scheduling another step.
     */
    public boolean detached;
    public boolean refilled;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the view.
     */
    public Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            // MSG_FILL rebuilds the front container too, replacing what is on screen.
            if (msg.what == MSG_FILL) {
                fillViews(true);
                return;
            }

            if (msg.what == MSG_SCROLL) {
                if (detached) {
                    return;
                }
                autoScroll();
            }

        }
    };

    public CashScrollView(Context context) {
        this(context, null);
    }

    public CashScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    /**
     * With fillFirst true, the next rows items go into frontView and the rows after them into
     * backView; with false, only backView is rebuilt. Example with 3 items, rows 1 and index 0:
     * fillViews(true) puts 0 in front and 1 behind and leaves nextItemIndex at 2; fillViews(false)
     * then puts 2 behind, and the call after that wraps to 0.
     */
    public final void fillViews(boolean fillFirst) {
        if (adapter == null) {
            return;
        }

        if (adapter.getCount() <= 0) {
            return;
        }

        if (fillFirst) {
            refilled = true;
            //add front view items
            frontView.removeAllViews();
            for (int i = 0; i < rows; i++) {
                // Wraps before reading, so the index stays in 0..getCount()-1 even when rows
                // exceeds the item count.
                if (nextItemIndex >= adapter.getCount()) {
                    nextItemIndex = 0;
                }
                View itemView = adapter.getView(nextItemIndex);
                frontView.addView(itemView);
                nextItemIndex++;
            }
        }

        // After a swap, this is the container that just scrolled off the top and was moved below.
        backView.removeAllViews();
        for (int i = 0; i < rows; i++) {
            if (nextItemIndex >= adapter.getCount()) {
                nextItemIndex = 0;
            }

            View itemView = adapter.getView(nextItemIndex);
            backView.addView(itemView);

            nextItemIndex++;
        }
    }

    /**
     * Inflates the layout into this view and makes content1 the starting front container; the
     * animation length and the pause between steps are in milliseconds.
     */
    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cash_scroll_layout, this, true);

        firstContent = (LinearLayout) findViewById(R.id.content1);
        secondContent = (LinearLayout) findViewById(R.id.content2);

        frontView = firstContent;
        backView = secondContent;

        rows = 1;
        animDuration = 1000;
        autoScrollDelay = 1500;

    }

    public final void autoScroll() {
        if (detached) {
            return;
        }
        // Both containers move up by the same step from where they are now, so the back one takes
        // the place the front one had.
        ObjectAnimator first = ObjectAnimator.ofFloat(frontView, "Y",
                frontView.getY(), frontView.getY() - itemScrollHeight);

        ObjectAnimator second = ObjectAnimator.ofFloat(backView, "Y",
                backView.getY(), backView.getY() - itemScrollHeight);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(animDuration);
        animatorSet.playTogether(first, second);
        animatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Resets to fixed positions instead of keeping the
                                        // animated ones: the outgoing container goes one step
                                        // down, and the incoming one sits at the top.
                                        frontView.setY(itemScrollHeight);
                                        backView.setY(0);

                                        // swap the two containers so the one now on top becomes the front
                                        LinearLayout tmp = frontView;
                                        frontView = backView;
                                        backView = tmp;

                                        // Only the new back container is refilled; the visible one
                                        // keeps its items.
                                        fillViews(false);

                                        // Drops any pending step first, so at most one MSG_SCROLL
                                        // is queued even if autoScroll was also started from
                                        // elsewhere.
                                        handler.removeMessages(MSG_SCROLL);
                                        if (detached) {
                                            return;
                                        }
                                        handler.sendEmptyMessageDelayed(MSG_SCROLL,
                                                autoScrollDelay);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                }

        );
        animatorSet.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() / 2);
        itemScrollHeight = getMeasuredHeight();
    }

    /**
     * The fill is deferred to the handler's queue rather than done directly; this does not start
     * scrolling.
     */
    public void setDataAdapter(CashScrollAdapter adapter) {
        this.adapter = adapter;
        handler.sendEmptyMessage(MSG_FILL);
    }

    /**
     * getView is called once for every slot filled, so an index is requested again each time the
     * rotation comes back round to it.
     */
    public interface CashScrollAdapter {

        public int getCount();

        public View getView(int index);
    }
}
