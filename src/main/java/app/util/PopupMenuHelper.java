/*
 * Builds a popup menu from the items a MenuProvider creates and shows it anchored to a view, doing
 * nothing when the provider returns no menu or a menu with no visible item. The shorter overload
 * calls the full one with insideContainer false. For a MainActivity context, the popup also gets
 * the visible frame size as an offset and is stored in the activity's menuPopup field before it is
 * shown.
 */
package app.util;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import com.melsavio.filemanager.activities.MainActivity;

import app.menu.item.ItemClickListener;
import app.menu.item.MenuPopup;
import app.ui.callbacks.MenuProvider;

public class PopupMenuHelper {
    public static void showPopupMenu(Context context, View view, int offsetX, int offsetY,
                                     ItemClickListener listener, MenuProvider provider) {
        showPopupMenu(context, view, offsetX, offsetY, listener, provider, false);
    }

    public static void showPopupMenu(Context context, View view, int offsetX, int offsetY,
                                     ItemClickListener listener, MenuProvider provider,
                                     boolean insideContainer) {
        Menu menu = provider.createMenu();

        if (menu == null || !menu.hasVisibleItems()) return;

        MenuPopup.Builder builder =
                new MenuPopup.Builder(context, view)
                .addMenuItems(menu)
                .setItemClickListener(listener)
                .setXOffset(offsetX)
                .setYOffset(offsetY)
                .setTouchDismiss(false);
        // The check is kept in a local because it is needed twice: once before build() to add the
        // offset, and again after build() to hand the finished popup to the activity.
        boolean mainActivity = context instanceof MainActivity;
        if (mainActivity) {
            MainActivity mainActivity1 = (MainActivity) context;
            builder.setOffset(DeviceUtils.getVisibleFrameSize(mainActivity1));
        }
        MenuPopup popup = builder.build();
        if (mainActivity) {
            MainActivity mainActivity1 = (MainActivity) context;
            // The field is assigned before showPopup is called, so the activity already refers to
            // this popup when it appears.
            mainActivity1.menuPopup = popup;
        }
        popup.showPopup(DeviceUtils.isPhoenixModeActive(), insideContainer);
    }

}
