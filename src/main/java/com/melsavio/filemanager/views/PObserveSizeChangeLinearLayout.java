/*
 * LinearLayout that, while visible, shows or hides its rename and blank children according to
 * whether the new width exceeds a dimension-resource threshold. It schedules a relayout when the
 * rename view changed. hideView and showView return whether the visibility actually changed.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.R;

public class PObserveSizeChangeLinearLayout extends LinearLayout {

    public Context context;

    public PObserveSizeChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public final boolean hideView(View view) {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public final boolean showView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A layout that is not visible skips the adjustment entirely. Only the rename view's
        // change decides requestLayout, and blank is toggled along with it. Example: a width above
        // the threshold with rename GONE makes rename VISIBLE and sets the flag.
        if (getVisibility() == View.VISIBLE) {
            boolean requestLayout = false;
            View rename = findViewById(R.id.rename);
            View blank = findViewById(R.id.blank);
            if (rename != null && blank != null) {
                int sep = context.getResources().getDimensionPixelSize(R.dimen.size_sep_phone_and_pad);
                if (w > sep ) {
                    showView(blank);
                    requestLayout = showView(rename);
                } else {
                    hideView(blank);
                    requestLayout = hideView(rename);
                }
            }
            if (requestLayout) {
                // The request is posted to the message queue so it runs after the current layout
                // pass, during which onSizeChanged is called.
                post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                    }
                });

            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
