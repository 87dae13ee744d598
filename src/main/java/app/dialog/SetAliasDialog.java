/*
 * Shows a titled single-input dialog prefilled with the current alias, fully selected on focus,
 * and passes the entered text to an AliasListener. Touching outside does not close it, and show
 * opens the soft keyboard after a short delay.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melsavio.filemanager.R;

import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.ResourceUtils;

public class SetAliasDialog implements View.OnClickListener {

    /**
     * Receives the entered alias, which is never empty. It is called even when the text equals the
     * old alias.
     */
    public interface AliasListener {
        void onAliasSet(String newAlias);
    }

    public Context context;
    public Dialog dialog;
    public String alias;
    public AliasListener listener;
    public EditText aliasInput;

    public SetAliasDialog(Context context, String alias, AliasListener listener) {
        this.context = context;
        this.listener = listener;
        this.alias = alias;
        dialog = DialogUtils.createTitledDialog(context, R.layout.dialog_single_input,
                context.getString(R.string.set_alias));
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = dialog.getWindow().getDecorView();
        ResourceUtils.equalizeWidths(dialogView, new int[]{R.id.set_alias_label}, false);
        aliasInput = (EditText) dialogView.findViewById(R.id.edit1);
        aliasInput.setText(alias);
        aliasInput.setSelectAllOnFocus(true);
        dialogView.findViewById(R.id.connect_positive).setOnClickListener(this);
        dialogView.findViewById(R.id.connect_cancel).setOnClickListener(this);
    }

    public void show() {
        this.dialog.show();
        // The keyboard request waits 200 ms through a Handler on the calling thread's looper, so
        // the dialog is up before the input gets the keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.showKeyboard(aliasInput);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_cancel:
                this.dialog.dismiss();
                break;
            case R.id.connect_positive:
                String newAlias = aliasInput.getText().toString();
                // Empty input shows the error tip and keeps the dialog open. Any other text closes
                // it, and a set listener gets the text whether or not it changed. For example,
                // alias "Home" left unchanged still calls onAliasSet("Home").
                if (TextUtils.isEmpty(newAlias)) {
                    dialog.getWindow().getDecorView().findViewById(R.id.empty_error_tips).setVisibility(View.VISIBLE);
                } else if (listener != null || newAlias.equals(alias)) {
                    if (listener != null) {
                        listener.onAliasSet(newAlias);
                    }
                    this.dialog.dismiss();
                } else {
                    this.dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

}
