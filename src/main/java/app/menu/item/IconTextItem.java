/*
 * Builds a row of optional icon plus title for an ordinary menu item. getView creates a new
 * ToolbarLayout each call and stores it in rowView, replacing any earlier row; the icon comes from
 * iconResId when set, else from the icon drawable, else is left out. leftPadding is read only by
 * MenuPopup.addItem, which applies it to the row's left edge.
 */
package app.menu.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.layout.LabelTextView;
import app.layout.ToolbarLayout;
import app.layout.WeightedImageView;

public class IconTextItem extends BaseMenuItem {

    public ToolbarLayout rowView;

    public Drawable icon;

    /**
     * -1 leaves the row's own left padding untouched; the menu builder sets 0 whenever the item
     * has an icon.
     */
    public int leftPadding = -1;

    public IconTextItem(MenuItem menuItem) {

        super();
        this.itemId = menuItem.getItemId();
        this.title = menuItem.getTitle().toString();
        this.groupId = menuItem.getGroupId();
        this.clickable = menuItem.isEnabled();
        setEnabled(clickable);
    }

    @Override
    public View getView(Context context) {

        rowView = new ToolbarLayout(context);
        if (iconResId != -1) {
            ImageView imageView = new WeightedImageView(context);
            imageView.setImageResource(iconResId);
            rowView.addView(imageView);
        } else if (icon != null) {
            ImageView imageView = new WeightedImageView(context);
            imageView.setImageDrawable(icon);
            rowView.addView(imageView);
        }

        TextView textView = new LabelTextView(context);
        textView.setText(title);
        rowView.addView(textView);
        rowView.setEnabled(clickable);
        rowView.setFocusable(clickable);
        return rowView;
    }

    public int getLeftPadding() {

        return this.leftPadding;
    }

    public void setIcon(Drawable drawable) {

        this.icon = drawable;
    }

    public void setLeftPadding(int padingLeft) {

        this.leftPadding = padingLeft;
    }
}
