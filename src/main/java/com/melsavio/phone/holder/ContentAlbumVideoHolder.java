/*
 * Fills an album or video cell. onItemSelected picks an icon source and title from the item's kind
 * and, for category entries, from its depth. It then applies common styling and the selection
 * radio. AlbumNode items use their cover path, depth-1 categories use their cached paths, and
 * depth-3 categories use a fixed video drawable and title. EmptyItem cells get only their text
 * colour.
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
import com.melsavio.filemanager.views.PEditTextName;

import androidx.core.content.ContextCompat;
import ui.holder.BaseFileHolder;
import app.desktop2.AlbumNode;
import app.desktop2.CategoryIndexItem;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.thumb.ThumbnailCache;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;

import java.util.List;

public class ContentAlbumVideoHolder extends BaseFileHolder {

    @BindView(R.id.icon_img)
    public ImageView iconImg;
    @BindView(R.id.is_select_rb)
    public RadioButton isSelectRb;
    @BindView(R.id.icon_img_root)
    public LinearLayout iconImgRoot;
    @BindView(R.id.name_text)
    public TextView nameText;
    @BindView(R.id.file_name_edit)
    public PEditTextName fileNameEdit;
    @BindView(R.id.container)
    public RelativeLayout container;

    public Context context;

    public ContentAlbumVideoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemSelected(Context context, FileNode item, boolean isSupportMultiSelection, boolean isSelected) {
        // The context is stored on each call, so the field holds the one from the most recent
        // bind.
        this.context = context;

        nameText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        if (!(item instanceof EmptyItem)) {
            if (item instanceof AlbumNode) {
                // The tag is set before the load so the view carries the cover path it was bound
                // for.
                iconImg.setTag(((AlbumNode) item).coverPath);
                ThumbnailCache.getInstance().loadResourceThumbnail(context, ((AlbumNode) item).coverPath, iconImg, R.drawable.pic_image_large);
                nameText.setText(item.getName2());
            } else if (item instanceof CategoryIndexItem) {
                if (item.getDepth() == 1) {
                    List<String> cachedNames = ((CategoryIndexItem) item).cachedNames;
                    // Icon choice by list size: null or empty gives the static picture. One to
                    // three paths (for example three) load only the first. Four or more build a
                    // combined icon.
                    if (cachedNames == null || cachedNames.isEmpty()) {
                        iconImg.setImageResource(R.drawable.pic_image_large);
                    } else if (cachedNames.size() < 4) {
                        ThumbnailCache.getInstance().loadResourceThumbnail(context, ((CategoryIndexItem) item).cachedNames.get(0), iconImg, R.drawable.pic_image_large);
                    } else {
                        // The first four paths together form the tag of the combined album icon
                        String uri = ((CategoryIndexItem) item).cachedNames.get(0) + ((CategoryIndexItem) item).cachedNames.get(1) + ((CategoryIndexItem) item).cachedNames.get(2) + ((CategoryIndexItem) item).cachedNames.get(3);
                        iconImg.setTag(uri);
                        ThumbnailCache.getInstance().loadAlbumIcon(context, iconImg, ((CategoryIndexItem) item).cachedNames, uri);
                    }
                    nameText.setText(context.getString(R.string.otherimage));

                } else if (item.getDepth() == 3) {
                    // The drawable id is looked up by name from what withSizeSuffix makes of
                    // pic_video, so a resource with that name must exist.
                    iconImg.setImageDrawable(ContextCompat.getDrawable(context, ResourceUtils.getDrawableIdByName(
                            MimeTypeHelper.withSizeSuffix("pic_video"))));
                    nameText.setText(context.getString(R.string.category_video));
                }
            }
            // Category depths other than 1 and 3 set neither icon nor title but still get this
            // common styling and radio state.
            iconImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iconImgRoot.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            setRadioState(isSelectRb, isSelected, isSupportMultiSelection);
        }
    }

}
