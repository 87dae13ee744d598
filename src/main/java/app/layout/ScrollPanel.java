/*
 * Scroll container whose width, height and background come from the scroll panel style, with both
 * sizes defaulting to WRAP_CONTENT. A styled background takes priority; otherwise a drawable
 * resource loaded before the style is read is used.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import app.menu.item.DefStyleAttrs;
import app.menu.item.ImageIds;
import app.menu.item.StyleableAttrs;

public class ScrollPanel extends ScrollView {
	public ScrollPanel(Context context) {
		this(context, null);
	}

	public ScrollPanel(Context context,AttributeSet attrs) {
		this(context, attrs, DefStyleAttrs.scrollPanelStyle);
	}

	public ScrollPanel(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		Drawable defaultBackground = getResources().getDrawable(ImageIds.imageMedium);
		TypedArray a =  context.obtainStyledAttributes(
				attrs, StyleableAttrs.scrollPanel, defStyle, 0);
		Drawable background = a.getDrawable(StyleableAttrs.scrollPanelBackground);
		int h = a.getLayoutDimension(StyleableAttrs.scrollPanelHeight, LayoutParams.WRAP_CONTENT);
		int w = a.getLayoutDimension(StyleableAttrs.scrollPanelWidth, LayoutParams.WRAP_CONTENT);
		// Existing layout params are updated in place so their other fields are kept, and new
		// params are created only when none are set yet.
		ViewGroup.LayoutParams llp = this.getLayoutParams();
		if (llp == null)
			llp = new ViewGroup.LayoutParams(w, h);
		else {
			llp.width = w;
			llp.height = h;
		}

		this.setLayoutParams(llp);
		if (background != null)
			this.setBackgroundDrawable(background);
		else
			this.setBackgroundDrawable(defaultBackground);
		// Recycling hands the TypedArray back for reuse, so it has to come after the last read
		// from it.
		a.recycle();
	}
}
