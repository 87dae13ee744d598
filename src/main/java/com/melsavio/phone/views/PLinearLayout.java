package com.melsavio.phone.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PLinearLayout extends LinearLayout {

    public PLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // Measures with a very large AT_MOST height so the layout can grow to its full content height
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by 2 keeps the size inside the 30 bits MeasureSpec reserves for size, because
        // the top two bits hold the mode. That gives 536870911.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
