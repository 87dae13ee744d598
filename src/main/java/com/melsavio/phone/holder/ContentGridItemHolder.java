/*
 * Fills a grid cell. onItemSelected sets the title colour for every item. For non-empty items it
 * also sets the name, the uri tag, the icon and the selection radio. Installed apps supply their
 * own drawable, while other items go through bindFileIcon.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.R;

import home.item.InstalledAppItem;
import ui.holder.BaseFileHolder;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;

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
    public void onItemSelected(Context context, FileNode item, boolean isSupportMultiSelection, boolean isSelected) {
        // The colour is applied before the EmptyItem check, so empty placeholder cells get it too.
        nameText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        if ((!(item instanceof EmptyItem))) {
            nameText.setText(item.getName2());
            iconImg.setTag(item.getUri());

            // InstalledAppItem carries a ready drawable, so the file icon binding is skipped for
            // it.
            if (item instanceof InstalledAppItem) {
                iconImg.setImageDrawable(((InstalledAppItem) item).icon);
            } else {
                bindFileIcon(item, context, iconImg, nameText, true);
            }

            setRadioState(isSelectRb, isSelected, isSupportMultiSelection);
        }
    }
}
