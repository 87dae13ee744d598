/*
 * Callback through which a view inside a ScrollPanel reports activation and changes in its
 * selection state.
 */
package app.listener;

import android.view.View;

import app.layout.ScrollPanel;
import app.menu.item.MenuPopup;

public interface ViewActionListener {
    void onViewAction(ScrollPanel scrollPanel, View view);
    void onViewSelectionChanged(MenuPopup menuPopup, ScrollPanel scrollPanel, View view, boolean isSelected);
}
