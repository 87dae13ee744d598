/*
 * Renders a grid cell from a FileNode using views bound by the matching ViewBinder. Installed apps
 * show their own icon drawable, while other nodes get their icon through bindFileIcon; the name,
 * URI tag and radio state are set for every non-empty node.
 */
package com.melsavio.phoenix_one.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.R;

import app.desktop2.EmptyItem;
import app.desktop2.FileNode;

import home.item.InstalledAppItem;

import ui.holder.BaseFileHolder;

public class ContentGridItemHolder extends BaseFileHolder {
    @BindView(R.id.icon_img)
    public ImageView iconImg;
    @BindView(R.id.is_select_rb)
    public RadioButton isSelectRb;
    @BindView(R.id.icon_img_root)
    public LinearLayout iconImgRoot;
    @BindView(R.id.name_text)
    public TextView nameText;
    @BindView(R.id.container)
    public RelativeLayout container;


    public ContentGridItemHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void onItemSelected(Context context, FileNode fileNode, boolean selected, boolean isChoiceItem) {
        nameText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        // Text color and the selector background are applied before the EmptyItem check, so empty
        // cells still get them.
        iconImgRoot.setBackground(context.getResources().getDrawable(R.drawable.phoenix_one_content_white_selector));
        if (fileNode instanceof EmptyItem) {
            return;
        }
        nameText.setText(fileNode.getName2());
        iconImg.setTag(fileNode.getUri());
        // Installed apps supply a ready drawable and skip bindFileIcon entirely.
        if (fileNode instanceof InstalledAppItem) {
            iconImg.setImageDrawable(((InstalledAppItem) fileNode).icon);
        } else {
            bindFileIcon(fileNode, context, iconImg, nameText, true);
        }
        setRadioState(isSelectRb, isChoiceItem, selected);
    }

}
