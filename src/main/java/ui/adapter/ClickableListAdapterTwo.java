/*
 * Grid adapter whose clicks all carry id 0 whatever the item; everything else is inherited from
 * ClickableListAdapter.
 */
package ui.adapter;

import android.content.Context;

import java.util.List;

import app.desktop2.FileNode;

/**
 * The home page's storage and folder grid; its clicks carry id 0.
 */
public class ClickableListAdapterTwo extends ClickableListAdapter {
    public ClickableListAdapterTwo(List<FileNode> items, Context context) {
        super(items, context);
    }

    @Override
    public int getClickId(FileNode item) {
        return 0;
    }
}
