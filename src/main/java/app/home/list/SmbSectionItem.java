/*
 * Section entry for the SMB list: the type passed in picks a title string, which also becomes the
 * uri, and expanded holds whether the section is open.
 */
package app.home.list;

import app.desktop2.PlaceholderNode;
import app.util.ResourceUtils;

import com.melsavio.filemanager.R;

public class SmbSectionItem extends PlaceholderNode {
    public int type;
    /**
     * Starts false; only setExpanded changes it.
     */
    public boolean expanded;
    public String title;
    public SmbSectionItem(int type) {
        this.type = type;
        // Types 1 to 3 pick a title. Any other type leaves title and uri null.
        switch (type) {
            case 1:
                title = ResourceUtils.getString3(R.string.smb_recent_handle_dir);
                break;
            case 2:
                title = ResourceUtils.getString3(R.string.smb_dir_list);
                break;
            case 3:
                title = ResourceUtils.getString3(R.string.founded_net_dir);
                break;
        }
        uri = title;
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
