/*
 * Supplies the settings popup and handles its clicks. createMenu builds the menu from resources
 * and retitles the hidden-files item from the stored flag. onItemClick2 toggles that flag through
 * StorageConfig or opens the about activity.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.AboutUsActivity;

import app.menu.item.ItemClickListener;
import app.menu.item.MenuEntry;
import app.menu.item.MenuPopup;
import app.storage.StorageConfig;
import app.ui.callbacks.MenuProvider;
import app.util.PreferenceStore;

/**
 * The title bar's settings popup: show or hide hidden files, and the about screen.
 */
public class SettingsMenu implements ItemClickListener, MenuProvider {
    public Context context;

    public SettingsMenu(Context context) {
        this.context = context;
    }

    /**
     * The hidden-files entry is titled by what a click will do.
     */
    @Override
    public Menu createMenu() {
        Menu menu = MenuPopup.Builder.inflateMenu(context, R.menu.settings_menu);
        // A missing key means hidden files are not shown, so the item then offers to show them.
        boolean shown = PreferenceStore.getBoolean2(context, "KEY:IS:SHOW:HIDDEN", false);
        menu.findItem(R.id.show_hidden_files).setTitle(shown ? R.string.hide_hidden_files : R.string.show_hidden_files);
        return menu;
    }

    @Override
    public void onItemClick2(View parent, MenuEntry menuItem) {
        // Unknown ids are ignored. The title is read again from the stored flag on the next
        // createMenu, so it follows the toggle.
        switch (menuItem.getId()) {
            case R.id.show_hidden_files:
                StorageConfig.toggleHiddenFiles(context);
                break;
            case R.id.about:
                context.startActivity(new Intent(context, AboutUsActivity.class));
                break;
        }
    }
}
