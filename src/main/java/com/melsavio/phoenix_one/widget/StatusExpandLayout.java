/*
 * A LinearLayout that shows or hides the title view inside each StatusItemView child according to
 * a detail visibility mode. Every measure pass rebuilds the list of title views from the current
 * children and applies the mode. A change in activated state reapplies the mode to the list
 * already collected. Mode 0 always shows the titles, mode 1 shows them while activated, and any
 * other value, including the starting 2, hides them.
 */
package com.melsavio.phoenix_one.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.R;

import java.util.ArrayList;

import app.toolbar.StatusItemView;

public class StatusExpandLayout extends LinearLayout {
    public final static String TAG = StatusExpandLayout.class.getName();
    /**
     * This list is rebuilt on every measure, so children added later are picked up on the next
     * layout pass.
     */
    public ArrayList<View> infoViews;
    public boolean showingDetail;
    /**
     * This starts at 2, which hides the titles. setDetailVisiType does not reapply visibility, so
     * a new mode takes effect on the next measure or activation change.
     */
    public int detailVisiType;

    public StatusExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLayout(context);
    }

    private void setInfoViewVisibility(boolean show) {
        for (int i = 0; i < infoViews.size(); i++) {
            infoViews.get(i).setVisibility(show ? VISIBLE : GONE);
        }
    }

    public final void updateInfoViews() {
        infoViews.clear();
        final int count = getChildCount();
        boolean isDetailVisible = isDetailVisible(detailVisiType);
        for (int i = 0; i < count; i++) {
            final View childView = getChildAt(i);
            // Only direct StatusItemView children count. A child whose subtree has no
            // status_item_title view is skipped.
            if (childView == null || !(childView instanceof StatusItemView)) {
                continue;
            }

            // findViewById returns the first match in the child's subtree, so each child
            // contributes at most one title view.
            final View detailView = childView.findViewById(R.id.status_item_title);
            if (detailView == null) {
                continue;
            }

            infoViews.add(detailView);

            detailView.setVisibility(isDetailVisible ? VISIBLE : GONE);
        }

    }

    public final void initLayout(Context context) {
        // Children get focus first. The layout itself takes focus only when no descendant wants
        // it.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        detailVisiType = 2;
        infoViews = new ArrayList<View>();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        updateInfoViews();
    }


    @Override
    public void setActivated(boolean newValue) {
        // Setting the same value again does nothing, so visibility is not reapplied needlessly.
        if (newValue != isActivated()) {
            super.setActivated(newValue);

            showingDetail = newValue;

            onActivatedChanged(isActivated());
        }
    }

    public final void onActivatedChanged(boolean newActivated) {
        // The argument is ignored. isDetailVisible reads isActivated instead, which already holds
        // the new value because super.setActivated ran first. For example, in mode 1 activating
        // shows the titles and deactivating hides them, while mode 0 is unaffected.
        setInfoViewVisibility(isDetailVisible(detailVisiType));
    }


    // 0: always shown, 1: shown while activated, anything else: hidden
    public final boolean isDetailVisible(int type) {
        switch (type) {
            case 0:
                return true;
            case 1:
                return isActivated();
            default:
                return false;
        }
    }

    public int getDetailVisiType() {
        return detailVisiType;
    }

    public void setDetailVisiType(int detailVisiType) {
        this.detailVisiType = detailVisiType;
    }

    public void setShowingDetail(boolean showingDetail) {
        this.showingDetail = showingDetail;
    }
}
