/*
 * Gates entry to MainActivity. An agreement dialog is shown first when AgreementDialog.shouldShow
 * says so. Then comes the orientation setup and storage access: all-files access on Android R and
 * later, or runtime storage permissions on M through Q. After that the launching intent is
 * forwarded. Each path ends in navigateToMain, which is guarded to run once. It may be reached
 * directly, after ManageAllFilesActivity returns (request 11), or after all permissions are
 * granted (request 10). Any permission denial instead shows a dialog that can open the app's
 * settings and finishes the splash on dismiss.
 */
package com.melsavio.filemanager.activities;

import app.dialog.AgreementDialog;
import app.dialog.ConfirmDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.storage.StorageConfig;
import app.tasks.IntentLauncher;
import app.ui.callbacks.ActionCallback;
import app.util.DeviceUtils;
import app.util.Logger2;
import app.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Splash screen activity that handles permissions
 * before navigating to MainActivity.
 */
public class SplashActivity extends Activity {

    public boolean lockedOrientation = false;
    /**
     * Ensures MainActivity is started only once, however many result callbacks reach
     * navigateToMain.
     */
    public AtomicBoolean navigated = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.updateAdAvoidance(this);

        // Set the splash layout
        setContentView(R.layout.splash);

        boolean shouldShowCTA = AgreementDialog.shouldShow(this);
        if (shouldShowCTA) {
            // Show agreement dialog first
            new AgreementDialog(this, new AgreementDialog.AgreementListener() {
                @Override
                public void onAgree() {
                    // Writes false under the "CTA:TEST" preference and continues after a
                    // one-second delay instead of at once.
                    PrefsUtils.putBoolean(SplashActivity.this, "CTA:TEST", false);
                    // Small delay then continue
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setupOrientation();
                        }
                    }, 1000);
                }
            }).show();
        } else {
            setupOrientation();
        }
    }

    public final void setupOrientation() {
        lockedOrientation = DeviceUtils.isNonNavDevice(this);

        // Portrait is forced only below Android O, outside phoenix mode, and when isNonNavDevice
        // is false; otherwise the orientation is left to the system.
        if (!DeviceUtils.isPhoenixMode() && !lockedOrientation) {
            // Don't force orientation on O+
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        requestPermissions();
    }

    public void requestPermissions() {
        List<String> permissionList = new ArrayList<String>();
        List<String> permissions = StorageConfig.storagePermissions;
        final String[] permission_args;

        // On R and later the runtime permission list is not used; all-files access decides alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Logger2.debug("Sam.K", "external=" + Environment.isExternalStorageManager());
            if (!Environment.isExternalStorageManager()) {
                // Skips the next app-open ad before leaving for the settings screen. Code 11 is
                // matched in onActivityResult.
                FileManagerApplication.getInstance().skipNextAppOpenAd();
                Intent intent = new Intent(this, ManageAllFilesActivity.class);
                startActivityForResult(intent, 11);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collects only the permissions not yet granted. With two storage permissions and one
            // granted, a one-element array is requested under code 10.
            for (String permission : permissions) {
                int status = ContextCompat.checkSelfPermission(this, permission);

                if (status != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            if (permissionList.size() > 0) {
                permission_args = permissionList.toArray(new String[permissionList.size()]);
                ActivityCompat.requestPermissions(this, permission_args, 10);
                return;
            }
        }

        // Reached below M, when all-files access is already held, or when nothing is missing.
        navigateToMain();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug("Sam.K", "onActivityResult: " + requestCode + resultCode);
        // Continues to MainActivity whatever the result code and whether access was granted; the
        // checks here only log.
        if (requestCode == 11) {
            Logger2.debug("Sam.K", "onActivityResult: " + Environment.isExternalStorageManager());
            navigateToMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResult) {
        if (requestCode == 10) {
            // One denied entry is enough to show the dialog and stop. An empty result array skips
            // the loop and navigates.
            for (int result: grantResult) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    new ConfirmDialog(this, getString(R.string.permission_need),
                            new ActionCallback() {
                        @Override
                        public void onConfirm() {
                            IntentLauncher.openAppSettings(SplashActivity.this, getPackageName());
                        }
                    }, new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            SplashActivity.this.finish();
                        }
                    }).show();
                    return;
                }
            }
            navigateToMain();
        }
    }

    public void navigateToMain() {
        if (navigated.compareAndSet(false, true)) {
            Intent intent;
            if (getIntent() != null) {
                // Copies the launching intent, so its action, data and extras reach MainActivity
                // with only the target class changed.
                intent = new Intent(getIntent());
                intent.setClass(this, MainActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consume back and home keys during splash
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
