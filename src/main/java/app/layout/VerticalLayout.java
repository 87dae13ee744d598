/*
 * Vertical LinearLayout that sizes itself from styled width and height, both defaulting to
 * WRAP_CONTENT, and overrides focus search for up and down key moves that land on a TextView.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.menu.item.DefStyleAttrs;
import app.menu.item.StyleableAttrs;

public class VerticalLayout extends LinearLayout {
	public VerticalLayout(Context context) {
		this(context, null);
	}

	@Override
	public View focusSearch(View focused,int direction) {
		// The normal search result is kept whenever the redirect does not apply, so other
		// directions and non-text targets behave as in LinearLayout.
		View nextFocus = super.focusSearch(focused, direction);
		// moving up or down onto a text view continues to the focusable on its left
		if ((direction == View.FOCUS_DOWN || direction == View.FOCUS_UP)
				&& nextFocus instanceof TextView) {
			FocusFinder ff = FocusFinder.getInstance();
			// The search for the left neighbour is limited to this layout's subtree, and when
			// nothing lies to the left the TextView itself gets focus.
			View leftFocus = ff.findNextFocus(this, nextFocus, View.FOCUS_LEFT);
			if (leftFocus != null)
				return leftFocus;
		}
		return nextFocus;
	}

	public VerticalLayout(Context context,AttributeSet attrs) {
		this(context, attrs,DefStyleAttrs.verticalLayoutStyle);
	}

	public VerticalLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.setOrientation(LinearLayout.VERTICAL);

		TypedArray a =context.obtainStyledAttributes(attrs, StyleableAttrs.scrollPanel,defStyle, 0);
		ViewGroup.LayoutParams lpcurrent = this.getLayoutParams();// try get layoutParams from the parent
		int h = a.getLayoutDimension(StyleableAttrs.verticalLayoutHeight, LayoutParams.WRAP_CONTENT);
		int w = a.getLayoutDimension(StyleableAttrs.verticalLayoutWidth, LayoutParams.WRAP_CONTENT);
		if (lpcurrent == null)
			lpcurrent = new ViewGroup.LayoutParams(w, h);
		else {
			lpcurrent.width = w;
			lpcurrent.height = h;
		}
		setLayoutParams(lpcurrent);
		a.recycle();
	}
}
