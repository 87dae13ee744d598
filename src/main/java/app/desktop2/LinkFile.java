/*
 * A local file shown under a separate display name. Renaming changes that name in preferences
 * rather than on disk, and moves into a UserSpaceFile are skipped.
 */
package app.desktop2;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.dialog.ConflictDialog;
import app.dialog.PasteErrorDialog;
import app.media.AppException;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import java.io.File;

public class LinkFile extends ProxyLocalFile {

    public LinkFile(File f, String name) {
        super(f);
        this.name = name;
        taggable = false;
        mountable = false;
        watchable = false;
    }

    @Override
    public void moveTo(
            FileNode dest,
            ConflictDialog.ConflictListener listener,
            TaskHandle taskHandler,
            TaskListener callback,
            PasteErrorDialog.PasteErrorCallback errorCallback
    ) throws Exception {
        // A move into a UserSpaceFile returns without doing anything or reporting back.
        if (dest instanceof UserSpaceFile) {
            return;
        }
        super.moveTo(dest, listener, taskHandler, callback, errorCallback);
    }

    @Override
    public void rename(String name) throws Exception {
        if (TextUtils.isEmpty(name)) {
            throw new AppException(ResourceUtils.getString3(R.string.error_cannot_rename_empty_name));
        } else {
            // Renaming needs a non-empty name and an existing file; each failure raises an
            // AppException with its own message.
            if (!this.getExists()) {
                throw new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
            } else {
                // The display name is stored under "LINK_NAME_PRE:" plus the file's own name, so
                // the file on disk keeps its name.
                PreferenceStore.putString(FileManagerApplication.getInstance(), "LINK_NAME_PRE:" + file.getName(), name);
                this.name = name;
            }
        }
    }
}
