/*
 * Launches a single settings request and finishes when it returns, so the caller gets one result
 * per start.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

/**
 * Opens the system's all-files-access settings for this app and returns to the caller when the
 * user comes back: RESULT_OK when the system reports the access granted.
 */
public class ManageAllFilesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the request is still pending, so it is not launched a second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            try {
                // The request code is never checked; any result that returns here ends the
                // activity.
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                // no settings screen for it: return at once
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The answer comes from isExternalStorageManager, not from resultCode, so what counts is
        // the access state after the user returns.
        setResult(Environment.isExternalStorageManager() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
