/*
 * Grid adapter whose clicks carry id 4 for a ProxyRecentFileSwitch item and 2 for any other item;
 * holders and binding come from ClickableListAdapter.
 */
package ui.adapter;

import android.content.Context;

import com.melsavio.phone.core.ProxyRecentFileSwitch;

import java.util.List;

import app.desktop2.FileNode;

/**
 * The home page's tool grid (file share tiles and the recent-files header). A tile click carries
 * id 2; a click on the header carries 4, which scrolls the recent files into view.
 */
public class ClickableListAdapterThree extends ClickableListAdapter {
    public ClickableListAdapterThree(List<FileNode> items, Context context) {
        super(items, context);
    }

    @Override
    public int getClickId(FileNode item) {
        return item instanceof ProxyRecentFileSwitch ? 4 : 2;
    }
}
