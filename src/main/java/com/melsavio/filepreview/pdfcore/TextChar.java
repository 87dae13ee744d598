/*
 * A RectF subtype with no added members, naming character bounds.
 */
package com.melsavio.filepreview.pdfcore;

import android.graphics.RectF;

public class TextChar extends RectF {
}
