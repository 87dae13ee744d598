/*
 * Creates a new file or directory under a parent node on a background thread, first picking a
 * unique name and, for local files, asking the media service to register the new path. If creation
 * fails for a path on a known mounted volume, it shows either a need-root-or-update error or a
 * file-operation error with a redo action queued; any other failure shows a generic create error.
 * On success the new node is passed to the dialog listener.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;

import app.desktop2.FileNode;
import app.undo.UndoManager;
import app.undo.UndoPasteAction;
import app.util.DeviceUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.StorageVolumes;
import app.error.ErrorInfo;
import app.error.FileOperationException;
import app.ui.callbacks.DialogActions;

import java.util.Collection;

public class CreateFileTask extends AsyncTask<String, String, Throwable> {
	public DialogActions listener;
	public Context context;
	public boolean isDirectory;
	public FileNode parent;
	public FileNode created;
	public String path;

	public CreateFileTask(Context context, DialogActions listener, boolean isDirectory, FileNode parent) {
		this.listener = listener;
		this.context = context;
		this.isDirectory = isDirectory;
		this.parent = parent;
	}

	@Override
	public Throwable doInBackground(String... params) {
		// params[0] is the requested name; FileUtils.getUniqueName may change it, taking the
		// activity's selected paths into account.
		this.path = params[0];
		Collection uris = null;
		if(context instanceof ActivityWithTmp) {
			uris = ((ActivityWithTmp)context).getSelectedPaths();
		}
		String realName = FileUtils.getUniqueName(path, uris);
		try {
			Intent intent = new Intent(context, BackgroundMediaDBService.class);
			if (isDirectory) {
				created = FileNode.resolveChild(parent, realName);
				// Directories call prepare on the resolved node and files call refresh; the intent
				// action tells the service which case applies.
				created.prepare();
				intent.setAction("action.create.new.directory");
			} else {
				created = FileNode.resolveChild(parent, realName);
				created.refresh();
				intent.setAction("action.create.new.files");
			}
			intent.putExtra("paths", new String[]{created.getUri()});
			// Only local proxy files are reported to the media service.
			if(created instanceof ProxyLocalFile) {
				context.startService(intent);
			}
		} catch (Exception e){
			return e;
		}
		return null;
	}

	@Override
	public void onPostExecute(final Throwable e) {
		if (e != null) {
			Exception error = null;
			if(created != null && StorageVolumes.startsWithKnownMount(created.getUri())) {
				//涉及到SD卡
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				// Whether the system can resolve a document-tree picker decides which of the two
				// errors is shown.
				boolean supportSAF4SDCard = DeviceUtils.canResolveIntent(context, intent);
				if(!supportSAF4SDCard) {
					//不支持SAF4SDCard
					error = new ErrorInfo(context.getString(R.string.error_need_root_or_update), context
							.getString(R.string.error_delete_fail), 3);
				} else {
					error = new FileOperationException(e.getMessage());
					//添加到redo栈中
					UndoManager.pushRedo(new UndoPasteAction(parent, path, isDirectory, listener));
					UndoManager.suspend();
				}
			} else {
				//一般异常
				error = ErrorInfo.create(e, context.getString(R.string.error_create_fail), 3);
			}
			ErrorHandler.showError(context, error);
		} else {
			listener.onDeleteItem(created);
		}
	}
}
