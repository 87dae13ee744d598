/*
 * Starts MainActivity as on a Phoenix OS device, with a system property naming the PhoenixOne
 * branch, granted storage permissions and registered StatFs figures, so the activity's current
 * fragment is a FragmentPhoenixOne. Each test drives that fragment's views (the home page, the
 * content list, the title bar, the SMB favourites panel) and then reads the activity's file list
 * or the files on disk. Loading is asynchronous, so waitFor repeatedly runs the main looper until
 * a condition holds. File operations such as recycling, recovering and emptying the bin are
 * started as a separate TaskActivity, and runTask builds that activity from the intent
 * MainActivity started. Tear-down destroys the activity and drops the PhoenixCompat instance so
 * the next test begins from its own settings.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.TaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.browse.StorageListCache;
import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import app.model.ClickEvent;
import app.storage.StorageConfig;
import compat.PhoenixCompat;

/**
 * Phoenix One mode as MainActivity starts it on a Phoenix OS device: the local home, opening
 * internal storage, the layout kept per folder and the SMB favourites panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class PhoenixOneModeTest {
    /**
     * A new controller and activity are made by every start(), including the restart within a
     * test.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    FragmentPhoenixOne phoenix;
    File docs;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without both grants the activity would have no readable external storage to list.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes MainActivity choose the Phoenix One layout;
        // recycleRestoreAndEmptyShowInTheOpenFolder overrides it again.
        ShadowSystemProperties.override("ro.phoenix.os.branch", "PhoenixOne");
        // Registers 1000 blocks with 500 free and 500 available, so size queries for the system
        // and external volumes have figures to report.
        ShadowStatFs.registerStats("/system", 1000, 500, 500);
        ShadowStatFs.registerStats(StorageConfig.externalRoot, 1000, 500, 500);
        // The volume list outlives a test; it is read again from this test's storage.
        StorageListCache.clear();
        // openStorage knows the listing has loaded when this folder appears in it.
        docs = new File(Environment.getExternalStorageDirectory(), "P1Docs");
        docs.mkdirs();
        start();
    }

    void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        phoenix = (FragmentPhoenixOne) activity.getCurrentFragment();
        // The home page's category adapter fills asynchronously; a non-empty adapter marks the
        // activity as ready.
        waitFor(() -> phoenix.localFragment.categoryAdapter != null && phoenix.localFragment.categoryAdapter.getItemCount() > 0);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The compat instance is static, so clearing it makes the next test create one under its
        // own property override.
        PhoenixCompat.sInstance = null;
    }

    /**
     * Up to 100 rounds of running the looper and sleeping 50 ms, about five seconds, then one last
     * run and an assertion that fails with "timed out".
     */
    void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    List<String> listed() {
        // Names are kept in the list's order, so an index from listed() also indexes getItems().
        List<String> names = new ArrayList<>();
        for (FileNode node : activity.getFileList().getItems()) {
            names.add(node.getName2());
        }
        return names;
    }

    void openStorage() throws Exception {
        // The internal storage button switches the pager to page 1, the content page, and lists
        // the external root.
        phoenix.localFragment.internalSdcardView.performClick();
        waitFor(() -> phoenix.fragmentPager.getCurrentItem() == 1 && listed().contains("P1Docs"));
    }

    /** Phoenix mode runs each task in its own TaskActivity, which the system starts. */
    void runTask() {
        // getNextStartedActivity hands back and consumes the last intent the activity started, so
        // each call runs one pending task.
        Robolectric.buildActivity(TaskActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void recycleRestoreAndEmptyShowInTheOpenFolder() throws Exception {
        // Both files lie in the external root next to P1Docs, the folder openStorage lists.
        new File(docs.getParentFile(), "c.txt").createNewFile();
        new File(docs.getParentFile(), "d.txt").createNewFile();
        // The recycle bin is reached where the Phoenix service runs without the PhoenixOne branch.
        ShadowSystemProperties.override("ro.phoenix.os.branch", "PhoenixOS");
        openStorage();
        // Toggling adds each file to the selection, so both are recycled together.
        activity.getFileList().toggleItem(activity.getFileList().getItems().get(listed().indexOf("c.txt")));
        activity.getFileList().toggleItem(activity.getFileList().getItems().get(listed().indexOf("d.txt")));
        activity.getController().onItemSelected2(new ClickEvent(R.id.phoenix_one_menu_recycle, ""));
        runTask();
        // The open folder refreshes without the recycled files.
        waitFor(() -> !listed().contains("c.txt") && !listed().contains("d.txt"));

        // Browsing to the bin directory shows both recycled files there.
        activity.getSelector().setSelected(FileNode.fromPath(StorageConfig.recycleBinDir), true);
        waitFor(() -> listed().contains("c.txt") && listed().contains("d.txt"));
        // select, unlike the toggles above, is used to pick c.txt alone for recovery.
        activity.getFileList().select(activity.getFileList().getItems().get(listed().indexOf("c.txt")));
        activity.getController().onItemSelected2(new ClickEvent(R.id.phoenix_one_recover, ""));
        runTask();
        waitFor(() -> !listed().contains("c.txt"));
        // Recovery puts the file back where it was recycled from.
        assertTrue(new File(docs.getParentFile(), "c.txt").exists());

        activity.getController().onItemSelected2(new ClickEvent(R.id.phoenix_one_clean_recycle, ""));
        // Emptying the bin first asks for confirmation; the positive button starts the task, and
        // d.txt then leaves the bin listing.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        runTask();
        waitFor(() -> !listed().contains("d.txt"));
    }

    @Test
    public void homeShowsFiveButtonsAndCategories() {
        assertEquals(0, phoenix.fragmentPager.getCurrentItem());
        HomeFragment home = phoenix.localFragment;
        // Titles and buttons are paired by index, so the two arrays must stay in the same order.
        int[] titles = {R.string.browse_net, R.string.recyclebin, R.string.storage_cleaner, R.string.phone_recent_file, R.string.main_storage};
        View[] buttons = {home.netNeighborView, home.recyclerBinView, home.storageCleanerView, home.recentFilesView, home.internalSdcardView};
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(buttons[i].isShown());
            assertEquals(activity.getString(titles[i]), ((TextView) buttons[i].findViewById(R.id.file_home_dir_title)).getText().toString());
        }
        int categories = 0;
        // Only CategoryIndexItem entries are counted, as the adapter may also hold other items.
        for (FileNode node : home.categoryAdapter.getItems()) {
            if (node instanceof CategoryIndexItem) {
                categories++;
            }
        }
        assertEquals(StorageConfig.rootDirSortOrders.length, categories);
        // Child views show the adapter was bound and laid out, not just filled.
        assertTrue(home.categoryRecycler.getChildCount() > 0);
    }

    @Test
    public void internalStorageListsMadeFolder() throws Exception {
        openStorage();
        assertTrue(phoenix.contentFragment.mContentRecycler.getChildCount() > 0);
        // The header for the content page is shown once a folder is open.
        assertEquals(View.VISIBLE, phoenix.titleFragment.rootView.findViewById(R.id.phoenix_one_header_at_content).getVisibility());
    }

    @Test
    public void layoutChoiceIsKeptForThePathAfterRestart() throws Exception {
        openStorage();
        phoenix.titleFragment.detailListTypeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1002 is the layout type the detail-list button selects.
        assertEquals(1002, phoenix.contentFragment.layoutManager.getLayoutType());
        // The destroyed activity is replaced by a new one, so the layout type must have been kept
        // outside it, for the opened path.
        controller.pause().stop().destroy();
        start();
        openStorage();
        assertEquals(1002, phoenix.contentFragment.layoutManager.getLayoutType());
        // The title bar's button state is restored along with the layout.
        assertTrue(phoenix.titleFragment.detailListTypeButton.isChecked());
    }

    @Test
    public void favouriteSmbEntryWithAliasShowsInPanel() throws Exception {
        // Selecting an SMB address shows the network neighbourhood area with its favourites panel.
        activity.getSelector().setSelected(FileNode.fromPath("smb://127.0.0.1/share/"), true);
        waitFor(() -> phoenix.netNeighborArea.getVisibility() == View.VISIBLE);
        phoenix.addFavourButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("Office");
        dialog.findViewById(R.id.connect_positive).performClick();
        waitFor(() -> phoenix.favourAdapter.getItemCount() == 1);
        assertEquals("Office", phoenix.favourAdapter.items.get(0).getName2());
        waitFor(() -> phoenix.favourList.getChildCount() == 1);
        assertEquals("Office", ((TextView) phoenix.favourList.getChildAt(0).findViewById(R.id.one_smb_right_area_title)).getText().toString());
    }

    @Test
    public void longPressSelectsAndShowsEditBar() throws Exception {
        openStorage();
        View row = phoenix.contentFragment.mContentRecycler.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A press 5 px inside the first row's top-left corner lands on that row.
        MotionEvent press = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0);
        assertTrue(phoenix.contentFragment.onLongPress(press));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, phoenix.statusBar.getVisibility());
        assertEquals(View.VISIBLE, phoenix.menuFragment.editButtonContainer.getVisibility());
        // The long press selects exactly the pressed row and shows the selection bar and edit
        // buttons.
        assertEquals(1, activity.getFileList().getSelectionSize());
    }
}
