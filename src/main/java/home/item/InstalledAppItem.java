/*
 * Holds one installed application as a list entry. The package name and icon drawable are kept in
 * public fields, and the app label becomes the name. The node is marked as a directory, yet it is
 * not readable, writable, favoritable, removable, shareable or deletable. UninstallItem creates
 * one of these for each listed package.
 */
package home.item;

import android.graphics.drawable.Drawable;

import app.desktop2.PlaceholderNode;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;

public class InstalledAppItem extends PlaceholderNode {

    public String packageName;

    public Drawable icon;

    public InstalledAppItem(String packageName, String appName, Drawable icon) {
        this.exists = true;
        this.directory = true;
        this.readable = false;
        this.writable = false;
        this.trashable = false;

        this.name = appName;
        this.folderIconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix(
                "icon_mobile_cloud"));
        this.uri = "FileSystemObject";
        this.key = "FileSystemObject";
        this.favoritable = false;
        this.removable = false;
        this.shareable = false;
        this.deletable = false;

        this.packageName = packageName;
        this.icon = icon;
    }
}
