/*
 * Entry for a menu item requested as a horizontal action; getView inflates a fresh view from
 * LayoutIds.listItemLayout on every call and casts it, so that layout's root must be a TextView,
 * then shows the title with enabled and focus state taken from the menu item.
 */
package app.menu.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class HorizontalActionItem extends BaseMenuItem {

    public boolean textEnabled = true;

    public HorizontalActionItem(MenuItem menuItem) {

        super();
        this.itemId = menuItem.getItemId();
        this.title = menuItem.getTitle().toString();
        this.textEnabled = menuItem.isEnabled();
        setEnabled(textEnabled);
    }

    @Override
    public View getView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        TextView textView = (TextView) inflater.inflate(LayoutIds.listItemLayout, null);
        textView.setText(title);
        textView.setEnabled(textEnabled);
        textView.setFocusable(textEnabled);
        return textView;
    }
}
