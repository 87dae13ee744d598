/*
 * Forwards its new width to a ColumnListFragment so that fragment can adjust its compact mode as
 * the title row resizes.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melsavio.filemanager.activities.ActivityWithTmp;

import app.classic.ColumnListFragment;

public class NodeListTitleContainer extends LinearLayout {
    public ColumnListFragment fragment;
    public Context context;

    public NodeListTitleContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Acts only while the host activity's current fragment is a ColumnListFragment, and then
        // calls the fragment stored by setFragmentContent. That fragment must therefore be set
        // before such a resize happens.
        if (context instanceof ActivityWithTmp && ((ActivityWithTmp) context).fileFragment.getCurrentFragment() instanceof ColumnListFragment) {
            fragment.adjustCompactMode(w);
        }

    }

    public NodeListTitleContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setFragmentContent(ColumnListFragment fragment) {
        this.fragment = fragment;
    }

}
