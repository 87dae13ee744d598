/*
 * Routes exceptions to the user and offers no-op sinks for exceptions that are deliberately
 * dropped.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.dialog.ErrorDialog;
import app.dialog.SelectDocumentTreeDialog;
import app.error.ErrorInfo;
import app.error.FileOperationException;

public class ErrorHandler {

	public static void ignoreException(Exception e) {

	}

    public static void ignoreThrowable(Throwable e) {

    }

    /**
     * A null context or exception shows nothing. In an Activity off PhoenixOS, a
     * FileOperationException opens the document-tree picker; an ErrorInfo in an Activity gets a
     * titled ErrorDialog; everything else becomes a short toast of the message.
     */
    public static void showError(Context context, Exception e) {
        if (context == null || e == null) {
            return;
        }
        boolean isActivity = context instanceof Activity;
        if (isActivity && e instanceof FileOperationException && !DeviceUtils.isPhoenixOs()) {
            new SelectDocumentTreeDialog((Activity) context).show();
        } else if (!(e instanceof ErrorInfo) || !isActivity) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            new ErrorDialog(context, ((ErrorInfo) e).getTitle(), e.getMessage(), ((ErrorInfo) e).getLevel()).show();
        }
    }
}
