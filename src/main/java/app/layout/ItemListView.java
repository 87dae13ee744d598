/*
 * Builds a horizontal row view from a list of menu entries by inflating a row layout and adding
 * each entry's own view, with a divider view between neighbours. When a popup is given, enabled
 * entries forward their clicks to it; getView builds the same row with no click handling.
 */
package app.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.menu.item.BaseMenuItem;
import app.menu.item.DimenRes;
import app.menu.item.ImageIds;
import app.menu.item.LayoutIds;
import app.menu.item.MenuEntry;
import app.menu.item.MenuPopup;

public class ItemListView extends BaseMenuItem {
	public List<MenuEntry> items;

	public ItemListView(final List<MenuEntry> entries) {
		// The row keeps its own list, so later additions or removals on the caller's list do not
		// change it, and a null argument gives an empty row.
		this.items = new ArrayList<MenuEntry>();
		this.items.clear();
		if (entries != null)
			this.items.addAll(entries);
		enabled = false;
	}

	public View buildView(final Context ctx, final MenuPopup popup) {
		LinearLayout row = (LinearLayout) LayoutInflater.from(ctx).inflate(
				LayoutIds.rowLayout, null);

		// Every divider is as wide as the divider dimension and fills the row's height; one params
		// object is shared by all dividers.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ctx
				.getResources().getDimensionPixelSize(DimenRes.dividerWidth),
				LinearLayout.LayoutParams.MATCH_PARENT);
		boolean first = true;
		for(final MenuEntry menuItem:this.items) {
			// a divider goes between neighbouring entries
			if (!first) {
				View divisor = new View(ctx);
				divisor.setBackgroundResource(ImageIds.imageLarge);
				row.addView(divisor, lp);
			}
			first = false;
			View menuItemView = menuItem.getView(ctx);
			row.addView(menuItemView);
			if (menuItem.isEnabled() && popup != null) {
				menuItemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popup.dispatchItemClick(v, menuItem);
					}

				});
			}
		}
		return row;
	}

	@Override
	public View getView(Context ctx) {
		return this.buildView(ctx, null);
	}
}
