/*
 * A RectF subtype with no added members, naming annotation bounds.
 */
package com.melsavio.filepreview.pdfcore;

import android.graphics.RectF;

public class Annotation extends RectF {
}
