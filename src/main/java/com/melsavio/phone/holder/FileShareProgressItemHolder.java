/*
 * Shows one file-share transfer row: the constructor binds the five views through ButterKnife, and
 * bindProgress copies an item's message and progress into the bar and a percentage label.
 */
package com.melsavio.phone.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;

import app.model.FileItem;

public class FileShareProgressItemHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.progress_icon)
    public ImageView mProgressIcon;
    @BindView(R.id.progress_message)
    public TextView mProgressMessage;
    @BindView(R.id.progress_bar)
    public ProgressBar mProgressBar;
    @BindView(R.id.progress_frame_layout)
    public TextView mProgressPercentText;
    @BindView(R.id.progress_tips)
    public TextView mProgressTips;

    public FileShareProgressItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindProgress(FileItem item) {
        mProgressMessage.setText(item.message);
        mProgressBar.setProgress(item.getProgress());
        // The same progress value drives both bar and label, for example 42 shows "42%".
        mProgressPercentText.setText(item.getProgress() + "%");
    }
}
