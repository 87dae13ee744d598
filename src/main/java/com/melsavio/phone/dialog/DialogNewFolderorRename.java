/*
 * Shows a titled dialog with a name field that either creates a folder in the current directory or
 * renames the first selected item, depending on isRename. The constructor fills and preselects the
 * field. The positive button leads to createOrRename, which runs checkFileName and the file work
 * on an RxJava io thread and delivers the outcome on the main thread. Success posts a RefreshEvent
 * to the primary EventBus and dismisses the dialog; failures become toasts or an ErrorHandler
 * call. Application errors from the create pipeline cross threads as a RuntimeException whose
 * message is the AppException class name, "###", and the original text, and onError splits that
 * apart again.
 */
package com.melsavio.phone.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.media.AppException;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;
import com.melsavio.filemanager.views.PEditTextName;

import app.error.ErrorInfo;
import app.error.FileOperationException;
import errors.SameNameException;

import app.util.DialogUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.DeviceUtils;
import app.util.StorageVolumes;
import app.util.StringWidth;

import app.ui.callbacks.SelectionState;

import app.filelist.SelectionModel;

import app.event.RefreshEvent;


import app.event.EventBus;

import app.desktop2.FileNode;

import operations.NewFolderOperation;

import app.undo.UndoManager;

import ui.toast.ToastHelper;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DialogNewFolderorRename {

    public Dialog dialog;
    @BindView(R.id.folder_name)
    public EditText mFolderName;

    @BindView(R.id.cancel)
    public Button mCancel;

    @BindView(R.id.positive)
    public Button mPositive;

    public SelectionState parentFolder;
    public SelectionModel fileProvider;

    /**
     * Decides the title, the button label, the initial text and which action the positive button
     * runs.
     */
    public boolean isRename;

    public Context context;

    /**
     * Characters rejected by hasIllegalChar. A slash is checked separately in checkFileName.
     */
    public String illegalChars = "*?\\<>|:\"";

    @SuppressLint("InflateParams")
    public DialogNewFolderorRename(final Activity context, SelectionState parentFolder, SelectionModel fileProvider, boolean isRename) {
        this.isRename = isRename;
        this.context = context;
        this.parentFolder = parentFolder;
        this.fileProvider = fileProvider;

        if (isRename) {
            dialog = DialogUtils.createTitledDialog(context, R.layout.dialog_new_folder, context.getString(R.string.rename));
        } else {
            dialog = DialogUtils.createTitledDialog(context, R.layout.dialog_new_folder, context.getString(R.string.new_folder));
        }

        ButterKnife.bind(this, dialog.getWindow().getDecorView());
        // Caps the field at PEditTextName.maxLength characters; the selection arithmetic below
        // clamps with the same limit.
        mFolderName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PEditTextName.maxLength)});
        if (isRename) {
            mFolderName.setText(fileProvider.getFirstSelected().getName2());
            String fileBase = fileProvider.getFirstSelected().getName2();
            String fileExt = FileUtils.getFileExtension(fileProvider.getFirstSelected().getName2());
            // Places the cursor before the extension: for "photo.jpg", 9 minus (3 + 1) gives 5,
            // just after "photo". The range selection set further down replaces this cursor.
            mFolderName.setSelection(Math.min(fileBase.length(), PEditTextName.maxLength) - (fileExt == null ? 0 : fileExt.length() + 1));
            mPositive.setText(R.string.rename);
        } else {
            mPositive.setText(R.string.create);
            String folder = context.getString(R.string.new_folder_name);

            if (context instanceof ActivityWithTmp) {
                ActivityWithTmp simpleMainFragment = (ActivityWithTmp) context;
                // Makes the default name unique against the activity's selected paths when the
                // host is an ActivityWithTmp; otherwise the plain default name is used.
                folder = FileUtils.getUniqueName(folder, simpleMainFragment.getSelectedPaths());

            }

            mFolderName.setText(folder);
            mFolderName.setSelection(folder.length());
        }
        mFolderName.requestFocus();
        mFolderName.setNextFocusDownId(R.id.positive);
        String fileName = mFolderName.getText().toString();
        // Selects the text before the last dot so that typing replaces the base name and keeps the
        // extension, e.g. "report.txt" gives index 6 and selects "report". With no dot (-1) or a
        // leading dot (0), the whole text is selected.
        int index = fileName.lastIndexOf(".");
        if (index <= 0) index = fileName.length();
        mFolderName.setSelection(0, Math.min(index, PEditTextName.maxLength));

        // Keeps the soft keyboard open while the dialog is showing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mFolderName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Width is measured with StringWidth.displayWidth rather than character count. The
                // toast fires on every change while the width is at or above the limit.
                if (StringWidth.displayWidth(s.toString()) >= PEditTextName.maxLength) {
                    ToastHelper.showToast(context, R.string.error_too_long_name);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @OnClick(R.id.positive)
    public void createOrRename() {
        // Rename reads the field untrimmed inside renameFile, while create trims surrounding
        // whitespace before validating.
        if (isRename) {
            renameFile();
        } else {
            String fileName = mFolderName.getText().toString().trim();
            createFolder(fileName);
        }
    }

    /**
     * Checks run in order and the first failure wins. A name equal to the current one raises
     * SameNameException when renaming and AppException otherwise. Then come a slash or an illegal
     * character, a name that is only whitespace (e.g. " \t" becomes empty), and finally more than
     * 255 characters.
     */
    public final void checkFileName(FileNode currentFile, String filename) throws Exception {
        if (currentFile != null && currentFile.getName2().equals(filename)) {
            if (isRename) {
                throw new SameNameException("");
            }
            throw new AppException(context.getString(R.string.error_file_already_exist));
        }
        if (filename.contains("/") || hasIllegalChar(filename))
            throw new AppException(context.getString(R.string.error_newname_contain_illegal_char));
        if (TextUtils.isEmpty(filename.replaceAll("\\s", "")))
            throw new AppException(context.getString(R.string.error_cannot_rename_empty_name));
        if (filename.length() > 255)
            throw new AppException(context.getString(R.string.error_too_long_name));
    }

    public final void createFolder(final String filename) {
        Observable.just(filename)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, FileNode>() {

                    @Override
                    public FileNode call(String filename) {
                        try {
                            // Passing null skips the same-name check, so creation relies on the
                            // remaining rules only.
                            checkFileName(null, filename);
                            Intent intent = new Intent(context, BackgroundMediaDBService.class);
                            FileNode file = FileNode.resolveChild(parentFolder.getSelectedItem(), filename);
                            file.prepare();

                            // The media-database intent carries the new folder's URI and is
                            // started only for ProxyLocalFile results.
                            intent.setAction("action.create.new.directory");
                            intent.putExtra("paths", new String[]{file.getUri()});
                            if (file instanceof ProxyLocalFile) {
                                //更新媒体库
                                context.startService(intent);
                            }
                            return file;
                        } catch (Exception e) {
                            // An AppException is re-encoded as "class name###message" so onError
                            // can tell it apart from other failures after the thread switch.
                            if (e instanceof AppException) {
                                //应用本身的错误
                                throw Exceptions.propagate(new RuntimeException(AppException.class.getName() + "###" + e.getMessage()));
                            } else {
                                throw Exceptions.propagate(e);
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileNode>() {
                    @Override
                    public void onCompleted() {
                        // The true flag differs from the false posted after a rename; in both
                        // cases the refresh is posted before the dialog closes.
                        EventBus.getInstance().postToPrimary(new RefreshEvent(true));
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        FileNode file = parentFolder.getSelectedItem();
                        Exception ex = null;
                        // A non-application failure under a known mount point is treated as a
                        // storage access problem. If no activity resolves
                        // ACTION_OPEN_DOCUMENT_TREE, an ErrorInfo is shown. Otherwise a
                        // NewFolderOperation for the same parent and name is pushed to the redo
                        // stack, and UndoManager is suspended.
                        if (!isAppError(e) && StorageVolumes.startsWithKnownMount(file.getUri())) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                            if (!DeviceUtils.canResolveIntent(context, intent)) {
                                ex = new ErrorInfo(
                                        context.getString(R.string.error_need_root_or_update),
                                        context.getString(R.string.error_delete_fail),
                                        3);
                            } else {
                                ex = new FileOperationException(e.getMessage());
                                UndoManager.pushRedo(
                                        new NewFolderOperation(file, filename, true)
                                );
                                UndoManager.suspend();
                            }
                        } else if (e != null && e.getMessage() != null) {
                            // Decodes the "###" message that map produced. Only exactly two parts
                            // with the AppException class name count, so "a###b###c" falls through
                            // to the generic toast.
                            String[] msg = e.getMessage().split("###");
                            if (msg.length == 2 && msg[0].equals(AppException.class.getName())) {
                                //应用本身的错误
                                ex = new AppException(msg[1]);
                            } else {
                                Toast.makeText(context, R.string.error_mkdir_fail, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.error_mkdir_fail, Toast.LENGTH_SHORT).show();
                        }
                        // In the toast branches, ex is still null when it reaches
                        // ErrorHandler.showError.
                        ErrorHandler.showError(context, ex);
                    }

                    @Override
                    public void onNext(FileNode file) {
                    }

                });
    }

    /**
     * Returns true at the first character found in illegalChars, e.g. "a:b" stops at ':'. An empty
     * name returns false.
     */
    public final boolean hasIllegalChar(String filename) {
        char[] charArray = filename.toCharArray();
        boolean returnValue = false;
        for (int i = 0; i < charArray.length; i++) {
            if (illegalChars.contains(String.valueOf(charArray[i]))) {
                returnValue = true;
                return returnValue;
            }
        }
        return returnValue;
    }

    /**
     * Uses the same decoding test as onError, so both agree on which errors came from
     * AppException.
     */
    private boolean isAppError(Throwable e) {
        if (e == null || e.getMessage() == null) return false;
        String[] msg = e.getMessage().split("###");
        return msg.length == 2 && msg[0].equals(AppException.class.getName());
    }

    @OnClick(R.id.cancel)
    public void cancel() {
        // Closes without starting any file work.
        dialog.dismiss();
    }

    public void renameFile() {
        Observable.just(mFolderName.getText().toString())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, FileNode>() {

                    @Override
                    public FileNode call(String filename) {
                        //the file the user selected
                        FileNode currentFile = fileProvider.getFirstSelected();
                        try {
                            // A SameNameException is swallowed, so an unchanged name still emits
                            // the file, refreshes and dismisses as a success.
                            checkFileName(currentFile, filename);
                            currentFile.rename(filename);
                        } catch (Exception e) {
                            if (e instanceof SameNameException) {
                                //name unchanged, nothing to rename
                            } else {
                                throw Exceptions.propagate(e);
                            }
                        }
                        return currentFile;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FileNode>() {
                    @Override
                    public void onCompleted() {
                        EventBus.getInstance().postToPrimary(new RefreshEvent(false));
                        dialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only failures whose cause is an AppException produce a toast; any other
                        // error leaves the dialog open with no message.
                        if (e.getCause() instanceof AppException) {

                            Toast.makeText(context, e.getCause().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(FileNode file) {
                        // onNext runs before onCompleted, so the new name is stored as the pending
                        // selection before the RefreshEvent is posted.
                        fileProvider.setPendingSelectName(file.getName2());
                    }
                });
    }

    public void showDialog() {
        dialog.show();
    }
}
