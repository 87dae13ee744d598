/*
 * Horizontal LinearLayout used as a menu row: width defaults to MATCH_PARENT and height to a row
 * height dimension, while top and bottom margins always come from resources rather than the style.
 * A styled background replaces the default drawable when present.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.menu.item.DefStyleAttrs;
import app.menu.item.DimenRes;
import app.menu.item.ImageIds;
import app.menu.item.StyleableAttrs;

/*
 * Horizontal row with styled size, vertical margins and background.
 */
public class SpacedRow  extends LinearLayout{

	public SpacedRow(Context context) {
		this(context, null);
	}
	public SpacedRow(Context context, AttributeSet attrs) {
		this(context, attrs, DefStyleAttrs.rowStyle);
	}

	public SpacedRow(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.spacedRow,
				defStyle, 0);
		 Drawable defaultBackground = getResources().getDrawable(ImageIds.imageLarge);
		int defaultRowHeight = getResources().getDimensionPixelSize(DimenRes.rowHeight);
		// The cast requires any params already set to be LinearLayout params; another type would
		// throw ClassCastException here.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.getLayoutParams();
		int w = a.getLayoutDimension(StyleableAttrs.spacedRowWidth, LayoutParams.MATCH_PARENT);
		int h = a.getLayoutDimension(StyleableAttrs.spacedRowHeight, defaultRowHeight);

		if (lp == null)
			lp = new LinearLayout.LayoutParams(w, h);
		else {
			lp.width = w;
			lp.height = h;
		}
		// The margins are pixel offsets with fractions dropped, and they are written into the
		// params before setLayoutParams at the end applies them together with the size.
		lp.setMargins(0, getResources().getDimensionPixelOffset(DimenRes.rowMarginTop), 0, getResources().getDimensionPixelOffset(DimenRes.rowMarginBottom));
		this.setOrientation(LinearLayout.HORIZONTAL);
		Drawable background = a.getDrawable(StyleableAttrs.spacedRowBackground);

		if (background != null)
			this.setBackgroundDrawable(background);
		else
			this.setBackgroundDrawable(defaultBackground);
		this.setLayoutParams(lp);
		a.recycle();
	}
}
