/*
 * A home-list node that only fills space with a decorative row: it cannot be checked, binds
 * nothing into its holder and does nothing when opened.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;

import app.ui.callbacks.SelectionState;
import app.desktop2.PlaceholderNode;
import app.util.ResourceUtils;

public class ProxyDecoraView extends PlaceholderNode {

    public ProxyDecoraView() {
        super();
        this.checkable = false;
    }

    @Override
    public int getChildCount() {
        // Same value as the viewType case in ProxyViewHolderFactory.createViewHolder that inflates
        // the decora layout into a DecoraViewHolder.
        return 3;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {

    }

    @Override
    public void open(Activity activity, SelectionState selectionState) throws Exception {

    }

    @Override
    public int getItemCount() {
        return ResourceUtils.getInteger2(R.integer.decora_view_item_numbers);
    }


    public static class DecoraViewHolder extends RecyclerView.ViewHolder {
        public DecoraViewHolder(View v) {
            super(v);
        }
    }
}
