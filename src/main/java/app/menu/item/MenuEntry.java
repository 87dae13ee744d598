package app.menu.item;

import android.content.Context;
import android.view.View;

/**
 * A row in a MenuPopup. Entries that report disabled get no click handler.
 */
public interface MenuEntry {

    /**
     * Get associated view.
     */
    public View getView(Context context);

    /**
     * Is item enabled.
     */
    public boolean isEnabled();

    /**
     * Get group id.
     */
    public int getGroupId();

    /**
     * Get id.
     */
    public int getId();
}
