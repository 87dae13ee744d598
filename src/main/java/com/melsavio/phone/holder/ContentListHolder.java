/*
 * Binds one file entry into a detailed list row with name, date, size and type columns, sizing
 * those columns from layout params held by the owning FragmentPhoneContent. setFragment must run
 * before onItemSelected, because the name truncation reads fragment fields without a null check.
 * onItemSelected resets text colours, skips EmptyItem placeholders, truncates the name to the
 * width left for text, fills icon and metadata, then picks one of three column layouts from the
 * fragment's state. It ends by updating the selection radio through the inherited setRadioState.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;
import com.melsavio.phone.fragment.FragmentPhoneContent;

import androidx.core.content.ContextCompat;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.util.FileUtils;
import ui.holder.BaseFileHolder;

import java.util.Date;

public class ContentListHolder extends BaseFileHolder {
    @BindView(R.id.icon)
    public ImageView icon;
    @BindView(R.id.is_select_rb)
    public RadioButton isSelectRb;
    @BindView(R.id.file_name)
    public PTextViewCantDrag fileName;
    @BindView(R.id.file_name_edit)
    public PEditTextName fileNameEdit;
    @BindView(R.id.file_name_container)
    public LinearLayout fileNameContainer;
    @BindView(R.id.file_date)
    public TextView fileDate;
    @BindView(R.id.file_size)
    public TextView fileSize;
    @BindView(R.id.file_type)
    public TextView fileType;
    @BindView(R.id.file_item_layout)
    public LinearLayout fileItemLayout;
    @BindView(R.id.file_item_root)
    public LinearLayout fileItemRoot;
    /**
     * Read on every bind for the name width and for each set of column layout params.
     */
    public FragmentPhoneContent fragment;

    public ContentListHolder(View view) {
        super(view);
    }

    public void setFragment(FragmentPhoneContent phoneContent) {
        this.fragment = phoneContent;
    }

    @Override
    public void onItemSelected(Context context, FileNode fileItem, boolean isCopy, boolean isContainsSelectItem) {
        // Colours are reset before the EmptyItem check, so even a placeholder row drops colours
        // set for an earlier item bound to this holder.
        fileName.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        fileDate.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        fileSize.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        fileType.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        // Placeholder rows stop here and keep whatever name, icon and layout the holder last
        // showed.
        if (fileItem instanceof EmptyItem) {
            return;
        }
        fileItem.getIconResId();
        fileItemLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        // 图标及左右内边距所占的宽度
        int padding = context.getResources().getDimensionPixelSize(R.dimen.content_list_item_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_name_padding_left_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_other_text_padding_rl);
        // The name is cut in the middle to fit the column width minus the icon and padding total
        // above; for example a 400px column with 48 + 8 + 16 = 72px of padding leaves 328px for
        // text. useSmallestName decides whether the width comes from smallestNameParams or from
        // getNameWidth().
        String remainText = fragment.useSmallestName ? (String) TextUtils.ellipsize(fileItem.getName2(),
                fileName.getPaint(), fragment.smallestNameParams.width - padding, TextUtils.TruncateAt.MIDDLE)
                : (String) TextUtils.ellipsize(fileItem.getName2(),
                fileName.getPaint(), fragment.getNameWidth() - padding, TextUtils.TruncateAt.MIDDLE);
        fileName.setText(remainText);
        icon.setTag(fileItem.getUri());
        bindFileIcon(fileItem, context, icon, fileName, false);
        fileName.setVisibility(View.VISIBLE);
        fileNameEdit.setVisibility(View.GONE);
        fileType.setText(fileItem.getSummary());
        int bottom = fileItemLayout.getPaddingBottom();
        int top = fileItemLayout.getPaddingTop();
        int right = fileItemLayout.getPaddingRight();
        int left = fileItemLayout.getPaddingLeft();
        fileItemLayout.setPadding(left, top, right, bottom);
        // Directories show no size; only files get a formatted byte count.
        if (fileItem.getDirectory()) {
            fileSize.setText("");
        } else {
            fileSize.setText(FileUtils.formatFileSize(fileItem.getSize()));
        }
        // A last-modified time of 0 is treated as unknown and leaves the date blank rather than
        // formatting the epoch.
        if (fileItem.getLastModified() == 0) {
            fileDate.setText("");
        } else {
            fileDate.setText(FileUtils.formatDateTime(new Date(fileItem.getLastModified())));
        }
        // Layout choice in order: dynamic params win whenever their name width is positive;
        // otherwise a narrow layout picks the smallest-name set or the fixed and weighted set; a
        // wide layout falls back to the original params.
        if (fragment != null && fragment.dynamicNameParams.width > 0) {
            fileNameContainer.setLayoutParams(fragment.dynamicNameParams);
            fileDate.setLayoutParams(fragment.dynamicDateParams);
            fileSize.setLayoutParams(fragment.dynamicSizeParams);
            fileType.setLayoutParams(fragment.dynamicTypeParams);
        } else if (fragment != null && !fragment.isWideLayout()) {
            if (fragment.useSmallestName) {
                fileNameContainer.setLayoutParams(fragment.smallestNameParams);
                // In this layout the full, untruncated name replaces the ellipsized text set
                // above.
                fileName.setText(fileItem.getName2());
                // findViewById on a view whose own id matches returns that view, so these three
                // calls set params on fileDate, fileSize and fileType themselves.
                fileDate.findViewById(R.id.file_date).setLayoutParams(fragment.originalDateParams);
                fileSize.findViewById(R.id.file_size).setLayoutParams(fragment.originalSizeParams);
                fileType.findViewById(R.id.file_type).setLayoutParams(fragment.originalTypeParams);
            } else {
                fileNameContainer.setLayoutParams(fragment.fixedNameParams);
                fileDate.setLayoutParams(fragment.weightTwoParams);
                fileSize.setLayoutParams(fragment.weightOneParams);
                fileType.setLayoutParams(fragment.weightOneParams);
            }
        } else {
            fileNameContainer.setLayoutParams(fragment.originalNameParams);
            fileDate.setLayoutParams(fragment.originalDateParams);
            fileSize.setLayoutParams(fragment.originalSizeParams);
            fileType.setLayoutParams(fragment.originalTypeParams);
        }
        // Reached on every non-empty bind, whichever layout branch ran, so the radio always
        // reflects the current selection and copy flags.
        setRadioState(isSelectRb, isContainsSelectItem, isCopy);
    }

}
