/*
 * Chooses the list layout for a browser and returns its name. getViewTypeKey picks a key from the
 * root item type, PhoenixCompat mode and screen orientation. resolveViewType turns that key into a
 * ViewType. getViewTypeName lets a per-root type stored through ViewTypeDao override that result.
 */
package app.util;

import android.content.res.Configuration;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.views.ToolBarView.ViewType;

import app.db.ViewTypeDao;
import app.desktop2.AlbumNode;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.ItemCounter;

public class ViewTypeUtils {

    public static String getViewTypeKey(BrowserView browser) {
        String key;
        // Album roots take priority over PhoenixCompat mode, which in turn takes priority over
        // orientation. The orientation comes from the application's resources.
        if (browser.getRootItem() instanceof AlbumNode) {
            key = "VIEW:SHOW:TYPE:CATEGORY";
        } else if (DeviceUtils.isPhoenixMode()) {
            key = "VIEW:SHOW:TYPE:PHOENIXOS";
        } else {
            //根据屏幕方向来区分
            int orientation = FileManagerApplication.getInstance().getResources().getConfiguration().orientation;
            key = Configuration.ORIENTATION_PORTRAIT == orientation ? "VIEW:SHOW:TYPE:PORTRAIT" : "VIEW:SHOW:TYPE:LAND";
        }
        return key;
    }

    public static ViewType resolveViewType(ItemCounter countable, String key) {
        // These three keys never read a stored preference. They give SIMPLE_LIST when countable
        // has items, and LIST when it is null or empty.
        if (key.equals("VIEW:SHOW:TYPE:LAND") ||
                key.equals("VIEW:SHOW:TYPE:PORTRAIT") ||
                key.equals("VIEW:SHOW:TYPE:PHOENIXOS")) {
            return countable != null && countable.hasItems() ? ViewType.SIMPLE_LIST : ViewType.LIST;
        } else {
            String name = PreferenceStore.getStringWithMigration(FileManagerApplication.getInstance(), key, null);
            // A key with no stored name gives null. A stored name that is not a ViewType constant
            // makes valueOf throw IllegalArgumentException.
            return name != null ? ViewType.valueOf(name) : null;
        }
    }

    public static String getViewTypeName(BrowserView browser, ItemCounter countable) {
        ViewTypeDao services = ViewTypeDao.getInstance(FileManagerApplication.getInstance());
        int type = services.getType(browser.getRootItem().getKey());
        ViewType viewType = ViewTypeUtils.resolveViewType(countable,
                ViewTypeUtils.getViewTypeKey(browser));
        // A per-root type 1, 2 or 3 overrides the resolved view type. Any other value keeps it,
        // and GRID is used if that is null.
        switch (type) {
            case 1:
                viewType = ViewType.GRID;
                break;
            case 2:
                viewType = ViewType.LIST;
                break;
            case 3:
                viewType = ViewType.SIMPLE_LIST;
                break;
        }
        return viewType != null ? viewType.toString() : ViewType.GRID.toString();
    }
}
