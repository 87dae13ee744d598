/*
 * Shows the extraction prompt for one archive. It displays the file name, fills in a destination
 * path, and shows a password field when the archive reports that it needs one. The constructor
 * wires every button. The browse button asks IntentLauncher to pick a folder, and setPath accepts
 * a real path to put in the field. doDecompress checks the destination, converts it from display
 * form back to a real path, and then launches a copy task with the archive URI, the path and the
 * password. The field pathEdit is read or written by updateDefaultPath, setPath, doDecompress and
 * show.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.DecompressActivity;

import app.data.FileRepository;
import app.desktop2.FileNode;
import app.extract.ArchiveExtractor;
import app.extract.ArchiveExtractorFactory;
import app.error.ErrorInfo;
import app.tasks.IntentLauncher;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.ResourceUtils;
import app.storage.StorageConfig;

import java.io.BufferedInputStream;

/**
 * 压缩文件解压窗口
 */
public class DecompressDialog {
    public Dialog dialog;
    public Activity activity;
    public EditText pathEdit, passwordEdit;
    public FileNode file;

    //需要进行尺寸一致处理的label对应的View id
    public int[] labelIds = new int[]{R.id.decompress_label_name,
            R.id.decompress_label_path, R.id.decompress_label_pass};

    @SuppressLint("InflateParams")
    public DecompressDialog(Activity activity,
                            String title,
                            FileNode file) {
        this.activity = activity;
        this.file = file;
        dialog = DialogUtils.createTitledDialog(activity, R.layout.dialog_decompress, title);
        final View decorView = dialog.getWindow().getDecorView();
        // The three label views named in labelIds are given equal widths so the name, path and
        // password rows line up.
        ResourceUtils.equalizeWidths(decorView, labelIds, false);
        ((TextView) decorView.findViewById(R.id.name)).setText(file.getName2());
        pathEdit = (EditText) decorView.findViewById(R.id.path_edit);
        passwordEdit = (EditText) decorView.findViewById(R.id.compress_password);
        // Must come after pathEdit is bound, because it reads and writes that field.
        updateDefaultPath();
        try {
            // The archive is opened here only to learn whether it needs a password. A null
            // extractor leaves the password row hidden.
            ArchiveExtractor archiveExtractor = ArchiveExtractorFactory.createExtractor(new BufferedInputStream(file.openInputStream()));
            if (archiveExtractor != null && archiveExtractor.needsPassword(file)) {
                decorView.findViewById(R.id.decompress_pass_root).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any failure while probing is swallowed, and the dialog still opens with the password
            // row hidden.
            ErrorHandler.ignoreException(e);
        }

        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {

                    dialog.cancel();

                    // When the host is DecompressActivity, cancelling also finishes it; other host
                    // activities stay open.
                    if(DecompressDialog.this.activity instanceof DecompressActivity){
                        DecompressDialog.this.activity.finish();
                    }

                }
            }
        });
        Button positiveBtn = (Button) decorView.findViewById(R.id.positive);
        DeviceUtils.requestFocusFromTouchDelayed(positiveBtn);
        positiveBtn.requestFocus();
        positiveBtn.setText(activity.getResources().getString(R.string.decompress));
        decorView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The password row's visibility is the only signal that a password is required. An
                // empty or whitespace-only entry shows a toast and keeps the dialog open.
                if (decorView.findViewById(R.id.decompress_pass_root).getVisibility() == View.VISIBLE) {
                    String pass1 = passwordEdit.getText().toString();
                    if (TextUtils.isEmpty(pass1) || DeviceUtils.isBlank(pass1)) {
                        Toast.makeText(DecompressDialog.this.activity, R.string.decompress_password_empty_error, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        doDecompress();
                        return;
                    }
                }
                doDecompress();
            }

        });
        decorView.findViewById(R.id.browse_path).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 1 marks this folder pick when the result comes back to the
                // activity.
                IntentLauncher.pickSingleDir(DecompressDialog.this.activity, 1);
            }

        });

    }

    /**
     * The password is read even when its row is hidden, so an empty string is passed in that case.
     * An empty destination or an SMB path closes the dialog and shows an error dialog. A non-local
     * path only shows a toast and leaves the dialog open for editing.
     */
    public final void doDecompress() {
        String password = passwordEdit.getText().toString();
        String path = pathEdit.getText().toString();
        if (TextUtils.isEmpty(path)) {
            dialog.dismiss();
            showError(R.string.error_empty_dst);
            return;
        } else {
            // Converts the user-facing path back to a file-system path against the repository
            // roots. This is the inverse of toDisplayPath, which is used when filling the field.
            path = FileUtils.toRealPath(FileRepository.getInstance().getRoots(), path);

            if (!DeviceUtils.isLocalPath(path)) {
                Toast.makeText(activity, R.string.compress_not_support_hint, Toast.LENGTH_SHORT).show();
                return;
            }
            if (FileUtils.isSmbPath(path)) {
                dialog.dismiss();
                showError(R.string.error_decompress_to_smb);
                return;
            }

        }
        // The archive URI is handed off as a copy task to the chosen folder, and the dialog closes
        // only after that hand-off.
        IntentLauncher.launchCopyTask(activity, file.getUri(), path, password);
        dialog.dismiss();
    }

    public final void showError(int resId) {
        String err = activity.getString(resId);
        // The resolved message and the generic compress-error string go to ErrorHandler together,
        // with 3 as the type.
        ErrorInfo errorInfo = new ErrorInfo(err, activity.getString(R.string.error_in_compress), 3);
        ErrorHandler.showError(activity, errorInfo);
    }

    /**
     * 填入默认的解压路径
     */
    public final void updateDefaultPath() {
        // Text the user has already typed is kept; otherwise the field starts from the archive's
        // own absolute path. A path under StorageConfig.appDataDir is swapped for
        // StorageConfig.downloadDir, so an archive stored in app data defaults to the download
        // folder.
        String currentPath = pathEdit.getText().toString();
        if (TextUtils.isEmpty(currentPath)) {
            currentPath = file.getAbsolutePath2();
        }
        if (currentPath.startsWith(StorageConfig.appDataDir)) {
            currentPath = StorageConfig.downloadDir;
        }
        String displayPath = FileUtils.toDisplayPath(FileRepository.getInstance().getRoots(), currentPath, null);
        pathEdit.setText(displayPath);
    }


    /**
     * Takes a real path and stores its display form, which doDecompress later converts back.
     */
    public void setPath(String path) {
        String displayPath = FileUtils.toDisplayPath(FileRepository.getInstance().getRoots(), path, null);
        pathEdit.setText(displayPath);
    }

    public void show() {
        if (dialog == null) {
            return;
        }
        // Puts the cursor after the last character so the user can append to the path.
        pathEdit.setSelection(pathEdit.getText().toString().length());
        dialog.show();
        if (dialog.findViewById(R.id.decompress_pass_root).getVisibility() == View.VISIBLE) {
            // new Handler() binds to the calling thread's looper, so show must run on the UI
            // thread. The 200 ms delay lets the dialog finish appearing before the password field
            // takes focus and the keyboard is requested.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    dialog.findViewById(R.id.compress_password).requestFocus();
                    DeviceUtils.showKeyboard(dialog.findViewById(R.id.compress_password));
                }
            }, 200);
        }
    }

}
