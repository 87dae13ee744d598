/*
 * Adds nothing to TextView beyond the two constructors, the second of which is used when a layout
 * inflates it.
 */
package com.melsavio.filemanager.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The name label of a list row; a plain TextView.
 */
public class PTextViewCantDrag extends TextView {
    public PTextViewCantDrag(Context context) {
        super(context);
    }

    public PTextViewCantDrag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
