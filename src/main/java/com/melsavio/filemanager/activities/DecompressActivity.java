/*
 * Opens a decompress dialog for the archive given as the launching intent's data URI, and finishes
 * with a toast when that path does not resolve to an existing, readable node. When the
 * ChannelHelper check holds, a wake lock is kept from creation until onDestroy. Result code 1
 * carries a chosen directory that onPathResult passes to the dialog.
 */
package com.melsavio.filemanager.activities;

import app.desktop2.FileNode;
import app.dialog.DecompressDialog;
import app.util.RequestHandler;
import app.util.WakeLockManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.helpers.ChannelHelper;

public class DecompressActivity extends Activity {
    public DecompressDialog dialog;
    public WakeLockManager wakeLockManager;

    public final void onPathResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // "ret_dir_path" is the extra that DirSelectionActivity.returnSelectedDir sets.
            String path = data.getStringExtra("ret_dir_path");
            dialog.setPath(path);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChannelHelper.isLenovoLike()) {
            wakeLockManager = new WakeLockManager();
            wakeLockManager.acquireWakeLock();
        }

        Intent intent = getIntent();
        String packagePath = RequestHandler.getPathFromUri(this, intent.getData());
        FileNode node = FileNode.fromPath(packagePath);
        // Any failed check shows the toast and finishes before the dialog is made, so dialog stays
        // null.
        if (node == null || !(node.getExists()) || !node.getReadable()) {
            Toast.makeText(this, R.string.error_access_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        dialog = new DecompressDialog(this, getString(R.string.create_decompress), node);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // The lock exists only when the channel check passed in onCreate, hence the null check.
        if (wakeLockManager != null) wakeLockManager.releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                onPathResult(resultCode, data);
                break;
            default:
                break;
        }
    }
}
