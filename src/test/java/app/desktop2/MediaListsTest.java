/*
 * Checks the media category lists and the recent-file list against rows inserted into an in-memory
 * media store. Each test writes real files under a temporary folder, adds a matching media-store
 * row for each through row(), then builds a list item or loader and compares the names it returns.
 * setUp registers MediaStoreRows under the media-store authority, so every content-resolver call
 * made here or by the code under test reaches that provider's table. The folder-deletion test goes
 * through the background media service and polls the table. The recent-files test also listens on
 * the shared event bus for the list that loading posts.
 */
package app.desktop2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.melsavio.filemanager.tasks.BackgroundMediaDBService;
import com.melsavio.phone.core.ProxyRecentFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.event.EventBus;
import app.event.ListUpdateEvent;
import app.home.list.HomeListLoader;

import rx.Subscription;

/**
 * The category and recent-file lists, read from media-store rows: albums per bucket, one category
 * with its stale rows cleaned up, and the recent files after the "clear recent" cut-off.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {
    /**
     * A fresh directory per test, removed afterwards, so files from one test never show up in
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The storage-read permission is granted up front because the lists under test read the
        // media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A new provider is registered for each test, so every test starts with an empty table.
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        root = tmp.newFolder("media");
    }

    /**
     * Creates the file on disk and inserts a row holding its absolute path. Because both exist, a
     * list that checks the disk keeps the entry unless the test deletes the file later. seconds
     * feeds both timestamps: the file gets milliseconds and the row gets seconds, so a value of
     * 300 gives a file time of 300 000 ms and date_modified 300.
     */
    private File row(String path, int mediaType, String mime, long seconds, String bucket) throws Exception {
        File f = new File(root, path);
        // Nested paths such as DCIM/Camera need their parents, because createNewFile fails when
        // the parent folder is missing.
        f.getParentFile().mkdirs();
        f.createNewFile();
        f.setLastModified(seconds * 1000);
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", f.getName());
        v.put("title", f.getName());
        v.put("mime_type", mime);
        v.put("media_type", mediaType);
        v.put("format", 0);
        v.put("date_modified", seconds);
        v.put("bucket_id", bucket);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
        return f;
    }

    /**
     * Keeps the nodes' order, so tests can assert ordering as well as content.
     */
    private static List<String> names(List<FileNode> nodes) {
        List<String> names = new ArrayList<>();
        for (FileNode n : nodes) {
            names.add(n.getName2());
        }
        return names;
    }

    @Test
    public void picturesAreListedAsAlbumsWithTheirCounts() throws Exception {
        row("DCIM/Camera/a.jpg", 1, "image/jpeg", 10, "cam");
        row("DCIM/Camera/b.jpg", 1, "image/jpeg", 11, "cam");
        row("Pictures/c.png", 1, "image/png", 12, "pics");
        row("Music/song.mp3", 2, "audio/mpeg", 13, "music");

        // Only the three media_type 1 rows count, and they fall in buckets cam and pics. That
        // gives two albums, and the audio row is left out.
        List<FileNode> albums = new CategoryIndexItem(1, 0).listChildren(false);

        assertEquals(2, albums.size());
        // The album is found by its folder name Camera, not by the bucket id cam. If no album has
        // that name, indexOf returns -1 and get throws.
        AlbumNode camera = (AlbumNode) albums.get(names(albums).indexOf("Camera"));
        assertEquals(2, camera.itemCount);
        List<String> inCamera = names(camera.listChildren(false));
        // Sorted because the test does not fix the order inside an album.
        Collections.sort(inCamera);
        assertEquals(List.of("a.jpg", "b.jpg"), inCamera);
    }

    @Test
    public void aCategoryListsExistingFilesAndDropsVanishedRows() throws Exception {
        row("Music/song.mp3", 2, "audio/mpeg", 13, "music");
        File gone = row("Music/gone.mp3", 2, "audio/mpeg", 14, "music");
        // The row for gone.mp3 stays while its file is deleted, which leaves a row with no file
        // behind it.
        assertTrue(gone.delete());
        row("Download/app.apk", 0, "application/vnd.android.package-archive", 15, "dl");

        // Category 2 is expected to give only the audio file that still exists, and category 6 the
        // media_type 0 package row.
        assertEquals(List.of("song.mp3"), names(new CategoryIndexItem(2, 0).listChildren(false)));
        assertEquals(List.of("app.apk"), names(new CategoryIndexItem(6, 0).listChildren(false)));
        // Listing must also remove the row whose file vanished, not just hide it.
        Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data like ?", new String[]{"%gone.mp3"}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    /** Deleting a folder drops its rows from the media lists, and not those of a file whose name begins with the folder's. */
    @Test
    public void deletingAFolderKeepsTheRowsOfItsNamesakes() throws Exception {
        // The parent of this file is .../Music/a, a plain string prefix of .../Music/ab.mp3. A
        // prefix match on paths would therefore also hit the sibling.
        File inFolder = row("Music/a/s.mp3", 2, "audio/mpeg", 13, "music");
        row("Music/ab.mp3", 2, "audio/mpeg", 14, "music");
        Intent intent = new Intent(app, BackgroundMediaDBService.class).setAction("action.totally.delete.files")
                .putExtra("files", new String[]{inFolder.getParent()});
        // The service does its work off the calling thread, so the test polls the table
        // afterwards.
        Robolectric.buildService(BackgroundMediaDBService.class, intent).create().startCommand(0, 1);
        // Polls for at most 500 rounds of 10 ms, about 5 s, and stops as soon as the folder's row
        // is gone.
        for (int i = 0; i < 500 && rows("%/s.mp3") > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, rows("%/s.mp3"));
        assertEquals(List.of("ab.mp3"), names(new CategoryIndexItem(2, 0).listChildren(false)));
    }

    /**
     * Counts the rows whose _data matches a LIKE pattern. The cursor is closed even if getCount
     * throws.
     */
    private int rows(String like) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data like ?", new String[]{like}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void recentFilesAreNewestFirstAndStopAtTheCutOff() throws Exception {
        // The rows are dated 100, 200, 300 and 400 s.
        row("Download/old.zip", 0, "application/zip", 100, "dl");
        row("Download/new.zip", 0, "application/zip", 300, "dl");
        row("DCIM/Camera/mid.jpg", 1, "image/jpeg", 200, "cam");
        row("Download/notes.txt", 0, "text/plain", 400, "dl");

        List<ListUpdateEvent> posted = new ArrayList<>();
        // Subscribes before loading so the event posted while loading is caught. Unsubscribing
        // right after keeps the shared bus from feeding this list during later tests.
        Subscription subscription = EventBus.getInstance().observeSecondary(ListUpdateEvent.class)
                .subscribe(posted::add);
        // The expected result fits a cut-off of 150 000 ms, that is 150 s. That falls between
        // old.zip at 100 s and mid.jpg at 200 s, so old.zip is the only row cut.
        List<FileNode> recents = new HomeListLoader(true, 0, 20, app, 150_000L)
                .loadRecentFiles(150_000L, 20, true);
        subscription.unsubscribe();

        List<String> files = new ArrayList<>();
        for (FileNode n : recents) {
            // Only ProxyRecentFile entries are file rows; any other entries are skipped here.
            if (n instanceof ProxyRecentFile) {
                files.add(n.getName2());
            }
        }
        // text files belong to the documents list, not the recent one
        assertEquals(List.of("new.zip", "mid.jpg"), files);
        // The list is expected to end with an entry that is not a file row.
        assertFalse(recents.get(recents.size() - 1) instanceof ProxyRecentFile);
        // the phone home shows the list it is handed as list 3
        assertEquals(3, posted.get(0).type);
        // The event must carry exactly the list the loader returned.
        assertEquals(recents, posted.get(0).items);
    }
}
