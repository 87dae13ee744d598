/*
 * Renders a details row with name, date, size and type columns from a FileNode. Column widths and
 * layout params come from a FragmentPhoenixOneContent, so setFragment must be called before
 * onItemSelected. After filling the texts and icon, the method picks one of three column layouts:
 * widths the user dragged, a layout for when the name column is hidden, or the default params. It
 * then passes the selection flags to setRadioState.
 */
package com.melsavio.phoenix_one.adapter.holder;

import androidx.core.content.ContextCompat;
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
import com.melsavio.phoenix_one.fragment.FragmentPhoenixOneContent;

import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.util.FileUtils;

import java.util.Date;

import ui.holder.BaseFileHolder;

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

    public ContentListHolder(View itemView) {
        super(itemView);
    }

    public void setFragment(FragmentPhoenixOneContent fragment) {
        this.fragment = fragment;
    }

    /**
     * Supplies every column width and layout param used below. It is set through setFragment and
     * is read without a null check while the name is ellipsized.
     */
    public FragmentPhoenixOneContent fragment;

    @Override
    public void onItemSelected(Context context, FileNode fileNode, boolean selected, boolean isChoiceItem) {
        fileName.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        fileDate.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        fileSize.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        fileType.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        // Empty items receive the text colors only; no text, icon or column layout is applied.
        if (fileNode instanceof EmptyItem) {
            return;
        }

        fileNode.getIconResId();
        fileItemLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        String name;
        // size is the horizontal space taken by the icon, the icon-to-name padding and the text
        // padding. The name is ellipsized in the middle to fit the name column minus that space.
        // For example, a 300 px column with 40 + 8 + 12 px of extras leaves 240 px, so a long name
        // keeps its start and its end.
        int size = context.getResources().getDimensionPixelSize(R.dimen.content_list_item_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_name_padding_left_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_other_text_padding_rl);
        if (fragment.useSmallestWidth) {
            name = (String) TextUtils.ellipsize(fileNode.getName2(), fileName.getPaint(), fragment.smallestNameParams.width - size, TextUtils.TruncateAt.MIDDLE);
        } else {
            name = (String) TextUtils.ellipsize(fileNode.getName2(), fileName.getPaint(), fragment.getNameWidth() - size, TextUtils.TruncateAt.MIDDLE);
        }
        fileName.setText(name);
        icon.setTag(fileNode.getUri());
        bindFileIcon(fileNode, context, icon, fileName, false);
        // The label is made visible and the edit field hidden on every call, so the plain name,
        // not the edit box, shows after each bind.
        fileName.setVisibility(View.VISIBLE);
        fileNameEdit.setVisibility(View.GONE);
        fileType.setText(fileNode.getSummary());


        {
            int padding = fileItemLayout.getPaddingBottom();
            int topPadding = fileItemLayout.getPaddingTop();
            int rightPadding = fileItemLayout.getPaddingRight();
            int leftPadding = fileItemLayout.getPaddingLeft();
            fileItemLayout.setPadding(leftPadding, topPadding, rightPadding, padding);
        }

        // Folders show an empty size, and a last-modified value of 0 leaves the date empty instead
        // of formatting time zero.
        if (fileNode.getDirectory()) {
            fileSize.setText("");
        } else {
            fileSize.setText(FileUtils.formatFileSize(fileNode.getSize()));
        }

        if (fileNode.getLastModified() == 0) {
            fileDate.setText("");
        } else {
            fileDate.setText(FileUtils.formatDateTime(new Date(fileNode.getLastModified())));
        }
        //如果拖动过列宽
        if (fragment != null && fragment.dragNameParams.width > 0) {
            fileNameContainer.setLayoutParams(fragment.dragNameParams);
            fileDate.setLayoutParams(fragment.dragDateParams);
            fileSize.setLayoutParams(fragment.dragSizeParams);
            fileType.setLayoutParams(fragment.dragTypeParams);
        } else if (fragment != null && !fragment.isNameColumnVisible()/*名字列未显示*/) {
            if (fragment.useSmallestWidth) {
                fileNameContainer.setLayoutParams(fragment.smallestNameParams);
                // In the smallest-width layout, the full name replaces the ellipsized text set
                // earlier.
                fileName.setText(fileNode.getName2());
                fileDate.findViewById(R.id.file_date).setLayoutParams(fragment.dateParams);
                fileSize.findViewById(R.id.file_size).setLayoutParams(fragment.sizeParams);
                fileType.findViewById(R.id.file_type).setLayoutParams(fragment.typeParams);
            } else {
                // Without smallest width, the name container gets fixedNameParams, the date gets
                // weightTwoParams, and size and type share the same weightOneParams object.
                fileNameContainer.setLayoutParams(fragment.fixedNameParams);
                fileDate.setLayoutParams(fragment.weightTwoParams);
                fileSize.setLayoutParams(fragment.weightOneParams);
                fileType.setLayoutParams(fragment.weightOneParams);
            }
        } else {
            fileNameContainer.setLayoutParams(fragment.nameParams);
            fileDate.setLayoutParams(fragment.dateParams);
            fileSize.setLayoutParams(fragment.sizeParams);
            fileType.setLayoutParams(fragment.typeParams);
        }
        setRadioState(isSelectRb, isChoiceItem, selected);
    }
}
