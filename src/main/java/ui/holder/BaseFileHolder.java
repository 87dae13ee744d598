/*
 * A shared base for file-list RecyclerView holders. The constructor binds ButterKnife-annotated
 * subclass fields to the item view. setRadioState shows or hides the selection radio. bindFileIcon
 * first applies the node's resource icon, then for APP nodes uses a cached or asynchronously
 * loaded app icon, or for media types loads a thumbnail when asked. onItemBound, onItemAction and
 * onItemSelected are empty hooks that subclasses override.
 */
package ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.melsavio.filemanager.R;

import app.browse.AppIconCache;
import app.desktop2.FileNode;
import app.desktop2.ShortcutFile;
import app.filelist.SelectionModel;
import app.storage.StorageConfig;
import app.thumb.ThumbnailCache;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.SelectionState;
import app.util.MimeTypeHelper;

public abstract class BaseFileHolder extends RecyclerView.ViewHolder {
    public BaseFileHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * When folderSelectable is false the radio is hidden whatever hasSelect is. When it is true
     * the radio is visible and its checked state matches hasSelect. Example: hasSelect=true with
     * folderSelectable=false gives an unchecked, GONE radio.
     */
    public void setRadioState(RadioButton radioButton, boolean hasSelect , boolean folderSelectable){
        if (hasSelect){
            if (folderSelectable){
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setChecked(true);
            }else {
                radioButton.setChecked(false);
                radioButton.setVisibility(View.GONE);
            }
        }else{
            if (folderSelectable){
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setChecked(false);
            }else {
                radioButton.setVisibility(View.GONE);
            }
        }

    }

    public void bindFileIcon(FileNode node, Context ctx, ImageView iconView, TextView textView,
                                boolean isLoadMediaPic) {
        int types = node.getIconResId();
        // Only a positive resource id is applied, so an id of 0 leaves the view's previous image
        // until a branch below replaces it.
        if (types > 0) {
            iconView.setImageResource(types);
        }
        if (node.getIconType() == MimeTypeHelper.MimeCategory.APP) {
            String packageName = node.getUri();

            // For shortcut files the package name comes from getName2 instead of the uri.
            if (node instanceof ShortcutFile) {
                packageName = node.getName2();
            }
            // A cache hit sets the icon at once. The label is set only for visible nodes.
            if (AppIconCache.entries.containsKey(packageName)) {
                iconView.setImageDrawable(AppIconCache.entries.get(packageName).icon);
                if (node.getVisible()) {
                    textView.setText(AppIconCache.entries.get(packageName).label);
                }
            } else {
                if (node.getVisible()) {
                    textView.setTag(packageName);
                    AppIconCache.loadInfoAsync(ctx, packageName, iconView, textView);
                } else {
                    // Invisible nodes pass null for the text view, so only the icon is loaded.
                    AppIconCache.loadInfoAsync(ctx, packageName, iconView, null);
                }
            }
        } else if (isLoadMediaPic && StorageConfig.mediaTypes.contains(node.getIconType())) {
            String path = node.getUri();
            // The icon view is tagged with the media type's enum name under view_tag_key before
            // the thumbnail load starts.
            iconView.setTag(R.id.view_tag_key, node.getIconType().name());
            ThumbnailCache.getInstance().loadResourceThumbnail(ctx, path, iconView, node.getIconResId());
        }
    }

    public void onItemBound(Context ctx, FileNode node, int pos) {

    }

    public void onItemAction(Context ctx, FileNode node, ActionHandler actionHandler, SelectionState selectionState,
                             SelectionModel selectionModel, int pos) {

    }

    public void onItemSelected(Context ctx, FileNode node, boolean selected, boolean visible) {
    }
}
