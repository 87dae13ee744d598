/*
 * Renders a two-line list row from a FileNode. The first line holds the name and icon. The second
 * holds size and modification time, or, for an SMB server, the server name. Views come from the
 * ViewBinder. onItemSelected applies text colors, hides the image stroke, lets bindFileIcon fill
 * the icon, chooses which detail lines are visible, and finally hands the selection flags to
 * setRadioState.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;

import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.util.FileUtils;

import java.util.Date;

import ui.holder.BaseFileHolder;

public class ContentDoubleListHolder extends BaseFileHolder {

    @BindView(R.id.icon_img)
    public ImageView iconImg;
    @BindView(R.id.is_select_rb)
    public RadioButton isSelectRb;
    @BindView(R.id.img_container)
    public FrameLayout imgContainer;
    @BindView(R.id.name_text)
    public TextView nameText;
    @BindView(R.id.size_text)
    public TextView sizeText;
    @BindView(R.id.time_text)
    public TextView timeText;
    @BindView(R.id.image_stroke)
    public FrameLayout mImageStroke;

    protected ContentDoubleListHolder() {
        super(null);
    }

    @Override
    public void onItemSelected(Context context, FileNode fileNode, boolean selected, boolean isChoiceItem) {
        // Empty items return before any view is touched, so the row keeps whatever an earlier call
        // left in it, including text and visibility.
        if (fileNode instanceof EmptyItem) {
            return;
        }
        nameText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        sizeText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_text_selector));
        timeText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_text_selector));
        nameText.setText(fileNode.getName2());
        mImageStroke.setVisibility(View.INVISIBLE);
        iconImg.setTag(fileNode.getUri());
        bindFileIcon(fileNode, context, iconImg, nameText, true);
        SmbNode sn;
        // For an SMB server node, the time line carries the server name and the size line is
        // hidden. The cast inside the condition runs only after the instanceof check succeeds.
        if (fileNode instanceof SmbNode
                && (sn = (SmbNode) fileNode).isServer()) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(sn.getServerName());
            sizeText.setVisibility(View.GONE);
        } else {
            sizeText.setVisibility(View.VISIBLE);
            if (fileNode.getDirectory()) {
                sizeText.setText(R.string.folder);
            } else {
                sizeText.setText(FileUtils.formatFileSize(fileNode.getSize()));
            }

            // A last-modified value of 0 hides the time line instead of formatting time zero. Both
            // detail branches set visibility explicitly, so the result never depends on what a
            // previous call on the same holder set.
            if (fileNode.getLastModified() != 0) {
                timeText.setText(FileUtils.formatDateTime(new Date(fileNode.getLastModified())));
                timeText.setVisibility(View.VISIBLE);
            } else {
                timeText.setVisibility(View.GONE);
            }
        }

        setRadioState(isSelectRb, isChoiceItem, selected);
    }
}
