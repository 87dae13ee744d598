/*
 * Runs the Launcher activity, whose desktop fragment shows the files of StorageConfig.desktopDir
 * as icons on a grid. Each test starts from a desktop folder holding hello.txt, folderA and the
 * symbolic links, a fresh DesktopItemStore and a reset EventBus. Nodes live in
 * launcher.pageState.nodes; a node's index there is the id that gridModel stores for the cell it
 * occupies, its groupIndex is its column and its sortIndex its row. Opening an icon is checked
 * through the intent the launcher starts, and drops through DragEvents built by hand. Work
 * finishes asynchronously, so waitFor runs the main looper with a 20-second deadline until the
 * expected state appears.
 */
package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.launcher.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import app.classic.ClassicalFragment;
import app.desktop.DesktopItemStore;
import app.desktop2.DesktopShortcutFile;
import app.desktop2.DocumentShortcutFile;
import app.desktop2.FileNode;
import app.event.EventBus;
import app.storage.StorageConfig;
import app.util.PreferenceStore;

/**
 * The launcher desktop (mode 5) as the Launcher activity shows it: the desktop folder's files as
 * icons on the grid, positions kept in launcher.db, and icons that open folders.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherModeTest {
    private ActivityController<Launcher> controller;
    private LauncherFragment launcher;
    private DesktopFragment desktop;

    @Before
    public void setUp() throws Exception {
        // The last test's listings finish on the shared worker before this test's store is made.
        ((ExecutorService) FileManagerApplication.workerExecutor).submit(() -> { }).get();
        File dir = new File(StorageConfig.desktopDir);
        dir.mkdirs();
        new File(dir, "hello.txt").createNewFile();
        new File(dir, "folderA").mkdirs();
        // The bin directory exists so the recycle bin link has a real target.
        new File(StorageConfig.recycleBinDir).mkdirs();
        // The "My computer" and "Recycle bin" links a Phoenix OS device gets at its first start.
        DesktopShortcutFile.initSymbolicLinks();
        // Dropping the static store makes the next getInstance build a new one, reading positions
        // back from launcher.db.
        DesktopItemStore.instance = null;
        // The event bus is shared across tests, so it is reset before a new launcher is started.
        EventBus.getInstance().reset();
        start();
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = (LauncherFragment) controller.get().getCurrentFragment();
        desktop = (DesktopFragment) launcher.currentFragment;
        // The desktop listing loads asynchronously; hello.txt in the page's nodes marks it as
        // loaded.
        waitFor(() -> position("hello.txt") >= 0);
    }

    @Test
    public void theDesktopFolderShowsAsIcons() throws Exception {
        assertTrue(shows(desktop.gridLayout, "hello.txt"));
        assertTrue(shows(desktop.gridLayout, "folderA"));
        assertTrue(shows(desktop.gridLayout, RuntimeEnvironment.getApplication().getString(com.melsavio.filemanager.R.string.recyclebin)));
    }

    @Test
    public void aMovedIconKeepsItsCellAfterARestart() throws Exception {
        // Coordinates are built as column times cell width and row times cell height, plus 1 px so
        // each point falls inside its cell rather than on a border.
        FileNode hello = launcher.pageState.nodes.get(position("hello.txt"));
        int row = desktop.getRowCount() - 1;
        int column = desktop.getColumnCount() - 1;
        // The bottom-right cell starts empty, shown by id -1, so the move has an empty target.
        assertEquals(-1, desktop.gridModel.getId(row, column));
        desktop.moveItem(hello.groupIndex * desktop.getCellWidth() + 1, hello.sortIndex * desktop.getCellHeight() + 1,
                column * desktop.getCellWidth() + 1, row * desktop.getCellHeight() + 1);
        // After the move the target cell holds the id of hello.txt, its index in the page's nodes.
        waitFor(() -> desktop.gridModel.getId(row, column) == position("hello.txt"));

        controller.pause().stop().destroy();
        // A new process reads the positions back from launcher.db.
        DesktopItemStore.instance = null;
        start();
        FileNode moved = launcher.pageState.nodes.get(position("hello.txt"));
        // The reloaded node carries the stored row and column, and the grid places it there again.
        assertEquals(row, moved.sortIndex);
        assertEquals(column, moved.groupIndex);
        assertEquals(position("hello.txt"), desktop.gridModel.getId(row, column));
    }

    @Test
    public void openingAFolderIconBrowsesIt() throws Exception {
        // Opening folderA starts MainActivity with ACTION_VIEW; that intent is replayed below.
        Intent intent = open("folderA");
        // The window it starts is the file manager, browsing that folder.
        PreferenceStore.putInt(RuntimeEnvironment.getApplication(), "FRAGMENT_TYPE_KEY", 1);
        ClassicalFragment classic = Robolectric.buildActivity(MainActivity.class, intent).setup().get().fileFragment;
        String folder = new File(StorageConfig.desktopDir, "folderA").getPath();
        // The file manager's current node must end up as folderA itself, compared by path.
        waitFor(() -> classic.currentNode != null && folder.equals(classic.currentNode.getUri()));
    }

    @Test
    public void theRecycleBinLinkOpensTheBin() throws Exception {
        String bin = RuntimeEnvironment.getApplication().getString(com.melsavio.filemanager.R.string.recyclebin);
        Intent intent = open(bin);
        // Both sides pass through File so that path forms, for instance a trailing separator,
        // compare equal.
        assertEquals(new File(StorageConfig.recycleBinDir).getPath(), new File(intent.getData().getPath()).getPath());
    }

    @Test
    public void aShortcutDroppedOnTheFirstIconsCellIsNotStored() {
        FileNode first = launcher.pageState.nodes.get(0);
        // Id 0 shows that the first node occupies its own cell, the target of the shortcut drop.
        assertEquals(0, desktop.gridModel.getId(first.sortIndex, first.groupIndex));
        desktop.addShortcut("com.example.app", first.groupIndex * desktop.getCellWidth() + 1,
                first.sortIndex * desktop.getCellHeight() + 1);
        // The shortcut would be stored under this key; its absence shows the drop on an occupied
        // cell was refused.
        assertFalse(DesktopItemStore.getInstance(controller.get()).loadPositions(desktop.isPortrait)
                .containsKey("shortcut://com.example.app"));
    }

    @Test
    public void aRenamedDocumentLinkKeepsItsNewName() throws Exception {
        // The link's name holds three parts separated by ##, the last being the name shown; its
        // contents are the target path.
        File link = new File(StorageConfig.desktopDir, "symbolic##my_document##Docs");
        Files.write(link.toPath(), StorageConfig.documentsDir.getBytes());
        // Renaming changes only the last part of the file name, so the link keeps its target and
        // shows "Mine".
        new DocumentShortcutFile(StorageConfig.documentsDir, link.getPath()).rename("Mine");
        File renamed = new File(StorageConfig.desktopDir, "symbolic##my_document##Mine");
        assertTrue(renamed.exists());
        assertEquals("Mine", new DocumentShortcutFile(StorageConfig.documentsDir, renamed.getPath()).getName2());
    }

    @Test
    public void aDropMovesWithinTheVolumeAndCopiesWithTheCopyFlag() throws Exception {
        File moved = new File(StorageConfig.externalRoot, "moved.txt");
        File copied = new File(StorageConfig.externalRoot, "copied.txt");
        moved.createNewFile();
        copied.createNewFile();
        // A plain move from the same volume removes the source once the desktop copy exists.
        desktop.onDrag(desktop.gridLayout, drop(moved));
        waitFor(() -> new File(StorageConfig.desktopDir, "moved.txt").exists() && !moved.exists());
        // The copy flag (Ctrl held as the drag began).
        StorageConfig.storageReady = true;
        desktop.onDrag(desktop.gridLayout, drop(copied));
        waitFor(() -> new File(StorageConfig.desktopDir, "copied.txt").exists());
        // With the flag set the source is kept, so the drop copied rather than moved.
        assertTrue(copied.exists());
        // The desktop folder outlives the test: the next one starts with its own icons only.
        StorageConfig.storageReady = false;
        new File(StorageConfig.desktopDir, "moved.txt").delete();
        new File(StorageConfig.desktopDir, "copied.txt").delete();
        // A drop that carries only a content address, as an image from another app, is refused.
        assertFalse(desktop.onDrag(desktop.gridLayout, DragEvent.obtain(DragEvent.ACTION_DROP, 1, 1, 0, 0, 0, null, null,
                ClipData.newRawUri("", Uri.parse("content://media/external/images/media/1")), null, null, false)));
    }

    /** A drop from another window: the file's path as the clip, no local state. */
    private static DragEvent drop(File file) {
        // The clip is plain text holding the path, and the drag carries no local state.
        return DragEvent.obtain(DragEvent.ACTION_DROP, 1, 1, 0, 0, 0, null, null,
                ClipData.newPlainText("", file.getPath()), null, null, false);
    }

    /** Selects the named icon and opens it as a double click does; returns the window it starts. */
    private Intent open(String name) throws Exception {
        // selectAndOpen and openNode together open the icon at this index, as a double click
        // would.
        desktop.adapter.selectAndOpen(position(name));
        desktop.openNode();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(intent);
        // Every icon opened in these tests starts MainActivity with ACTION_VIEW.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    /**
     * Returns the index of the first node whose display name matches, or -1; that index is also
     * the node's id in gridModel.
     */
    private int position(String name) {
        for (int i = 0; i < launcher.pageState.nodes.size(); i++) {
            if (name.equals(launcher.pageState.nodes.get(i).getName2())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(View view, String text) {
        // Only the view's own visibility is checked, not that of its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A 20-second deadline; each pass runs 20 ms of looper time and sleeps 20 ms so worker threads
     * can progress, then a final check fails with "timed out".
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }
}
