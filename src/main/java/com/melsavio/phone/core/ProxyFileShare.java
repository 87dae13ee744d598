/*
 * A home-list entry for sending or receiving files, chosen by direction. open logs a usage
 * category and starts FileShareActivity with direction as the LAUNCH_TYPE extra. bindViewHolder
 * fills the ProxyViewHolder's icon and label to match. Only directions 1 and 0 get a category and
 * a bound icon and label; any other value still starts the activity but leaves the holder
 * unchanged.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.FileShareActivity;

import app.ui.callbacks.SelectionState;
import app.desktop2.PlaceholderNode;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import app.util.UsageStats;

public class ProxyFileShare extends PlaceholderNode {

    // 1: send, 0: receive
    public int direction;

    public ProxyFileShare(int direction) {
        super();
        this.direction = direction;
        this.checkable = false;
    }

    @Override
    public void open(Activity activity, SelectionState selectionState) throws Exception {
        if (direction == 1) {
            UsageStats.phoneHomeCategory("PhoneFileSend");
        } else if (direction == 0) {
            UsageStats.phoneHomeCategory("PhoneClickFileReceive");
        }
        Intent intent = new Intent(activity, FileShareActivity.class);
        // FileShareActivity receives 1 for send or 0 for receive under the LAUNCH_TYPE key.
        intent.putExtra("LAUNCH_TYPE", direction);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.getInteger2(R.integer.file_share_item_numbers);
    }


    @Override
    public int getChildCount() {
        // Same value as the viewType case that makes ProxyFileShare.ProxyViewHolder in
        // ProxyViewHolderFactory.createViewHolder.
        return 2;
    }


    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // The cast assumes the holder was made from the file share layout; a holder of any other
        // type throws ClassCastException here.
        ProxyViewHolder viewHolder = (ProxyViewHolder) holder;
        if (direction == 1) {
            // The send icon is looked up by name after MimeTypeHelper.withSizeSuffix adds its
            // suffix, while the receive icon is a fixed drawable.
            viewHolder.mPhoneHomeFileShareIcon.setImageResource(ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_send")));
            viewHolder.mPhoneHomeFileShareLabel.setText(ResourceUtils.getString3(R.string.share_file_send));
        } else if (direction == 0) {
            viewHolder.mPhoneHomeFileShareIcon.setImageResource(R.drawable.icon_inbox);
            viewHolder.mPhoneHomeFileShareLabel.setText(ResourceUtils.getString3(R.string.share_file_receive));
        }
    }

    public static class ProxyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.phone_home_file_share_icon)
        public ImageView mPhoneHomeFileShareIcon;
        @BindView(R.id.phone_home_file_share_label)
        public TextView mPhoneHomeFileShareLabel;

        public ProxyViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
