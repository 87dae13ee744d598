/*
 * RelativeLayout subclass that exposes only the constructor used when the view is inflated from
 * XML.
 */
package com.melsavio.television.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BaseRelativeLayout extends RelativeLayout {
    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
