/*
 * Asks for a name and creates a new file in the currently selected directory. The constructor
 * builds the dialog, proposes a unique default name and preselects its base part; the create
 * button trims the text and hands it to createFile. createFile validates with checkName and
 * creates the file on an IO thread, then reports back on the main thread. On success it posts a
 * refresh event and closes the dialog; on failure the dialog stays open and an error is shown.
 * Validation failures reach onError encoded in an exception message, which isAppError and onError
 * decode.
 */
package dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.media.AppException;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;
import com.melsavio.filemanager.views.PEditTextName;

import app.error.ErrorInfo;
import app.error.FileOperationException;

import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.StorageVolumes;
import app.util.StringWidth;

import app.ui.callbacks.SelectionState;

import app.filelist.SelectionModel;

import app.event.EventBus;
import app.event.RefreshEvent;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import app.undo.UndoManager;

import app.desktop2.FileNode;

import operations.NewFolderOperation;

import ui.toast.ToastHelper;

public class NewFileDialog implements View.OnClickListener{

    public Context context;
    public Dialog dialog;
    public EditText nameEdit;
    public SelectionState fileOperator;
    public Button confirmButton;
    public Button cancelButton;
    public SelectionModel callback;

    @SuppressLint("InflateParams")
    public NewFileDialog(Activity activity, SelectionState fileOperator, SelectionModel callback) {
        context = activity;
        this.fileOperator = fileOperator;

        this.callback = callback;

        dialog = DialogUtils.createTitledDialog(activity,
                R.layout.dialog_new_file,
                context.getString(R.string.new_file)
        );
        View rootView = dialog.getWindow().getDecorView();

        nameEdit = rootView.findViewById(R.id.file_name);
        cancelButton = rootView.findViewById(R.id.cancel);
        confirmButton = rootView.findViewById(R.id.positive);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        nameEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PEditTextName.maxLength)});
        confirmButton.setText(R.string.create);
        // The default is the localized new_file text plus ".txt"; with an ActivityWithTmp it is
        // made unique against the selected paths.
        String newFileName = context.getString(R.string.new_file) + ".txt";
        if (context instanceof ActivityWithTmp) {
            newFileName = FileUtils.getUniqueName(newFileName, ((ActivityWithTmp)context).getSelectedPaths());
        }
        nameEdit.setText(newFileName);
        nameEdit.setSelection(newFileName.length());

        nameEdit.requestFocus();

        // Selects the name before its last dot, so typing replaces only the base: "New file.txt"
        // gives pos 8 and selects "New file". A leading-dot name such as ".txt" gives pos 0, which
        // falls back to the full length, and the end of the selection is capped at maxLength.
        int pos = newFileName.lastIndexOf(".");
        pos = pos > 0 ? pos : newFileName.length();
        nameEdit.setSelection(0, pos < PEditTextName.maxLength ? pos : PEditTextName.maxLength);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns and does not block input; the length filter caps characters while
                // this check uses display width.
                if(StringWidth.displayWidth(s.toString()) >= PEditTextName.maxLength){
                    ToastHelper.showToast(context, R.string.error_too_long_name);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * True only for messages of the form "<AppException class name>###text" with exactly one
     * separator; a text that itself contains "###" splits into more parts and fails.
     */
    private boolean isAppError(Throwable e) {
        if (e == null || e.getMessage() == null) return false;
        String[] msg = e.getMessage().split("###");
        return msg.length == 2 && msg[0].equals(AppException.class.getName());
    }

    /**
     * Checks run in order, and the first failure throws an AppException with a localized message:
     * a name equal to fromDir's (skipped when fromDir is null, as createFile passes), a slash or
     * any character from containsIllegalChar, a name empty once all whitespace is removed, then
     * more than 255 chars.
     */
    public final void checkName(FileNode fromDir, String fileName) throws Exception {
        if (fromDir != null && fromDir.getName2().equals(fileName)) {
            throw new AppException(context.getString(R.string.error_file_already_exist));
        } else if (fileName.contains("/") || containsIllegalChar(fileName)) {
            throw new AppException(context.getString(R.string.error_newname_contain_illegal_char));
        } else if (TextUtils.isEmpty(fileName.replaceAll("\\s", ""))) {
            throw new AppException(context.getString(R.string.error_cannot_rename_empty_name));
        } else if (fileName.length() > 255) {
            throw new AppException(context.getString(R.string.error_too_long_name));
        }
    }

    public final void createFile(final String fileName) {
        Observable.just(fileName)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, FileNode>() {

                    @Override
                    public FileNode call(String s) {
                        try {
                            checkName(null, fileName);
                            Intent intent = new Intent(context, BackgroundMediaDBService.class);
                            // Resolves the name under the selected item and refreshes it; the
                            // media service is started only for ProxyLocalFile results, with the
                            // single new uri in paths.
                            FileNode file = FileNode.resolveChild(fileOperator.getSelectedItem(), fileName);
                            file.refresh();
                            intent.setAction("action.create.new.files");
                            intent.putExtra("paths", new String[]{file.getUri()});
                            if (file instanceof ProxyLocalFile)
                                context.startService(intent);
                            return file;
                        } catch (Exception e) {
                            // the exception type is carried through the error message
                            if (e instanceof AppException) {
                                // An existing-name failure, for example, arrives in onError as
                                // "app.media.AppException###<localized text>".
                                throw Exceptions.propagate(new RuntimeException(AppException.class.getName() + "###" + e.getMessage()));
                            }
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileNode>() {

                    @Override
                    public void onError(Throwable e) {
                        FileNode fromDir = fileOperator.getSelectedItem();
                        Exception shownError = null;
                        // A failure that is not from validation, in a directory under a known
                        // storage mount, takes the storage-access path. If a document-tree picker
                        // can be resolved, the error is shown as a FileOperationException and a
                        // redo of the creation is queued before UndoManager is suspended.
                        // Otherwise an ErrorInfo asking for root or an update is shown.
                        if (!isAppError(e) && StorageVolumes.startsWithKnownMount(fromDir.getUri())) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            if (DeviceUtils.canResolveIntent(context, intent)) {
                                shownError = new FileOperationException(e.getMessage());
                                UndoManager.pushRedo(new NewFolderOperation(fromDir, fileName, false));
                                UndoManager.suspend();
                            } else {
                                shownError = new ErrorInfo(context.getString(R.string.error_need_root_or_update),
                                        context.getString(R.string.error_delete_fail),
                                        3);
                            }
                        } else {
                            // Validation failures are decoded back into an AppException that
                            // carries only the text after "###"; anything else just gets a
                            // mkdir-failure toast, and shownError stays null.
                            if (e != null && e.getMessage() != null) {
                                String[] error = e.getMessage().split("###");
                                if (error.length == 2 && error[0].equals(AppException.class.getName())) {
                                    shownError = new AppException(error[1]);
                                } else {
                                    Toast.makeText(context, R.string.error_mkdir_fail, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.error_mkdir_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The dialog is not dismissed here, so the user can correct the name and
                        // try again.
                        ErrorHandler.showError(context, shownError);
                    }

                    @Override
                    public void onNext(FileNode file) {
                        // Posts a refresh to the primary view; dismissal waits for onCompleted,
                        // which follows the single item.
                        EventBus.getInstance().postToPrimary(new RefreshEvent(true));
                    }

                    @Override
                    public void onCompleted() {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Checks each character against * ? \ < > | : and the double quote; the slash is checked
     * separately in checkName.
     */
    public final boolean containsIllegalChar(String name) {
        for (char c : name.toCharArray()) {
            if ("*?\\<>|:\"".contains(String.valueOf(c)))
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dialog.dismiss();
                break;
            case R.id.positive:
                // Trimming drops surrounding spaces, and an all-space name reaches checkName as
                // empty, where it is rejected.
                String newName = nameEdit.getText().toString().trim();
                createFile(newName);
                break;

        }
    }

    public void show() {
        dialog.show();
    }
}
