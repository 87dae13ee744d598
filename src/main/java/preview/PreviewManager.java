/*
 * Picks a FilePreviewPage subclass from a file path's extension and answers questions about an
 * already built preview. Both createPreviewPage and isPreviewable match the extension
 * case-insensitively against the same seventeen extensions, so the two lists must be changed
 * together. isOverScrollable and setOverScrollHandler look inside the view from
 * FilePreviewPage.createView for the child tagged previewContent and act only when it is a
 * ZoomImageView.
 */
package preview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.gif.GifPreviewController;
import app.preview.DocFilePreviewController;
import app.preview.DocxFilePreviewController;
import app.preview.TextFilePreviewController;
import app.res.ids2.ImageResIds;
import app.thumb2.ThumbnailImageLoader;
import app.thumb2.ZoomImageView;

public class PreviewManager {
    /**
     * False for any content view other than ZoomImageView, or when no previewContent child is
     * found.
     */
    public static boolean isOverScrollable(View previewView) {
        View child = previewView.findViewById(ImageResIds.previewContent);
        if (child instanceof ZoomImageView) {
            return ((ZoomImageView) child).isOverflowing();
        }
        return false;
    }

    /**
     * Returns everything from the last dot on, dot included: "a/b.tar.gz" gives ".gz", but
     * "dir.v2/file" gives ".v2/file" since the dot sits in a directory name. Returns null for a
     * null or empty path, or one with no dot.
     */
    public static String getExtension(String filePath) {
        String extension = null;
        if (!TextUtils.isEmpty(filePath)) {
            int index = filePath.lastIndexOf(".");
            if (index >= 0) {
                extension = filePath.substring(index);
            }
        }
        return extension;
    }

    public static FilePreviewPage createPreviewPage(Context context, String filePath) {
        FilePreviewPage filePreviewPage = null;
        String extension = getExtension(filePath);

        // Covers null from getExtension and logs the same message as isPreviewable.
        if (TextUtils.isEmpty(extension)) {
            Log.e("PreviewManager", "Invalid file path!");
            return null;
        }

        // equalsIgnoreCase lets ".GIF" or ".Jpg" match.
        if (extension.equalsIgnoreCase(".gif")) {
            filePreviewPage = new GifPreviewController(context, filePath);
        } else if (extension.equalsIgnoreCase(".jpg")
                || extension.equalsIgnoreCase(".jpeg")
                || extension.equalsIgnoreCase(".png")
                || extension.equalsIgnoreCase(".bmp")
                || extension.equalsIgnoreCase(".webp")) {
            filePreviewPage = new ThumbnailImageLoader(context, filePath);
        } else if (extension.equalsIgnoreCase(".doc")) {
            filePreviewPage = new DocFilePreviewController(context, filePath);
        } else if (extension.equalsIgnoreCase(".docx")) {
            filePreviewPage = new DocxFilePreviewController(context, filePath);
        } else if (extension.equalsIgnoreCase(".txt")
                || extension.equalsIgnoreCase(".text")
                || extension.equalsIgnoreCase(".log")
                || extension.equalsIgnoreCase(".xml")
                || extension.equalsIgnoreCase(".conf")
                || extension.equalsIgnoreCase(".csv")
                || extension.equalsIgnoreCase(".ini")
                || extension.equalsIgnoreCase(".diff")
                || extension.equalsIgnoreCase(".patch")) {
            filePreviewPage = new TextFilePreviewController(context, filePath);
        }

        // Null when the extension is not in any list, without a log entry.
        return filePreviewPage;
    }

    /**
     * Returns true for exactly the extensions that give a non-null page in createPreviewPage.
     */
    public static boolean isPreviewable(String filePath) {
        String extension = getExtension(filePath);

        if (TextUtils.isEmpty(extension)) {
            Log.e("PreviewManager", "Invalid file path!");
            return false;
        }

        return extension.equalsIgnoreCase(".gif")
                || extension.equalsIgnoreCase(".jpg")
                || extension.equalsIgnoreCase(".jpeg")
                || extension.equalsIgnoreCase(".png")
                || extension.equalsIgnoreCase(".bmp")
                || extension.equalsIgnoreCase(".webp")
                || extension.equalsIgnoreCase(".doc")
                || extension.equalsIgnoreCase(".docx")
                || extension.equalsIgnoreCase(".txt")
                || extension.equalsIgnoreCase(".text")
                || extension.equalsIgnoreCase(".log")
                || extension.equalsIgnoreCase(".xml")
                || extension.equalsIgnoreCase(".conf")
                || extension.equalsIgnoreCase(".csv")
                || extension.equalsIgnoreCase(".ini")
                || extension.equalsIgnoreCase(".diff")
                || extension.equalsIgnoreCase(".patch");
    }

    /**
     * Ignored silently when the content view is not a ZoomImageView.
     */
    public static void setOverScrollHandler(View previewView, OverScrollHandler handler) {
        View child = previewView.findViewById(ImageResIds.previewContent);
        if (child instanceof ZoomImageView) {
            ((ZoomImageView) child).setOnOverScrollHandler(handler);
        }
    }
}
