/*
 * Checks file operations by numeric operation code, 1 to 5, each tied to an error string resource.
 * checkPermission throws AppException with that string when a node fails the flags required for
 * its operation. checkPermissions stops at the first failing item and rethrows, while
 * hasPermissions turns the same failure into false. isCategoryConsistent compares each clipboard
 * file's MediaScanner.getCategoryId result with an expected category number.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.clipboard.Clipboard;
import app.desktop2.DocumentTreeFile;
import app.desktop2.FileNode;
import app.error.FileOperationException;
import app.media.AppException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionChecker {
    /**
     * Maps each operation code to the message thrown when that operation is refused;
     * checkPermission reads it with the same code.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer, Integer> errorMessages = new HashMap<>();

    static {
        errorMessages.put(1, R.string.error_no_copy_permission);
        errorMessages.put(2, R.string.error_no_move_permission);
        errorMessages.put(3, R.string.error_no_delete_permission);
        errorMessages.put(4, R.string.error_no_read_permission);
        errorMessages.put(5, R.string.error_no_write_permission);
    }

    public static void checkCategoryConsistency(Context context, int category) throws Exception {
        if (!isCategoryConsistent(category))
            throw new AppException(context.getString(R.string.error_category_inconsistency,
                    MediaScanner.getCategoryTitle(category)));
    }

    public static void checkPermission(FileNode node, int operation) throws Exception {
        // The message is looked up before the null check, so a null node also throws with the
        // operation's own message.
        String message = ResourceUtils.getString3(errorMessages.get(operation));
        if (node == null)
            throw new AppException(message);
        // Code 4 has a message but no case, so any non-null node passes it.
        switch (operation) {
            case 1: // 复制
                if (!node.getReadable())
                    throw new AppException(message);
                break;
            case 2: // 移动
                // checkSpecialAccess may throw FileOperationException before the mountable flag is
                // checked.
                checkSpecialAccess(node);
                if (!node.getMountable())
                    throw new AppException(message);
                break;
            // Delete falls through into the write case, so a node needs both the watchable and
            // writable flags.
            case 3: // 删除
                if (!node.getWatchable())
                    throw new AppException(message);
                // 此处不添加 break
            case 5: // 写入
                if (!node.getWritable())
                    throw new AppException(message);
                break;
            default:
                break;
        }
    }

    public static boolean hasPermissions(List<FileNode> items, int operation) {
        // A null or empty list counts as permitted.
        if (items == null || items.size() <= 0)
            return true;
        for (FileNode node : items) {
            try {
                checkPermission(node, operation);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public static void checkPermissions(List<FileNode> items, int operation) throws Exception {
        if (items == null || items.size() <= 0)
            return;
        for (FileNode node : items) {
            checkPermission(node, operation);
        }
    }

    public static void checkSpecialAccess(FileNode node) throws Exception {
        // Throws only for a local node when not in Phoenix mode, its path starts with a known
        // mount, and the path is not under a persisted document tree. All four conditions must
        // hold.
        if (node instanceof ProxyLocalFile
                && !DeviceUtils.isPhoenixMode()
                && StorageVolumes.startsWithKnownMount(node.getUri())
                && !DocumentTreeFile.isUnderPersistedTree(node.getUri())) {
            throw new FileOperationException("");
        }
    }

    public static boolean isCategoryConsistent(int category) {
        // An empty clipboard passes. One file of another category, for example an image (1) when 5
        // is expected, makes the result false.
        for (FileNode file : Clipboard.getFiles()) {
            if (MediaScanner.getCategoryId(file.getIconType()) != category)
                return false;
        }
        return true;
    }
}
