/*
 * Shared state and default behaviour for menu entries: public fields hold title, id, group, view
 * and flags, and getView inflates layoutResId once, reuses that view on later calls, and resets it
 * to full width and wrapped height each time. The -1 values mark id, icon, layout and group as
 * unset.
 */
package app.menu.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseMenuItem implements MenuEntry {

    public String title;

    public View view;

    public int iconResId = -1;

    public int itemType = 0;

    public int layoutResId = -1;

    public int itemId = -1;

    public boolean enabled = true;

    public boolean clickable = true;

    /**
     * Milliseconds MenuPopup waits after a click before dismissing; 0 still posts the dismissal to
     * run after the click handler returns.
     */
    public int delay = 0;

    public int groupId = -1;

    @Override
    public View getView(Context context) {

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(layoutResId, null);
        }

        final ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParam);
        return view;
    }

    @Override
    public boolean isEnabled() {

        return enabled;
    }

    public int getDelay() {
        return delay;
    }

    public String getTitle() {

        return title;
    }

    /**
     * Returns this so calls can be chained; MenuPopup.addItem reads the flag to decide whether the
     * view gets a click listener.
     */
    public MenuEntry setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public MenuEntry setId(int itemId) {
        this.itemId = itemId;
        return this;
    }

    @Override
    public int getGroupId() {

        return groupId;
    }

    @Override
    public int getId() {

        return itemId;
    }

    @Override
    public String toString() {

        return title;
    }
}
