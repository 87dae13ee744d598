package com.melsavio.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.AboutUsActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.phone.core.ProxyRecentFile;
import com.melsavio.phone.core.ProxyRecentFileSwitch;
import com.melsavio.phone.holder.ContentDoubleListHolder;
import com.melsavio.phone.holder.ContentGridItemHolder;
import com.melsavio.phone.holder.ContentListHolder;
import com.melsavio.phone.holder.ContentSimpleListHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ui.toast.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.desktop2.DeviceFile;
import app.desktop2.FileNode;
import app.menu.item.IconTextItem;
import app.model.ClickEvent;
import app.settings.SettingsMenu;
import app.storage.StorageConfig;

/**
 * Phone mode as MainActivity starts it on a touch device: home page, folder layouts, selection,
 * search and the new-folder dialog, on files made under the test's external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneModeTest {

    /** The media store the app queries, as a table of the files the test made. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The field is static so that setUp's inserts and the app's queries through the content
         * resolver reach the same table. Each onCreate replaces it.
         */
        public static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each provider starts empty.
            db = SQLiteDatabase.create(null);
            // The columns follow the names the test fills in below. Columns it never sets stay
            // null.
            db.execSQL("create table files (_id integer primary key, _data text, _display_name text, title text,"
                    + " mime_type text, media_type integer, format integer, date_modified integer, _size integer,"
                    + " bucket_id text, bucket_display_name text)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored, so every uri the app queries reads the same table.
            return db.query("files", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the uri. If the insert fails, db.insert returns -1 and
            // that is appended.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("files", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("files", values, selection, args);
        }
    }

    File docs;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    FragmentPhone phone;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static toast holder is cleared so that an earlier test's toast does not leak in.
        ToastHelper.toast = null; // a fresh process holds no toast of an earlier one
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider is registered before the activity is built, so the home page queries it
        // from the first load.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        docs = new File(StorageConfig.externalRoot, "Docs");
        docs.mkdirs();
        // The columns are chosen by extension: "song.mp3" gets audio/mpeg and media_type 2,
        // "holiday.mp4" gets video/mp4 and 3, and "notes.txt" gets text/plain and 0.
        for (String name : new String[]{"notes.txt", "song.mp3", "holiday.mp4"}) {
            File f = new File(docs, name);
            f.createNewFile();
            ContentValues v = new ContentValues();
            v.put("_data", f.getPath());
            v.put("_display_name", name);
            v.put("title", name);
            v.put("mime_type", name.endsWith("mp3") ? "audio/mpeg" : name.endsWith("mp4") ? "video/mp4" : "text/plain");
            v.put("media_type", name.endsWith("mp3") ? 2 : name.endsWith("mp4") ? 3 : 0);
            v.put("format", 0);
            // date_modified is stored in seconds, so milliseconds are divided by 1000.
            v.put("date_modified", System.currentTimeMillis() / 1000);
            app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        phone = (FragmentPhone) activity.getCurrentFragment();
        // Setup completes only once the recent-files adapter exists and the storage list has
        // entries.
        waitFor(() -> phone.home.recentFilesAdapter != null && !phone.home.dirsAdapter.getItems().isEmpty());
    }

    @After
    public void tearDown() {
        // The event bus outlives the test; its subscribers leave with the fragments.
        controller.pause().stop().destroy();
    }

    /** Runs the main looper and background work until the condition holds (5 s at most). */
    void waitFor(Callable<Boolean> condition) throws Exception {
        // 100 rounds with 50 ms sleeps cap the wait near 5 s. The looper is idled before each
        // check, so work it posted counts at once.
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

    void open(File dir) throws Exception {
        activity.getSelector().setSelected(FileNode.fromPath(dir.getPath()), true);
        // This fits only folders with exactly three entries, such as Docs after setUp.
        waitFor(() -> phone.pager.getCurrentItem() == 1 && phone.content.adapter.getItemCount() == 3
                && !phone.content.adapter.isEmpty());
    }

    List<String> listed() {
        List<String> names = new ArrayList<>();
        for (FileNode node : activity.getFileList().getItems()) {
            names.add(node.getName2());
        }
        return names;
    }

    void menu(String name, int id) {
        // The item is selected by its position in the listing. A name that is not listed gives
        // indexOf -1, and the get fails.
        activity.getFileList().select(activity.getFileList().getItems().get(listed().indexOf(name)));
        activity.getController().onItemSelected2(new ClickEvent(id, ""));
    }

    @Test
    public void pasteMoveAndDeleteShowInTheOpenFolder() throws Exception {
        // Other sits next to Docs with one file, so its listing changes visibly with each paste.
        File other = new File(docs.getParentFile(), "Other");
        other.mkdirs();
        new File(other, "old.txt").createNewFile();
        open(docs);
        menu("notes.txt", R.id.copy);
        activity.getSelector().setSelected(FileNode.fromPath(other.getPath()), true);
        // The test waits until Other's listing replaces Docs, before it pastes.
        waitFor(() -> listed().equals(java.util.Arrays.asList("old.txt")));
        activity.getController().onItemSelected2(new ClickEvent(R.id.paste, ""));
        waitFor(() -> listed().contains("notes.txt"));

        activity.getSelector().setSelected(FileNode.fromPath(docs.getPath()), true);
        waitFor(() -> listed().contains("song.mp3"));
        menu("song.mp3", R.id.move);
        activity.getSelector().setSelected(FileNode.fromPath(other.getPath()), true);
        // After the move, Other holds old.txt and the copied notes.txt until the move is pasted.
        waitFor(() -> listed().size() == 2);
        activity.getController().onItemSelected2(new ClickEvent(R.id.paste, ""));
        waitFor(() -> listed().contains("song.mp3"));
        // A move removes the source, unlike the earlier copy.
        assertFalse(new File(docs, "song.mp3").exists());

        // Other is still open, so this deletes the copy pasted there, not the one in Docs.
        menu("notes.txt", R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor(() -> !listed().contains("notes.txt"));
        assertFalse(new File(other, "notes.txt").exists());
    }

    @Test
    public void aboutShowsTheManifestsVersion() {
        SettingsMenu settings = (SettingsMenu) phone.mPhoneToolBar.popupMenu;
        // Clicking the about item starts AboutUsActivity, whose intent is picked up next.
        settings.onItemClick2(null, new IconTextItem(settings.createMenu().findItem(R.id.about)));
        // The activity is built from the started intent, as the system would launch it.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(activity.getString(R.string.about_app_version, "1.0"),
                ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
    }

    @Test
    public void homePageShowsStorageCategoriesAndRecentFiles() throws Exception {
        // Recent files show once the recent header's menu turns them on.
        FileNode header = phone.home.fileShareAdapter.getItems().get(phone.home.fileShareAdapter.getItemCount() - 1);
        ((ProxyRecentFileSwitch) header).onItemSelected2(new ClickEvent(R.id.stretch_recent_files, ""));
        // The list holds more than the recent files, so only ProxyRecentFile entries are counted
        // below.
        waitFor(() -> phone.home.recentFilesAdapter.getItems().size() > 1);
        assertEquals(0, phone.pager.getCurrentItem());
        // The first storage entry is the device's own storage.
        assertTrue(phone.home.dirsAdapter.getItems().get(0) instanceof DeviceFile);
        assertTrue(phone.home.mHomePageRecyclerDirs.getChildCount() > 0);
        assertEquals(4, phone.home.categoryAdapter.getItemCount());
        List<String> recent = new ArrayList<>();
        for (FileNode node : phone.home.recentFilesAdapter.getItems()) {
            if (node instanceof ProxyRecentFile) {
                recent.add(node.getName2());
            }
        }
        // Text files are left out of the recent list.
        assertTrue(recent.toString(), recent.contains("song.mp3") && recent.contains("holiday.mp4") && !recent.contains("notes.txt"));
    }

    @Test
    public void folderIsListedInEachLayout() throws Exception {
        open(docs);
        // The holder classes are indexed by layout type 1 to 4. Index 0 is unused, so mode doubles
        // as the index.
        Class<?>[] holders = {null, ContentListHolder.class, ContentGridItemHolder.class,
                ContentSimpleListHolder.class, ContentDoubleListHolder.class};
        int[] menuIds = {0, R.id.detail_view, R.id.grid_view, R.id.list_view, R.id.double_line_view};
        for (int mode = 1; mode <= 4; mode++) {
            // Each toolbar action switches the layout, and an idle lets the rebind happen before
            // the checks.
            phone.content.onToolbarAction(menuIds[mode]);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = phone.content.mContentRecycler;
            assertEquals(mode, phone.content.layoutManager.getLayoutType());
            // Every layout shows all three files as children.
            assertEquals(3, list.getChildCount());
            assertEquals(holders[mode], list.getChildViewHolder(list.getChildAt(0)).getClass());
        }
        // The folder keeps its last layout when it is opened again.
        open(docs);
        // The loop ends on type 4 (double line), and reopening the folder keeps it.
        assertEquals(4, phone.content.layoutManager.getLayoutType());
    }

    @Test
    public void longPressSelectsAndShowsEditBar() throws Exception {
        open(docs);
        // The second visible row is the one that gets pressed.
        View row = phone.content.mContentRecycler.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // The press lands 5 px inside the row's top-left corner, so it hits that row.
        MotionEvent press = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0);
        // A true result means the long press was consumed as a selection.
        assertTrue(phone.content.onLongPress(press));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, phone.statusBar.editButtonContainer.getVisibility());
        assertEquals(1, activity.getFileList().getSelectionSize());
        assertTrue(phone.isEnabled());
    }

    @Test
    public void searchFindsMadeFile() throws Exception {
        open(docs);
        phone.mPhoneToolBar.mPhoneHomePageTextSearch2.setText("holiday");
        // Done on the search field starts the search. The wait then lasts until searchInfo says it
        // has finished.
        phone.mPhoneToolBar.onEditorAction(phone.mPhoneToolBar.mPhoneHomePageTextSearch2, EditorInfo.IME_ACTION_DONE, null);
        waitFor(() -> phone.searchInfo != null && !phone.searchInfo.searching);
        List<String> names = new ArrayList<>();
        for (FileNode node : activity.getFileList().getItems()) {
            names.add(node.getName2());
        }
        // Only holiday.mp4 matches "holiday". The other two files are not listed.
        assertEquals("[holiday.mp4]", names.toString());
    }

    @Test
    public void aScrollBeforeThePostedRefreshBindsOnlyListedRows() throws Exception {
        // 40 new files plus the three from setUp make 43 entries.
        for (int i = 0; i < 40; i++) {
            new File(docs, "file" + i + ".txt").createNewFile();
        }
        activity.getSelector().setSelected(FileNode.fromPath(docs.getPath()), true);
        waitFor(() -> phone.pager.getCurrentItem() == 1 && phone.content.adapter.getItemCount() == 43);
        // The folder shrinks to two rows and the list scrolls before the posted notification runs.
        List<FileNode> items = activity.getFileList().getItems();
        // Items are removed from the backing list directly, leaving the first two, while the
        // adapter has not yet been notified.
        items.subList(2, items.size()).clear();
        phone.content.adapter.refresh();
        // The scroll runs before the looper delivers the refresh's posted work, so the binding
        // happens against the shrunken list.
        phone.content.mContentRecycler.scrollBy(0, 3000);
        shadowOf(Looper.getMainLooper()).idle();
        // After the posted refresh runs, the adapter reports only the two remaining rows.
        assertEquals(2, phone.content.adapter.getItemCount());
    }

    @Test
    public void emptyFolderNameIsRefused() throws Exception {
        open(docs);
        activity.getController().onItemSelected2(new ClickEvent(R.id.new_folder, ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("   ");
        dialog.findViewById(R.id.positive).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_cannot_rename_empty_name), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal so the name can be corrected.
        assertTrue(dialog.isShowing());
        assertFalse(new File(docs, "   ").exists());
        // No entry was created, so Docs still holds just its three files.
        assertEquals(3, docs.list().length);
    }
}
