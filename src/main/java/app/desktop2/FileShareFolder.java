/*
 * A fixed folder node, labelled with the file-share string, that cannot be written, shared,
 * removed or deleted. Its uri and key are the same constant string, and its two ProxyFileShare
 * children are built fresh on each listing.
 */
package app.desktop2;

import com.melsavio.filemanager.R;
import com.melsavio.phone.core.ProxyFileShare;

import app.util.MimeTypeHelper;
import app.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class FileShareFolder  extends PlaceholderNode {
    public FileShareFolder() {
        exists = true;
        directory = true;
        readable = true;
        writable = false;
        trashable = false;
        taggable = false;
        mountable = false;

        name = ResourceUtils.getString3(R.string.file_share);
        uri = "FileSystemObject";
        key = "FileSystemObject";
        virtual = false;
        enabled = false;
        iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("server"));
        expandable = false;
        removable = false;
        shareable = false;
        previewable = false;
        deletable = false;
    }

    @Override
    public List<FileNode> listChildren(boolean curFinished) throws Exception {
        List<FileNode> children = new ArrayList<>();

        // The argument is ignored, and the listing is always ProxyFileShare(1) followed by
        // ProxyFileShare(0).
        children.add(new ProxyFileShare(1));
        children.add(new ProxyFileShare(0));
        return children;
    }

}
