/*
 * Binds one file entry into a compact row that shows only an icon and name, with no date, size or
 * type columns. onItemSelected resets the name colour, leaves EmptyItem rows untouched, then sets
 * name, icon, a transparent background and the selection radio through inherited helpers.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;

import androidx.core.content.ContextCompat;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import ui.holder.BaseFileHolder;

public class ContentSimpleListHolder extends BaseFileHolder {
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
    @BindView(R.id.file_item_layout)
    public LinearLayout fileItemLayout;
    @BindView(R.id.file_item_root)
    public LinearLayout fileItemRoot;

    public ContentSimpleListHolder(View view) {
        super(view);
    }

    @Override
    public void onItemSelected(Context context, FileNode fileItem, boolean isCopy, boolean isContainsSelectItem) {
        // Set before the EmptyItem check so a placeholder row also drops colours from an earlier
        // item.
        fileName.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        if (fileItem instanceof EmptyItem) {
            return;
        }
        fileName.setText(fileItem.getName2());
        // The URI is stored as the icon's tag before bindFileIcon runs, which passes the same icon
        // view.
        icon.setTag(fileItem.getUri());
        bindFileIcon(fileItem, context, icon, fileName, false);
        fileItemLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        setRadioState(isSelectRb, isContainsSelectItem, isCopy);
    }
}
