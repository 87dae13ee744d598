/*
 * Fills a grid cell in the album/video content view from a FileNode. Album nodes show their cover
 * thumbnail and their name. Category index items at depth 1 show either one thumbnail or a
 * combined four-image album icon with the other-images label. At depth 3 they show the
 * size-suffixed video drawable and the video label. The view fields are filled by the matching
 * ViewBinder before onItemSelected runs, and each call ends by resetting scale type and background
 * and passing the selection flags to setRadioState.
 */
package com.melsavio.phoenix_one.adapter.holder;

import androidx.core.content.ContextCompat;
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

import app.desktop2.AlbumNode;
import app.desktop2.CategoryIndexItem;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.thumb.ThumbnailCache;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;

import ui.holder.BaseFileHolder;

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

    /**
     * Holds the context from the most recent onItemSelected call; it is null until the first call.
     */
    public Context context;

    public ContentAlbumVideoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemSelected(Context context, FileNode fileNode, boolean selected, boolean isChoiceItem) {
        this.context = context;
        nameText.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        // Empty placeholder cells get the text color and nothing else: they skip the icon, scale
        // type, background and radio updates.
        if (fileNode instanceof EmptyItem) {
            return;
        } else if (fileNode instanceof AlbumNode) {
            AlbumNode albumNode = ((AlbumNode) fileNode);
            iconImg.setTag(albumNode.coverPath);
            ThumbnailCache.getInstance().loadResourceThumbnail(context, albumNode.coverPath,
                    iconImg, R.drawable.pic_image_large);
            nameText.setText(fileNode.getName2());
        } else if (fileNode instanceof CategoryIndexItem) {
            if (fileNode.getDepth() == 1) {
                CategoryIndexItem categoryIndexItem = (CategoryIndexItem) fileNode;
                // With 1 to 3 cached names, only the first is loaded as a single thumbnail; for
                // example, a list of 2 names shows name 0. A null or empty list matches neither
                // branch, so the image view keeps whatever drawable it already had.
                if (categoryIndexItem.cachedNames != null && !categoryIndexItem.cachedNames.isEmpty() && categoryIndexItem.cachedNames.size() < 4) {
                    ThumbnailCache.getInstance().loadResourceThumbnail(context, categoryIndexItem.cachedNames.get(0),
                            iconImg, R.drawable.pic_image_large);
                } else if (categoryIndexItem.cachedNames != null && categoryIndexItem.cachedNames.size() >= 4) {
                    // With 4 or more names, the first four are concatenated into one key, which is
                    // used both as the view tag and as the album-icon key. With 6 names, entries 4
                    // and 5 play no part.
                    String tag = categoryIndexItem.cachedNames.get(0) + categoryIndexItem.cachedNames.get(1)
                            + categoryIndexItem.cachedNames.get(2) + categoryIndexItem.cachedNames.get(3);
                    iconImg.setTag(tag);
                    ThumbnailCache.getInstance().loadAlbumIcon(context, iconImg, categoryIndexItem.cachedNames, tag);
                }
                nameText.setText(context.getString(R.string.otherimage));
            } else if (fileNode.getDepth() == 3) {
                // The drawable name from MimeTypeHelper.withSizeSuffix is resolved to a resource
                // id at run time. A category depth other than 1 or 3 sets neither icon nor name,
                // but still gets the shared scale, background and radio updates below.
                iconImg.setImageDrawable(ContextCompat.getDrawable(context, ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("pic_video"))));
                nameText.setText(context.getString(R.string.category_video));
            }
        }
        iconImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconImgRoot.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        setRadioState(isSelectRb, isChoiceItem, selected);
    }

}
