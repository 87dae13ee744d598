/*
 * Renders a one-line list row showing only an icon and a name for a FileNode, using views bound by
 * the matching ViewBinder. For non-empty nodes it sets the name and URI tag, lets bindFileIcon
 * fill the icon, clears the item background and passes the selection flags to setRadioState.
 */
package com.melsavio.phoenix_one.adapter.holder;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PEditTextName;
import com.melsavio.filemanager.views.PTextViewCantDrag;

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


    public ContentSimpleListHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void onItemSelected(Context context, FileNode fileNode, boolean selected, boolean isChoiceItem) {
        fileName.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        // Empty items get the text color only, and the rest of the row is left as an earlier call
        // set it.
        if (fileNode instanceof EmptyItem) {
            return;
        }
        fileName.setText(fileNode.getName2());
        icon.setTag(fileNode.getUri());
        bindFileIcon(fileNode, context, icon, fileName, false);
        // The background is reset to transparent on each bind, so no color from a previous node
        // remains on the row.
        fileItemLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        setRadioState(isSelectRb, isChoiceItem, selected);
    }

}
