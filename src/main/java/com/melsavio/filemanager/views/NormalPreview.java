/*
 * Fills a preview panel with a file node's icon, name, modification date and size. A plain file
 * shows its stored size at once. For a directory, a FileSizeCounter is started with this view as
 * its SizeListener. Its progress and finish callbacks post text updates to the UI thread until
 * cancel is called.
 */
package com.melsavio.filemanager.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.classic.SelectionController;
import app.desktop2.FileNode;
import app.task.progress.FileSizeCounter;
import app.util.FileUtils;

public class NormalPreview extends LinearLayout implements FileSizeCounter.SizeListener {
	public Context context;
	public TextView sizeView;
	public boolean cancelled;

	public NormalPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setId(R.id.normal_preview);
	}

	@Override
	public void onFinished(final long size) {
		// The text is set through runOnUiThread so the update runs on the UI thread whichever
		// thread calls back. The context must be an Activity for this cast.
		if (!cancelled && sizeView != null) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					StringBuffer sb = new StringBuffer();
					sb.append(FileUtils.formatFileSize(size));
					sizeView.setText(sb);
				}

			});
		}
	}

	@Override
	public void onProgress(final long progress) {
		if (!cancelled && sizeView != null) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					StringBuffer sb = new StringBuffer();
					sb.append(FileUtils.formatFileSize(progress)).append(" (").append(context.getString(R.string.in_cal)).append(")");
					sizeView.setText(sb);
				}

			});
		}
	}

	/**
	 * Expects the panel's layout to already contain the icon, name, date and size views, since the
	 * lookups are used without null checks.
	 */
	public void setData(final FileNode item) {
		ImageView iconView = (ImageView) findViewById(R.id.icon);
		iconView.setImageResource(item.getIconResId());

		TextView nameView = (TextView) findViewById(R.id.name);
		nameView.setText(item.getName2());

		TextView timeView = (TextView) findViewById(R.id.date);
		Resources r = context.getResources();
		timeView.setText(r.getString(R.string.modify_time, FileUtils.formatClassicalDate(item.getLastModified())));

		if (item.getDirectory()) {
			FileSizeCounter task = new FileSizeCounter(item, this);
			task.start();
			sizeView = (TextView) findViewById(R.id.size);
		} else {
			TextView typeView = (TextView) findViewById(R.id.size);
			typeView.setText(FileUtils.formatFileSize(item.getSize()));
		}

	}

	public void cancel() {
		this.cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		// Tells the counter to stop after cancel() or while SelectionController.sortingEnabled is
		// set.
		return this.cancelled || SelectionController.sortingEnabled;
	}
}
