/*
 * Header bar above the recent files, with a button that opens a popup menu for expanding or
 * collapsing the list and for clearing it. onClick places the popup just below the button and
 * passes this node to PopupMenuHelper as both menu provider and click listener. onItemClick2 then
 * wraps the chosen entry in a ClickEvent for onItemSelected2. State lives in preferences:
 * phone_home_recent_file_switch holds the expand flag, and phone_home_recent_file_time holds the
 * cutoff time passed when recent settings are reloaded.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;

import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.PopupMenuHelper;

import app.ui.callbacks.MenuProvider;
import app.ui.callbacks.ActionCallback;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.SelectionState;

import app.filelist.NodeManager;
import app.home.list.HomeListLoader;
import app.dialog.ConfirmDialog;
import app.desktop2.PlaceholderNode;
import app.event.EventBus;
import app.popup.DropDownMenu;
import app.menu.item.ItemClickListener;
import app.menu.item.MenuEntry;
import app.menu.item.MenuPopup;
import app.menu.item.BaseMenuItem;

import app.model.ClickEvent;

import app.event.RecentEvent;

import java.util.Date;

public class ProxyRecentFileSwitch extends PlaceholderNode implements MenuProvider, ItemClickListener,
        DropDownMenu.ItemSelectListener {
    public Context context;
    /**
     * Set on each bind to the last bound holder.
     */
    public ProxyViewHolder viewHolder;

    /**
     * Screen y of the last popup, which is the bottom edge of the clicked button.
     */
    public int menuY;
    public Menu popupMenu;
    /**
     * Refreshed from ControllerProvider.getSelector on each menu selection and reused by
     * removeAllRecent.
     */
    public NodeManager recentController;

    public ProxyRecentFileSwitch(Context context) {
        super();
        this.context = context;
        this.checkable = false;
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.getInteger2(R.integer.recent_file_switch_item_numbers);
    }

    @Override
    public Menu createMenu() {
        // The stretch item's title names what choosing it will do: shrink while the expand flag is
        // set, expand otherwise.
        popupMenu = MenuPopup.Builder.inflateMenu(context, R.menu.phone_home_recent_file_menu);
        if (PreferenceStore.getBooleanDefault(context, "phone_home_recent_file_switch")) {
            popupMenu.findItem(R.id.stretch_recent_files).setTitle(R.string.shrink_recent);
        } else {
            popupMenu.findItem(R.id.stretch_recent_files).setTitle(R.string.expand_recent);
        }
        return popupMenu;
    }

    @Override
    public int getChildCount() {
        // Same value as the viewType case that builds ProxyRecentFileSwitch.ProxyViewHolder in
        // ProxyViewHolderFactory.createViewHolder.
        return 4;
    }

    @Override
    public void open(Activity activity, SelectionState selectionState) throws Exception {

    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        viewHolder = (ProxyViewHolder) holder;
        viewHolder.mHomeRecentSwitchLabel.setText(R.string.phone_recent_file);
        // This node handles clicks on the button itself; see onClick.
        viewHolder.mHomeRecentSwitchButton.setOnClickListener(this);
    }

    @Override
    public void onItemSelected2(ClickEvent event) {
        if (context instanceof ControllerProvider) {
            recentController = ((ControllerProvider) context).getSelector();
            // Menu actions run only while the selector's current item is a HomeListLoader;
            // otherwise the choice is ignored.
            if ((recentController.getSelectedItem()) instanceof HomeListLoader) {
                // The stored cutoff, or the default_recent_file_list_time integer resource when
                // none was saved; it is passed back in when the list is expanded.
                long time = PreferenceStore.getLong2(context, "phone_home_recent_file_time",
                        ResourceUtils.getInteger2(R.integer.default_recent_file_list_time));
                switch (event.getId()) {
                    case R.id.stretch_recent_files:
                        // If expanded, posting RecentEvent(333) collapses the list. If
                        // collapsed, the recent settings are reloaded with recent_number_count.
                        // The flag is flipped after either action.
                        if (PreferenceStore.getBooleanDefault(context, "phone_home_recent_file_switch")) {
                            EventBus.getInstance().postToPrimary(new RecentEvent(333));
                            PreferenceStore.putBoolean(context, "phone_home_recent_file_switch", false);
                        } else {
                            if (recentController.getSelectedItem() instanceof HomeListLoader) {
                                recentController.updateRecentSettings(time, true, ResourceUtils.getInteger2(R.integer.recent_number_count));
                            }
                            PreferenceStore.putBoolean(context, "phone_home_recent_file_switch", true);
                        }
                        break;
                    case R.id.remove_all_details:
                        // Clearing asks first; only the dialog's confirm callback calls
                        // removeAllRecent.
                        ConfirmDialog removeRecent = new ConfirmDialog(context, context.getString(R.string.remove_recent_confirm), new ActionCallback() {
                            @Override
                            public void onConfirm() {
                                removeAllRecent();
                            }
                        }, null);
                        removeRecent.setPositiveText(R.string.remove);
                        removeRecent.show();
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The height includes padding, so y is the button's top on screen plus that height. For
        // example, a button at y 300, measured 40 with 8 and 8 padding, gives y 356; x is the
        // button's left edge.
        int vheight = v != null ? v.getMeasuredHeight() +
                v.getPaddingTop() + v.getPaddingBottom() : 0;
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0] + 0;
        int y = location[1] + vheight;
        PopupMenuHelper.showPopupMenu(context, v, x, y, this, this);
        menuY = y;
    }

    @Override
    public void onItemClick2(View v, MenuEntry it) {
        // Disabled entries are ignored; entries that are not a BaseMenuItem pass an empty title.
        if (it.isEnabled()) {
            String title = (it instanceof BaseMenuItem) ? ((BaseMenuItem) it).
                    getTitle() : "";
            onItemSelected2(new ClickEvent(it.getId(), title));
        }
    }

    /**
     * Stores the current time as the new cutoff and keeps the expand flag unchanged, then posts
     * RecentEvent(444).
     */
    public void removeAllRecent() {
        Date date = new Date();
        long time = date.getTime();
        PreferenceStore.putLong(context, "phone_home_recent_file_time", time);
        // In the shown flow this is reached from the confirm dialog in onItemSelected2, which has
        // already set recentController.
        recentController.updateRecentSettings(time, PreferenceStore.getBooleanDefault(context, "phone_home_recent_file_switch"),
                ResourceUtils.getInteger2(R.integer.recent_number_count));
        EventBus.getInstance().postToPrimary(new RecentEvent(444));

    }

    public static class ProxyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.home_recent_switch_label)
        public TextView mHomeRecentSwitchLabel;
        @BindView(R.id.home_recent_switch_button)
        public FrameLayout mHomeRecentSwitchButton;
        @BindView(R.id.home_recent_native_ad)
        public FrameLayout mNativeAdLayout;


        public ProxyViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
