/*
 * Drives DialogNewFolderorRename directly, with a dynamic Proxy implementing SelectionState whose
 * getSelectedItem returns the parent folder. tryName opens a fresh dialog for each attempt, types
 * the name, presses OK and waits for a toast. It then checks that the dialog stayed open and
 * returns the toast text. The test checks both refusal messages and that the folder still holds
 * only its existing child.
 */
package com.melsavio.phone.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melsavio.filemanager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

import app.desktop2.FileNode;
import app.filelist.SelectionModel;
import app.ui.callbacks.SelectionState;

/**
 * The new-folder dialog as the menus' "new folder" item opens it refuses an empty name and the
 * name of a folder that is already there.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsNewFolderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void emptyOrExistingNameIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File parent = tmp.newFolder("parent");
        new File(parent, "taken").mkdir();
        FileNode parentNode = FileNode.fromPath(parent.getPath());
        // Every method other than getSelectedItem returns null. If the dialog called a method with
        // a primitive return type, the proxy would throw.
        SelectionState browser = (SelectionState) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SelectionState.class}, (p, m, a) -> "getSelectedItem".equals(m.getName()) ? parentNode : null);

        // Whitespace-only input counts as an empty name.
        assertEquals(activity.getString(R.string.error_cannot_rename_empty_name), tryName(activity, browser, "   "));
        assertEquals(activity.getString(R.string.error_mkdir_fail), tryName(activity, browser, "taken"));
        // Neither attempt created anything: only "taken" remains, still a directory.
        assertEquals(1, parent.list().length);
        assertTrue(new File(parent, "taken").isDirectory());
    }

    private static String tryName(Activity activity, SelectionState browser, String name) throws Exception {
        // Cleared so the wait below sees only the toast that this attempt raises.
        ShadowToast.reset();
        DialogNewFolderorRename dialog = new DialogNewFolderorRename(activity, browser, new SelectionModel(), false);
        dialog.showDialog();
        dialog.mFolderName.setText(name);
        dialog.mPositive.performClick();
        // The 10 s deadline is in nanoseconds. Each round advances the main looper by 20 ms and
        // also sleeps, so background work can post its toast.
        long end = System.nanoTime() + 10_000_000_000L;
        while (ShadowToast.getLatestToast() == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // A refused name must leave the dialog open for another try.
        assertTrue("the dialog stays open", dialog.dialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }
}
