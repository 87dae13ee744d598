/*
 * Dialog for adding an SMB server, with an address field, a user name field, a password field and
 * a remember box. The positive button runs SmbConnectTask on the dialog's own three-thread pool,
 * passing this object as both navigation listener and task listener. Results come back through
 * onOpen, which forwards to the caller's listener, dismisses and shows a success toast, and
 * through onDirectory, which shows the given text as the error line. Task start and finish are
 * relayed to the optional taskListener. When an address is passed in, its field is filled and
 * locked, and focus starts at the user name.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;

import app.browse.SmbServers;
import app.task.SmbConnectTask;
import app.ui.callbacks.NavigationListener;
import app.ui.callbacks.TaskHandle;
import app.ui.callbacks.TaskListener;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.FileUtils;
import app.util.ResourceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectDialog implements View.OnClickListener, NavigationListener, TaskListener {

    public Dialog dialog;
    public EditText ipEdit;
    public EditText usernameEdit;
    public EditText passwordEdit;
    public CheckBox rememberCheck;
    public TextView errorTips;
    public View waitingTips;

    public Context context;
    /**
     * Must be non-null: onOpen and the cancel button call it without a check.
     */
    public NavigationListener listener;
    /**
     * Also told when the connection attempt starts and ends (the classic status bar shows it).
     */
    public TaskListener taskListener;
    /**
     * True when no address was passed in. onOpen forwards it to the listener in place of the
     * task's newConnection argument, and show3 uses it to pick the first focused field.
     */
    public boolean isNew;

    public int[] labelIds = new int[]{R.id.connect_label_ip, R.id.connect_label_username, R.id.connect_label_password};
    public int[] buttonIds = new int[]{R.id.dialog_button_container};
    /**
     * Each dialog instance has its own pool of three threads. Every connect click submits a task
     * there, so several attempts can run at once.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Hides the waiting view and shows the message. Each view is null-checked before use.
     */
    public void showError(String error) {
        if (waitingTips != null) {
            waitingTips.setVisibility(View.GONE);
        }

        if (errorTips != null) {
            errorTips.setText(error);
            errorTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskStarted(TaskHandle th) {
        if (taskListener != null) {
            taskListener.onTaskStarted(th);
        }
    }

    @Override
    public void onTaskFinished(TaskHandle th) {
        // Shows the waiting view and hides the error line before relaying to taskListener.
        waitingTips.setVisibility(View.VISIBLE);
        errorTips.setVisibility(View.GONE);
        if (taskListener != null) {
            taskListener.onTaskFinished(th);
        }
    }

    @Override
    public void onOpen(SmbNode item, boolean newConnection, String canonicalPath) {
        listener.onOpen(item, isNew, canonicalPath);
        dialog.dismiss();
        Toast.makeText(context, R.string.connect_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDirectory(String path) {
        // The given text is shown as the error line, and the dialog stays open.
        showError(path);
    }

    /**
     * A file report from the task has no effect here.
     */
    @Override
    public void onFile(String path) {

    }

    public ConnectDialog(final Context context, NavigationListener listener, TaskListener taskListener) {
        // No preset address, so the dialog starts in the new-server state.
        this(context, listener, taskListener, null);
    }

    public ConnectDialog(final Context context, NavigationListener listener, TaskListener taskListener, String ip) {

        this.context = context;
        this.listener = listener;
        this.taskListener = taskListener;
        dialog = DialogUtils.createDialogFromLayout(context, R.layout.dialog_multi_input, R.string.connect_title, buttonIds);
        dialog.setCanceledOnTouchOutside(false);
        final View root = dialog.getWindow().getDecorView();

        ResourceUtils.equalizeWidths(root, labelIds, false);

        ipEdit = (EditText) root.findViewById(R.id.edit1);
        ipEdit.setSelection(ipEdit.getText().length());
        usernameEdit = (EditText) root.findViewById(R.id.edit2);
        passwordEdit = (EditText) root.findViewById(R.id.edit3);
        rememberCheck = (CheckBox) root.findViewById(R.id.remember_pass);
        errorTips = (TextView) root.findViewById(R.id.error_tips);
        waitingTips = root.findViewById(R.id.waiting_tips);

        if (!TextUtils.isEmpty(ip)) {
            // Prefills the address form of ip and locks the field, so the user only supplies
            // credentials.
            this.ipEdit.setText(FileUtils.getSmbAddress(ip));
            this.ipEdit.setEnabled(false);
            isNew = false;
        } else {
            isNew = true;
        }

        final View positive = root.findViewById(R.id.connect_positive);
        positive.setOnClickListener(this);
        ((Button) positive).setText(this.context.getResources().getString(R.string.add));
        root.findViewById(R.id.connect_cancel).setOnClickListener(this);
        ipEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Evaluated as NEXT || (event non-null && key is Enter). Soft-keyboard actions can
                // arrive with a null event, and a hardware Enter arrives with a key event. Focus
                // moves to the next field 100 ms later.
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    requestFocusDelayed(usernameEdit, 100);
                    return true;
                }
                return false;
            }
        });

        usernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    requestFocusDelayed(passwordEdit, 100);
                    return true;
                }
                return false;
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Enter on the password field submits by clicking the positive button, so
                // the same empty-address check applies.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    positive.callOnClick();
                    return true;
                }
                return false;
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    positive.callOnClick();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Posts the focus request to the view's queue to run after the delay, instead of focusing now.
     */
    public final void requestFocusDelayed(final View v, int timeInMillis) {
        v.postDelayed(new Runnable() {

            @Override
            public void run() {
                v.requestFocus();
            }
        }, timeInMillis);
    }

    /**
     * Focus and keyboard are requested 100 ms after show, through the decor view's queue. A locked
     * address sends focus to the user name.
     */
    public void show3() {
        dialog.show();
        dialog.getWindow().getDecorView().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isNew) {
                    ipEdit.requestFocus();
                    DeviceUtils.showKeyboard(ipEdit);
                } else {
                    usernameEdit.requestFocus();
                    DeviceUtils.showKeyboard(usernameEdit);
                }
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.connect_positive:
                // An address made only of whitespace counts as empty and shows an error without
                // starting a task.
                if (TextUtils.getTrimmedLength(ipEdit.getText().toString()) == 0) {
                    showError(context.getString(R.string.error_server_can_not_be_empty));
                } else {
                    // The task arguments are, in order: the server URL built by
                    // SmbServers.toSmbUrl and passed through FileUtils.toDirectoryPrefix, the user
                    // name, and the password. The remember flag goes to the constructor.
                    new SmbConnectTask(context, this, this,
                            rememberCheck.isChecked())
                            .executeOnExecutor(
                                    executor,
                                    FileUtils.toDirectoryPrefix(
                                    SmbServers.toSmbUrl(ipEdit.getText().toString())),
                                    usernameEdit.getText().toString(),
                                    passwordEdit.getText().toString());
                }
                break;
            case R.id.connect_cancel:
                // Cancel reports the typed address through listener.onFile before closing.
                listener.onFile(ipEdit.getText().toString());
                dialog.dismiss();
                break;
        }
    }

}
