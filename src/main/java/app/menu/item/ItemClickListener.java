/*
 * Click callback: MenuPopup passes the clicked view and entry after scheduling dismissal.
 */
package app.menu.item;

import android.view.View;

public interface ItemClickListener {

    public void onItemClick2(View parent, MenuEntry menuItem);
}
