/*
 * Collects settings for compressing a set of file nodes into a zip or 7z archive, then launches
 * the compression task. The constructor copies the nodes and fills the name and folder fields from
 * the first node through applyExtension. It also wires the type radio group to onCheckedChanged,
 * which re-applies the extension and shows or hides the method and password rows. The
 * more-settings link expands or collapses those rows, and the expanded flag tracks that state.
 * startCompress checks the fields and passes the files, archive file, password, type and level to
 * IntentLauncher. updatePath lets a caller push in a new real folder path.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.data.FileRepository;
import app.desktop2.FileNode;
import app.error.ErrorInfo;
import app.tasks.IntentLauncher;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressDialog implements RadioGroup.OnCheckedChangeListener {

    /**
     * This is a separate copy of the caller's list, so later changes to that list don't reach the
     * task. It must not be empty, because applyExtension reads element 0.
     */
    public List<FileNode> files;
    public Dialog dialog;
    public Activity activity;
    public EditText pathEdit, nameEdit, passwordEdit;
    // 0 = zip, 1 = 7z
    public int type;
    public RadioGroup typeGroup;
    public Spinner waySpinner;
    public LinearLayout wayRoot, passRoot;
    /**
     * These label views get equal widths at construction so the input fields line up.
     */
    public int[] compressLabelIds = {R.id.compress_name_label, R.id.compress_path_label, R.id.compress_type_label,
            R.id.compress_way_label, R.id.compress_password_label};
    /**
     * True while the type, method and password rows are shown. It is flipped at the end of every
     * more-settings click.
     */
    public boolean expanded;

    @SuppressLint("InflateParams")
    public CompressDialog(final Activity activity, String title, List<FileNode> files) {
        this.activity = activity;
        this.files = new ArrayList<>();
        this.files.addAll(files);
        dialog = DialogUtils.createTitledDialog(activity, R.layout.dialog_compress_set, title);
        final View root = dialog.getWindow().getDecorView();
        ResourceUtils.equalizeWidths(root, compressLabelIds, false);

        nameEdit = (EditText) root.findViewById(R.id.file_name_edit);
        pathEdit = (EditText) root.findViewById(R.id.path_edit);
        passwordEdit = (EditText) root.findViewById(R.id.compress_password);
        // Needs the three edit fields found above. It fills the folder and the name suggestion,
        // using a .zip extension.
        applyExtension(".zip");

        typeGroup = (RadioGroup) root.findViewById(R.id.compress_type_radio_group);
        // The first selection is read straight from the layout. The listener is attached only
        // afterwards, so this first reading does not go through onCheckedChanged.
        type = typeFromId(typeGroup.getCheckedRadioButtonId());
        typeGroup.setOnCheckedChangeListener(this);

        waySpinner = (Spinner) root.findViewById(R.id.compress_way_chose);
        // Spinner position 2 is the starting choice. startCompress passes the selected position
        // itself as the level.
        waySpinner.setSelection(2);
        wayRoot = (LinearLayout) root.findViewById(R.id.compress_way_root);
        passRoot = (LinearLayout) root.findViewById(R.id.compress_pass_root);

        TextView more = (TextView) root.findViewById(R.id.compress_more_setting);

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse: hide all three rows and switch the link to the down arrow. Compound
                // drawables need explicit bounds, set here to the drawable's minimum size, or they
                // are not drawn.
                if (expanded) {
                    root.findViewById(R.id.compress_type_root).setVisibility(View.GONE);
                    wayRoot.setVisibility(View.GONE);
                    passRoot.setVisibility(View.GONE);
                    //set text
                    TextView tv = (TextView) v;
                    tv.setText(R.string.more_setting);
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.down_disable);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                } else {
                    root.findViewById(R.id.compress_type_root).setVisibility(View.VISIBLE);
                    // For 7z (type 1) the method and password rows stay hidden even when expanded.
                    // This matches what onCheckedChanged does.
                    if (type != 1) {
                        wayRoot.setVisibility(View.VISIBLE);
                        passRoot.setVisibility(View.VISIBLE);
                    }
                    //set text
                    TextView tv = (TextView) v;
                    tv.setText(R.string.collapse_up);
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.up_disable);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                }
                expanded = !expanded;
            }
        });

        Button cancel = (Button) root.findViewById(R.id.cancel_compress);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CompressDialog.this.dialog != null) {
                    CompressDialog.this.dialog.cancel();
                }

            }
        });

        Button doCompress = (Button) root.findViewById(R.id.do_compress);
        doCompress.requestFocus();
        DeviceUtils.requestFocusFromTouchDelayed(doCompress);
        doCompress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startCompress();
            }
        });

        root.findViewById(R.id.browse_path).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.pickSingleDir(CompressDialog.this.activity, 0);
            }
        });
    }

    /**
     * Checks run in this order: empty folder, invalid name, non-local path, SMB path, blank
     * password. Failures reported through showError dismiss the dialog first, so the error dialog
     * replaces it. The non-local and blank-password cases only show a toast and leave the dialog
     * open for correction.
     */
    public final void startCompress() {
        String destPath = pathEdit.getText().toString();
        if (TextUtils.isEmpty(destPath)) {
            dialog.dismiss();
            showError(R.string.error_empty_dst);
            return;
        }

        String fileName = nameEdit.getText().toString();
        // getNameError returns -1 for a usable name. Otherwise it returns a string resource id,
        // which showError displays.
        int error = DeviceUtils.getNameError(fileName);
        if (error != -1) {
            dialog.dismiss();
            showError(error);
            return;
        }

        // The displayed folder plus the name is mapped back to a real path against the repository
        // roots before the local and SMB checks.
        final String fullpath = FileUtils.toRealPath(FileRepository.getInstance().getRoots(),
                destPath + File.separator + fileName);

        if (!DeviceUtils.isLocalPath(fullpath)) {
            Toast.makeText(activity,
                    R.string.compress_not_support_hint,
                    Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (FileUtils.isSmbPath(fullpath)) {
            dialog.dismiss();
            showError(R.string.error_compress_to_smb);
            return;
        }

        // The spinner index is used directly as the level, so the order of spinner items defines
        // the levels.
        int level = waySpinner.getSelectedItemPosition();
        String password = passwordEdit.getText().toString();
        ProxyLocalFile zipFile = new ProxyLocalFile(new File(fullpath));
        // An empty password compresses without one. A non-empty password made only of blanks, as
        // judged by DeviceUtils.isBlank, is refused with a toast. Otherwise both branches make the
        // same launch call.
        if (password.length() == 0) {
            IntentLauncher.launchCompressTask(activity, files, zipFile, password, type, level);
        } else {
            if (DeviceUtils.isBlank(password)) {
                Toast.makeText(activity,
                        R.string.blank_password_hint,
                        Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            IntentLauncher.launchCompressTask(activity, files, zipFile, password, type, level);
        }
        // Reached only after a task has been launched.
        dialog.dismiss();
    }

    /**
     * Wraps the message in an ErrorInfo whose second text is the compress-error string, then hands
     * it to ErrorHandler.
     */
    public final void showError(int stringId) {
        ErrorInfo errorInfo = new ErrorInfo(activity.getString(stringId),
                activity.getString(R.string.error_in_compress), 3);
        ErrorHandler.showError(activity, errorInfo);
    }

    /**
     * Example: with name "report.tar.gz" and extension ".zip", only the last suffix is cut, giving
     * "report.tar.zip" before the availability check. If the path field is empty, it falls back to
     * the first file's folder. If the name field is empty, it falls back to the first file's name.
     */
    public final void applyExtension(String extension) {
        // Throws IndexOutOfBoundsException if files is empty.
        FileNode firstFile = files.get(0);

        String destPath = pathEdit.getText().toString();
        if (TextUtils.isEmpty(destPath)) {
            destPath = firstFile.getAbsolutePath2();
        } else {
            destPath = FileUtils.toRealPath(FileRepository.getInstance().getRoots(), destPath);
        }
        // The folder is always written back in display form, whether it came from the first file
        // or from converting the typed text.
        String newAP = FileUtils.toDisplayPath(FileRepository.getInstance().getRoots(), destPath, null);
        pathEdit.setText(newAP);

        String newName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            newName = firstFile.getName2();
        }
        if (newName.contains(".")) {
            newName = newName.substring(0, newName.lastIndexOf("."));
        }
        newName += extension;
        // getUniqueFileName receives the full target path, and its result is what the name field
        // shows.
        newName = FileUtils.getUniqueFileName(destPath + File.separator + newName);

        nameEdit.setText(newName);
        // Selects only the text before the first dot, so typing replaces the base name and keeps
        // the extension. For example, report.zip selects report, and my.report.zip selects just
        // my.
        int selectionEnd = newName.indexOf(".");
        nameEdit.setSelection(0, selectionEnd);
    }

    /**
     * Takes a real folder path and shows it in display form. If a name is already present, it
     * makes that name unique in the new folder without changing its extension.
     */
    public void updatePath(final String path) {
        String newAP = FileUtils.toDisplayPath(FileRepository.getInstance().getRoots(), path, null);
        pathEdit.setText(newAP);
        String newName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        newName = FileUtils.getUniqueFileName(path + File.separator + newName);
        nameEdit.setText(newName);
        int selectionEnd = newName.indexOf(".");
        // A name without a dot gives -1, which is clamped to 0 so setSelection gets a valid empty
        // range at the start.
        if (selectionEnd < 0) {
            selectionEnd = 0;
        }
        nameEdit.setSelection(0, selectionEnd);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int id) {
        // type is updated before applyExtension so startCompress uses the new format. Rows are
        // shown or hidden here only while expanded; otherwise the next expand click decides.
        type = typeFromId(id);
        switch (type) {
            case 0:
                applyExtension(".zip");
                if (expanded) {
                    passRoot.setVisibility(View.VISIBLE);
                    wayRoot.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                applyExtension(".7z");
                if (expanded) {
                    passRoot.setVisibility(View.GONE);
                    wayRoot.setVisibility(View.GONE);
                }
                break;
        }
    }

    public final int typeFromId(int id) {
        // Any id other than the 7z button, including -1 for no selection, maps to 0 (zip).
        int type = 0;
        switch (id) {
            case R.id.radio_7z:
                type = 1;
                break;
        }
        return type;
    }
}
