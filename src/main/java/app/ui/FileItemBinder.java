/*
 * Sets the name and icon in order. The resource icon goes in first, then an app icon from
 * AppIconCache (or an async load when it is not cached), or a media thumbnail from ThumbnailCache.
 * Later steps overwrite earlier ones on the same view.
 */
package app.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.browse.AppIconCache;
import app.desktop2.FileNode;
import app.desktop2.ShortcutFile;
import app.storage.StorageConfig;
import app.thumb.ThumbnailCache;
import app.util.MimeTypeHelper;

/**
 * Fills a row's icon and name from a node, for holders that are not file list holders.
 */
public class FileItemBinder {

    /**
     * The name view gets the node's name (an app's label once it is loaded). The icon is the
     * node's resource icon, an app's own icon, or, with loadMediaPic, a media file's thumbnail.
     * The last flag asks for the label of app entries as BaseFileHolder gives it.
     */
    public static void bind(Context context, FileNode node, ImageView iconView, TextView nameView,
                            boolean loadMediaPic, boolean appLabel) {
        nameView.setText(node.getName2());
        // A resource id of 0 or less leaves the view's current image in place.
        if (node.getIconResId() > 0) {
            iconView.setImageResource(node.getIconResId());
        }
        if (node.getIconType() == MimeTypeHelper.MimeCategory.APP) {
            // A shortcut names its package; any other app node is keyed by its uri.
            String packageName = node instanceof ShortcutFile ? node.getName2() : node.getUri();
            if (AppIconCache.entries.containsKey(packageName)) {
                iconView.setImageDrawable(AppIconCache.entries.get(packageName).icon);
                if (appLabel) {
                    nameView.setText(AppIconCache.entries.get(packageName).label);
                }
            } else {
                // On a cache miss, the icon fills in later, and so does the label when appLabel is
                // set. Passing null keeps the node's name.
                AppIconCache.loadInfoAsync(context, packageName, iconView, appLabel ? nameView : null);
            }
        } else if (loadMediaPic && StorageConfig.mediaTypes.contains(node.getIconType())) {
            // Stores the media category name under a separate tag key, apart from the plain tag
            // used for the path.
            iconView.setTag(R.id.view_tag_key, node.getIconType().name());
            // The thumbnail is shown only on a view still tagged with its path.
            iconView.setTag(node.getUri());
            ThumbnailCache.getInstance().loadResourceThumbnail(context, node.getUri(), iconView, node.getIconResId());
        }
    }
}
