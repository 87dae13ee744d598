/*
 * A RectF that also carries a string w, initially empty.
 */
package com.melsavio.filepreview.pdfcore;

import android.graphics.RectF;

public class TextWord extends RectF {
    public String w = new String();
}
