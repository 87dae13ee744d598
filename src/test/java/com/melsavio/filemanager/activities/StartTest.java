/*
 * Follows the launch path under Robolectric. SplashActivity checks for all-files access; without
 * it, the splash starts ManageAllFilesActivity for a result with request code 11. Once that result
 * arrives with the permission granted, the splash starts MainActivity with the launch intent's
 * data and finishes. With access already present it starts MainActivity at once.
 * ManageAllFilesActivity opens the system page for this package and decides its own result from
 * the permission check, not from the code that page returns. setUp resets the shared EventBus and
 * prepares the storage folders, the storage size and an external dir.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.event.EventBus;
import app.storage.StorageConfig;

/**
 * The start: SplashActivity, the all-files access it asks for, and MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The bus is a process-wide singleton: earlier tests' screens stay subscribed to it.
        EventBus.getInstance().reset();
        // The device's usual folders (the storage paths are fixed at the first test's set-up)...
        for (String dir : StorageConfig.quickAccessDirs) {
            new File(dir).mkdirs();
        }
        // and its size: 32 GB, half of it free.
        ShadowStatFs.registerStats(StorageConfig.externalRoot, 8 << 20, 4 << 20, 4 << 20);
        // Registers an external storage dir with the shadowed Environment before any screen
        // starts.
        ShadowEnvironment.addExternalDir("emulated/0");
    }

    @Test
    public void splashAsksForAllFilesAccessThenOpensMainWithTheLaunchIntent() {
        // MODE_DEFAULT on the manage_external_storage app-op means access has not been given, so
        // the splash has to ask for it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // This data path is what MainActivity must later report as its start path.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("/sdcard/Download")).setClass(app, SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();

        ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ManageAllFilesActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(11, ask.requestCode);
        assertFalse(splash.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The permission is granted before the result is delivered, so the splash finds access
        // when it checks again.
        shadowOf(splash).receiveResult(ask.intent, Activity.RESULT_OK, null);
        // Read from the for-result queue, which also records a plain startActivity, with request
        // code -1.
        Intent main = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the intent the splash started, so MainActivity carries the original launch
        // data.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("/sdcard/Download", activity.getStartPath());
        assertEquals(3, activity.modeTabs.getCurrentMode());
    }

    @Test
    public void splashWithAccessOpensMainAtOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        // -1 is the code Activity.startActivity passes on, so MainActivity is started without a
        // result being expected.
        assertEquals(-1, started.requestCode);
        // Nothing else is started, in particular no access request.
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
    }

    @Test
    public void manageAllFilesOpensThisAppsSettingsAndAnswersWhatTheUserChose() {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        ManageAllFilesActivity activity = Robolectric.buildActivity(ManageAllFilesActivity.class).setup().get();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // The page is opened for this package alone, through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // The settings screen answers RESULT_CANCELED whatever the user chose there.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The screen finishes as soon as the settings page answers.
        assertTrue(activity.isFinishing());
        // With the permission still missing, the answer passed back is RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(ManageAllFilesActivity.class).setup().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The same RESULT_CANCELED comes back from settings, yet with the permission now granted
        // the screen answers RESULT_OK, because its result follows the permission check.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
