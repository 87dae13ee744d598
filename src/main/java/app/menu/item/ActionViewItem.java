/*
 * Wraps a menu item's own action view, keeping its id and starting enabled; getView returns that
 * view as given, inflating layoutResId only when it is null, and sets no layout params, unlike
 * BaseMenuItem.
 */
package app.menu.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

public class ActionViewItem extends BaseMenuItem {

    public ActionViewItem(MenuItem menuItem, View actionView) {

        super();
        this.enabled = true;
        this.itemType = 1;
        this.view = actionView;
        this.itemId = menuItem.getItemId();
    }

    @Override
    public View getView(Context context) {

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutResId, null);
        }
        return view;
    }
}
