/*
 * Horizontal bar configured from the toolbar style: minimum size, layout size, clickability,
 * gravity, background and padding each take the styled value when set and a resource or constant
 * default otherwise. The layout params are applied before the padding, which is read last.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.menu.item.DefStyleAttrs;
import app.menu.item.DimenRes;
import app.menu.item.ImageIds;
import app.menu.item.ItemLayoutIds;
import app.menu.item.StyleableAttrs;

/*
 * Horizontal bar whose size, padding, background and clickability
 * come from styled attributes.
 */
public class ToolbarLayout extends LinearLayout {
	public ToolbarLayout(Context context) {
		this(context, null);
	}
	public ToolbarLayout(Context context, AttributeSet attrs) {
		this(context, attrs, DefStyleAttrs.toolbarStyle);
	}
	public ToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,StyleableAttrs.toolbar,defStyle, 0);
		Drawable defaultBackground = getResources().getDrawable(ImageIds.imageSmall);
		float defaultWidthSmall = getResources().getDimension(DimenRes.toolbarMinWidth);
		float defaultHeightSmall = getResources().getDimension(DimenRes.toolbarMinHeight);
		// The default clickability comes from a boolean resource and is replaced by the styled
		// flag when the style sets one.
		boolean clickable =  getResources().getBoolean(ItemLayoutIds.itemLayout);
		float widthSmall = a.getDimension(StyleableAttrs.toolbarMinWidth, defaultWidthSmall);
		float heightSmall = a.getDimension(StyleableAttrs.toolbarMinHeight, defaultHeightSmall);
		ViewGroup.LayoutParams lpcurrent = this.getLayoutParams();//try get layoutParams from the parent
		// Minimum sizes are truncated to whole pixels; for example, a styled width of 48.6px gives
		// a minimum width of 48.
		this.setMinimumWidth((int) widthSmall);
		this.setMinimumHeight((int) heightSmall);
		// Width defaults to MATCH_PARENT and height to WRAP_CONTENT, so an unstyled bar spans its
		// parent and grows to fit its content.
		int w = a.getLayoutDimension(StyleableAttrs.toolbarWidth, LayoutParams.MATCH_PARENT);
		int h = a.getLayoutDimension(StyleableAttrs.toolbarHeight, LayoutParams.WRAP_CONTENT);
		if (lpcurrent == null)
			lpcurrent = new ViewGroup.LayoutParams(w, h);
		else {
			lpcurrent.width = w;
			lpcurrent.height = h;
		}
		clickable = a.getBoolean(StyleableAttrs.toolbarClickable, clickable);
		this.setClickable(clickable);
		this.setOrientation(LinearLayout.HORIZONTAL);
		// Gravity is read as an integer flag set, and without a styled value children are centred
		// vertically.
		this.setGravity(a.getInteger(StyleableAttrs.toolbarGravity, Gravity.CENTER_VERTICAL));
		Drawable background = a.getDrawable(StyleableAttrs.toolbarBackground);
		if (background != null)
			this.setBackgroundDrawable(background);
		else
			this.setBackgroundDrawable(defaultBackground);
		this.setLayoutParams(lpcurrent);
		// Each padding default is a dimension resource truncated to an int, and a styled value for
		// a side replaces only that side's default.
		int defaultTopPaddingHeader = (int) getResources().getDimension(DimenRes.toolbarPaddingTop);
		int defaultBottomPaddingFooter = (int) getResources().getDimension(DimenRes.toolbarPaddingBottom);
		int defaultEndPaddingHeader = (int) getResources().getDimension(DimenRes.toolbarPaddingLeft);
		int defaultEndPaddingFooter = (int) getResources().getDimension(DimenRes.toolbarPaddingRight);

		int topPadding = (int) a.getDimension(StyleableAttrs.toolbarPaddingTop,defaultTopPaddingHeader);
		int bottomPadding = (int) a.getDimension(StyleableAttrs.toolbarPaddingBottom,defaultBottomPaddingFooter);
		int leftPadding = (int) a.getDimension(StyleableAttrs.toolbarPaddingLeft,defaultEndPaddingHeader);
		int rightPadding = (int) a.getDimension(StyleableAttrs.toolbarPaddingRight,defaultEndPaddingFooter);

		// setPadding takes left, top, right, bottom, which is not the order in which the values
		// were read above.
		this.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
		a.recycle();
	}
}
