/*
 * Text label for menu rows whose size, gravity and layout weight come from the label style, with
 * dimension resources as fallbacks. It mirrors its parent's state and draws its text with a fixed
 * color state list at a fixed pixel size.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.menu.item.ButtonIds;
import app.menu.item.DefStyleAttrs;
import app.menu.item.DimenRes;
import app.menu.item.StyleableAttrs;

public class LabelTextView extends TextView {
	public LabelTextView(Context context) {
		this(context, null);
	}
	public LabelTextView(Context context, AttributeSet attrs) {
		this(context, attrs, DefStyleAttrs.labelStyle);
	}
	public LabelTextView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		int defaultHeightLarge = (int) getResources().getDimension(DimenRes.labelHeightLarge);
		int defaultHeightSmall = (int) getResources().getDimension(DimenRes.labelHeightSmall);

		int labelColor = getResources().getColor(ButtonIds.buttonLabel);

		// Values come first from the XML attributes and then from the default style given by
		// defStyle, and each read falls back to the default passed with it.
		TypedArray a =context.obtainStyledAttributes(attrs, StyleableAttrs.label,defStyle, 0);
		int heightLarge = (int) a.getDimension(StyleableAttrs.labelHeightLarge, defaultHeightLarge);
		int heightSmall = (int) a.getDimension(StyleableAttrs.labelHeightSmall, defaultHeightSmall);
		// When the style sets none, width defaults to MATCH_PARENT, height to WRAP_CONTENT and
		// weight to 1.
		int w = a.getLayoutDimension(StyleableAttrs.labelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		int h = a.getLayoutDimension(StyleableAttrs.labelHeight, LinearLayout.LayoutParams.WRAP_CONTENT);
		int gravity = a.getInt(StyleableAttrs.labelGravity, Gravity.CENTER_VERTICAL);
		this.setGravity(gravity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		lp.width = w;
		lp.height = h;
		lp.weight = a.getFloat(StyleableAttrs.labelWeight, 1);

		this.setLayoutParams(lp);
		this.setMinHeight(heightLarge);
		this.setMinHeight(heightSmall);

		// Sharing the parent's drawable state lets the text color state list follow the row when
		// the row is pressed or focused.
		this.setDuplicateParentStateEnabled(true);
		this.setTextColor(getResources().getColorStateList(
				ButtonIds.buttonIcon)); // changes the base text color
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(DimenRes.labelTextSize));
		a.recycle();
	}
}
