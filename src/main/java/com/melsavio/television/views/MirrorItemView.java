/*
 * LinearLayout that appends each view passed to setContentView and remembers only the most recent
 * one as its content view. It also stores a reflection flag, which is true by default.
 */
package com.melsavio.television.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class MirrorItemView extends LinearLayout {

    public View contentView;

    public boolean reflection = true;

    public MirrorItemView(Context context) {
        super(context);
    }

    public MirrorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View v) {
        contentView = v;
        // Appends without removing earlier views, so repeated calls stack children in order.
        addView(v);
    }

    public void setReflection(boolean reflection) {
        this.reflection = reflection;
    }
}
