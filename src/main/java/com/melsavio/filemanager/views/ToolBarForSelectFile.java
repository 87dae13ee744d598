/*
 * Builds on ToolBarView, hides five buttons at construction and mirrors a second toolbar, the
 * brother, for its node listener and search text.
 */
package com.melsavio.filemanager.views;

import android.content.Context;

import com.melsavio.filemanager.R;

import app.ui.callbacks.ItemCounter;

/**
 * The toolbar shown while picking files: the classic toolbar without share, settings, more, ad and
 * mode buttons. Its brother, the picker's own ToolBarView, keeps it in step.
 */
public class ToolBarForSelectFile extends ToolBarView {
    public ToolBarView brother;

    public ToolBarForSelectFile(Context context, ItemCounter nodeInfo, ToolBarListener listener) {
        super(context, nodeInfo);
        setToolBarListener(listener);
        int[] hidden = {R.id.share, R.id.setting, R.id.more, R.id.ad_entry, R.id.classical_home_mode_switch};
        for (int id : hidden) {
            // Each id must exist in ToolBarView's layout; otherwise findViewById returns null and
            // construction fails.
            findViewById(id).setVisibility(GONE);
        }
    }

    public void setBrother(ToolBarView brother) {
        this.brother = brother;
        // Must run before onSearchApplied, which reads the brother's search fields.
        setNodeListener(brother.nodeListener);
    }

    public void setViewTypeEnable(boolean enable) {
        if (enable) {
            enableViewTypeButton();
        } else {
            disableViewTypeButton();
        }
    }

    public void onSearchApplied() {
        // Copies both of the brother's search fields into this toolbar's own.
        searchText.setText(brother.searchText.getText());
        searchTextSecond.setText(brother.searchTextSecond.getText());
    }

    public void setViewShowType(ViewType viewType) {
        setViewType(viewType, null);
    }
}
