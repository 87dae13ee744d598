/*
 * Image view for menu rows whose layout params are built from the image style: width and height
 * default to WRAP_CONTENT, weight to 0 and gravity to start and vertically centred, while side
 * margins and maximum height fall back to dimension resources. The resource defaults are read
 * first and then passed as the fallback for each styled value.
 */
package app.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.menu.item.DefStyleAttrs;
import app.menu.item.DimenRes;
import app.menu.item.StyleableAttrs;

public class WeightedImageView  extends ImageView{
	public WeightedImageView(Context context) {
		this(context, null);
	}
	public WeightedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, DefStyleAttrs.imageStyle);
	}
	public WeightedImageView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		int maxHeightSmall = (int) getResources().getDimension(DimenRes.imageMaxHeightSmall);
		int maxHeightLarge = (int) getResources().getDimension(DimenRes.imageMaxHeightLarge);
		int imageMarginLeft = (int) getResources().getDimension(DimenRes.imageMarginLeft);
		int imageMarginRight = (int) getResources().getDimension(DimenRes.imageMarginRight);
		TypedArray a = context.obtainStyledAttributes(attrs,StyleableAttrs.imageView,defStyle, 0);
		maxHeightSmall = (int) a.getDimension(StyleableAttrs.imageMaxHeightSmall, maxHeightSmall);
		maxHeightLarge = (int) a.getDimension(StyleableAttrs.imageMaxHeightLarge, maxHeightLarge);
		int w = a.getLayoutDimension(StyleableAttrs.imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		int h = a.getLayoutDimension(StyleableAttrs.imageHeight, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,h);
		// Margins use getDimensionPixelSize, which rounds and keeps any nonzero size at least one
		// pixel, unlike the truncating int casts used for the heights.
		lp.rightMargin = a.getDimensionPixelSize(StyleableAttrs.imageMarginRight, imageMarginRight);
		lp.leftMargin = a.getDimensionPixelSize(StyleableAttrs.imageMarginLeft, imageMarginLeft);
		lp.width = w;
		lp.height = h;
		// With a weight of 0 the image takes no share of the spare space in a LinearLayout row.
		lp.weight = a.getFloat(StyleableAttrs.imageWeight, 0);
		lp.gravity = a.getInteger(StyleableAttrs.imageGravity, Gravity.START
				| Gravity.CENTER_VERTICAL);

		this.setMaxHeight(maxHeightSmall);

		this.setMaxHeight(maxHeightLarge);
		this.setLayoutParams(lp);
		a.recycle();
	}
}
