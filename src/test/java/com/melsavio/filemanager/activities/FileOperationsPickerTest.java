/*
 * Drives the folder picker end to end under Robolectric. A plain activity asks IntentLauncher for
 * a single-folder pick, and the test builds DirSelectionActivity from the intent that request
 * started. It then opens the first listed entry that has a path, makes a new folder there and
 * confirms. Finally it checks that the returned path is a real directory whose parent is the entry
 * that was opened.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melsavio.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.tasks.IntentLauncher;
import app.ui.adapter.DirSelectionAdapter;

/**
 * The folder picker as the compress and extract dialogs open it: pick a folder, make a new one in
 * it, and hand the new folder back.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsPickerTest {

    @Test
    public void newFolderIsMadeInThePickedFolderAndReturned() {
        // Granted before the picker is built, so the picker already has storage access when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.pickSingleDir(caller, 0);
        // The shadow records the start instead of launching anything; building the picker from
        // this intent gives it the same extras a real launch would.
        Intent pick = shadowOf(caller).getNextStartedActivity();
        DirSelectionActivity picker = Robolectric.buildActivity(DirSelectionActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.list);
        // Entries with an empty path are skipped and the first one with a path becomes the parent;
        // if no entry had a path, getItem would run past the end.
        int folder = 0;
        while (((DirSelectionAdapter.DirItem) list.getAdapter().getItem(folder)).path.isEmpty()) {
            folder++;
        }
        String parent = ((DirSelectionAdapter.DirItem) list.getAdapter().getItem(folder)).path;
        // Clicking the row opens that folder, so the new-folder button below works inside it.
        list.performItemClick(list.getAdapter().getView(folder, null, list), folder, folder);

        picker.findViewById(R.id.btn_new_dir).performClick();
        picker.findViewById(R.id.btn_select).performClick();
        // Runs what the two clicks posted to the main looper before the result is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String chosen = shadowOf(picker).getResultIntent().getStringExtra("ret_dir_path");
        // The result must sit directly under the clicked folder and exist as a directory, which
        // shows the folder was really made and not only named.
        assertEquals(parent, new File(chosen).getParent());
        assertTrue(new File(chosen).isDirectory());
    }
}
