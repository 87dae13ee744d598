/*
 * A non-deletable placeholder entry for the empty state of the home list. Binding only casts the
 * holder, open does nothing, and the item count comes from the empty_item_numbers resource, while
 * getChildCount always returns 7. The holder binds the empty view through ButterKnife when
 * constructed.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.callbacks.SelectionState;
import app.desktop2.PlaceholderNode;
import app.util.ResourceUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;

public class ProxyEmptyView extends PlaceholderNode {
    public int viewType;

    public ProxyEmptyView(int viewType) {
        this.viewType = viewType;
        deletable = false;
    }

    @Override
    public int getChildCount() {
        return 7;
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder) {
        // The cast throws ClassCastException if any other holder type is passed in. Apart from
        // that, binding changes nothing.
        ProxyViewHolder proxyViewHolder = (ProxyViewHolder) holder;
    }

    @Override
    public int getItemCount() {
        // This value is read from resources on every call rather than stored.
        return ResourceUtils.getInteger2(R.integer.empty_item_numbers);
    }

    @Override
    public void open(Activity activity, SelectionState selection) throws Exception {
    }

    public static class ProxyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.phone_home_layout_empty_view)
        public View mPhoneHomeLayoutEmptyView;

        public ProxyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}
