/*
 * Base activity that asks for storage runtime permissions and reports success through the
 * onPermissionsGranted hook, which subclasses override. requestStoragePermissions checks each
 * entry of StorageConfig.storagePermissions on API 23 and up and requests the missing ones with
 * request code 10, or calls the hook at once if none are missing. onRequestPermissionsResult then
 * sets permissionsGranted and either calls the hook or shows a dialog leading to the app settings.
 * It also holds a per-instance id and the fileFragment whose selection getSelectedPaths exposes.
 */
package com.melsavio.filemanager.activities;

import app.ui.callbacks.ActionCallback;
import app.classic.ClassicalFragment;
import app.dialog.ConfirmDialog;
import app.storage.StorageConfig;
import app.tasks.IntentLauncher;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.melsavio.filemanager.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityWithTmp extends FragmentActivity {
    /**
     * Static, so it is shared by every instance; getAndAdd hands each new instance a different
     * suffix even when two are created in the same millisecond.
     */
    public static AtomicInteger uniqueCounter = new AtomicInteger(1);

    public boolean permissionsGranted;
    /**
     * The counter is appended with no separator, e.g. millis 5000 and counter 3 give "50003".
     */
    public final String uniqueId = String.valueOf(System.currentTimeMillis()) +
            uniqueCounter.getAndAdd(1);
    public ClassicalFragment fileFragment;

    public void onPermissionsGranted() {}

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == 10) { // handled request

            // One denied entry is enough to stop; an empty grantResults array skips the loop, so
            // the activity is then treated as granted and the hook runs.
            for (int gr : grantResults) {
                if (gr != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;

                    // Ask the user to grant the permissions in the app settings
                    new ConfirmDialog(this,getString(
                            R.string.permission_need), new ActionCallback() {
                        @Override
                        public void onConfirm() {
                            IntentLauncher.openAppSettings(ActivityWithTmp.this,
                                    getPackageName());
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Closing the dialog finishes the activity, so it does not stay open
                            // without permissions.
                            finish();
                        }
                    }).show();
                    // Returning here leaves permissionsGranted false and skips the hook.
                    return;
                }
            }
            permissionsGranted = true;
            onPermissionsGranted();
        }
    }

    //用户选择的路径
    public Collection<String> getSelectedPaths() { return fileFragment != null ? fileFragment.getSelectedPaths() : null;}

    public void requestStoragePermissions() {
        List<String> needPermissions = new ArrayList<String>();

        List<String> storagePermissions = StorageConfig.storagePermissions;
        if (Build.VERSION.SDK_INT >= 23) { // Android M requires explicit permission check
            for (String p : storagePermissions) {
                // mark permission explicitly if not granted yet
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(p);
                }
            }
        }

        // Before API 23 the list stays empty, so the hook is called synchronously inside this
        // call.
        if (needPermissions.size() > 0) {
            // Request the missing runtime permissions
            String array[] = new String[needPermissions.size()];
            array = needPermissions.toArray(array);
            // Request code 10 must match the check in onRequestPermissionsResult, or the grant
            // result is ignored.
            ActivityCompat.requestPermissions(this, array, 10);
        } else {
            // permissions already granted or not applicable (pre M)
            onPermissionsGranted();
        }
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Returns the same value as getUniqueId.
     */
    public String getSourceId() {
        return uniqueId;
    }
}
