/*
 * Fills a two-line file list row. For any item other than EmptyItem, onItemSelected sets colours,
 * name, icon and selection state, and chooses what the secondary texts show. SMB servers show
 * their server name in the time slot. Other entries show a size or folder label and, when known, a
 * modification time.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;

import ui.holder.BaseFileHolder;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.util.FileUtils;

import java.util.Date;

public class ContentDoubleListHolder extends BaseFileHolder {

    @BindView(R.id.icon_img)
    public ImageView iconImg;
    @BindView(R.id.is_select_rb)
    public RadioButton isSelectRb;
    @BindView(R.id.name_text)
    public TextView nameText;
    @BindView(R.id.size_text)
    public TextView sizeText;
    @BindView(R.id.time_text)
    public TextView timeText;
    @BindView(R.id.image_stroke)
    public FrameLayout mImageStroke;
    @BindView(R.id.img_container)
    public FrameLayout imgContainer;

    public ContentDoubleListHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemSelected(Context context, FileNode item, boolean isSupportMultiSelection, boolean isSelected) {
        if (!(item instanceof EmptyItem)) {
            nameText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
            sizeText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_text_selector));
            timeText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_text_selector));
            nameText.setText(item.getName2());
            // INVISIBLE hides the stroke frame but keeps its space in the layout.
            mImageStroke.setVisibility(View.INVISIBLE);
            // The uri tag is set before bindFileIcon so the icon view carries the entry it was
            // bound for.
            iconImg.setTag(item.getUri());
            bindFileIcon(item, context, iconImg, nameText, true);
            // Servers show their name in place of size and date
            if (item instanceof SmbNode && ((SmbNode) item).isServer()) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(((SmbNode) item).getServerName());
                sizeText.setVisibility(View.GONE);
            } else {
                sizeText.setVisibility(View.VISIBLE);
                // Directories show the folder string, so their getSize value is not formatted
                // here.
                if (item.getDirectory()) {
                    sizeText.setText(R.string.folder);
                } else {
                    String size = FileUtils.formatFileSize(item.getSize());
                    sizeText.setText(size);
                }

                // A modification time of 0 hides the time text. Any other value, read as
                // milliseconds by Date, is formatted as a date and shown.
                if (item.getLastModified() != 0) {
                    timeText.setText(FileUtils.formatDateTime(new Date(item.getLastModified())));
                    timeText.setVisibility(View.VISIBLE);
                } else {
                    timeText.setVisibility(View.GONE);
                }
            }

            setRadioState(isSelectRb, isSelected, isSupportMultiSelection);
        }
    }
}
