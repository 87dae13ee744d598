/*
 * Drives the file operations the app launches through IntentLauncher and its dialogs, on real
 * files in a JUnit temporary folder, and waits for the tasks to end on their worker threads. setUp
 * replaces TaskManager.instance with a subclass that records each ended task in ended and each
 * error in failures, so a test counts ended tasks to know when a step is done. The undo stack, the
 * recycle database and the bin folder persist across tests, so setUp empties them first; src then
 * holds a.txt ("alpha") and folder/b.txt ("bravo"), and dst starts empty. waitFor pumps the main
 * looper while it polls, so work posted to the main thread can run during the wait.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.RunningTasksActivity;
import com.melsavio.filemanager.tasks.BackgroundTaskNotificationService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.clipboard.Clipboard;
import app.db.RecycleDao;
import app.desktop2.FileNode;
import app.desktop2.VirtualChildFile;
import app.dialog.CleanConfirmDialog;
import app.dialog.FilePropertyDialog;
import app.storage.StorageConfig;
import app.tasks.IntentLauncher;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.SearchCallbacks;
import app.undo.UndoManager;
import app.util.FileUtils;
import app.undo.UndoRenameAction;

/**
 * The file operations the menus start, on real files: paste (copy, move, name clash), recycle bin,
 * rename with undo, search and the properties dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;
    /**
     * Every task that reached onSuccess or onFailure, in the order they ended; tests wait on its
     * size as a step counter.
     */
    private final List<BaseTask> ended = new ArrayList<>();
    /**
     * Errors passed to onFailure; most tests assert that this list stays empty.
     */
    private final List<Exception> failures = new ArrayList<>();
    private File src;
    private File dst;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is replaced before any task is launched, so every task the test starts
        // reports to this subclass; super runs first, so the manager's own handling still happens
        // before the task is recorded.
        TaskManager.instance = new TaskManager(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(BaseTask task) {
                super.onSuccess(task);
                ended.add(task);
            }

            @Override
            public void onFailure(BaseTask task, Exception error) {
                super.onFailure(task, error);
                failures.add(error);
                ended.add(task);
            }
        };
        // Undo actions left by an earlier test would otherwise change what popUndo and
        // undoStack.get(1) return.
        UndoManager.undoStack.clear();
        // The bin folder and the database connection outlive a test; each test starts with both empty.
        RecycleDao.INSTANCE = null;
        RecycleDao.getInstance(activity).clearAll();
        // listFiles returns null when the bin folder does not exist yet; the loop treats that case
        // as an empty bin.
        File[] inBin = new File(StorageConfig.recycleBinDir).listFiles();
        for (File f : inBin == null ? new File[0] : inBin) {
            FileUtils.deleteRecursively(f, null, null);
        }
        src = tmp.newFolder("src");
        dst = tmp.newFolder("dst");
        write(new File(src, "a.txt"), "alpha");
        File folder = new File(src, "folder");
        folder.mkdirs();
        write(new File(folder, "b.txt"), "bravo");
    }

    @Test
    public void copyPutsFileAndFolderIntoTargetAndKeepsSources() throws Exception {
        // Copies a file and a folder in one clip, so a single task must also recurse into
        // folder/b.txt.
        paste(Clipboard.ClipOp.OP_COPY, "a.txt", "folder");
        assertEquals("alpha", read(new File(dst, "a.txt")));
        assertEquals("bravo", read(new File(dst, "folder/b.txt")));
        assertTrue(new File(src, "a.txt").exists());
        assertTrue(new File(src, "folder/b.txt").exists());
    }

    @Test
    public void moveTakesFileAndFolderAwayAndClearsTheClipboard() throws Exception {
        paste(Clipboard.ClipOp.OP_MOVE, "a.txt", "folder");
        assertEquals("alpha", read(new File(dst, "a.txt")));
        assertEquals("bravo", read(new File(dst, "folder/b.txt")));
        assertFalse(new File(src, "a.txt").exists());
        assertFalse(new File(src, "folder").exists());
        assertTrue(Clipboard.isEmpty());
    }

    @Test
    public void nameClashOffersReplaceSkipCancel() throws Exception {
        // dst already has an a.txt holding "old", so pasting src/a.txt clashes with it.
        write(new File(dst, "a.txt"), "old");
        Clipboard.setClip(nodes(new File(src, "a.txt")), Clipboard.ClipOp.OP_COPY);
        IntentLauncher.pasteFileIntoDir(activity, FileNode.fromPath(dst.getPath()));
        // conflictDialog accepts only a showing dialog that has a replace button, so the wait ends
        // once the clash dialog is up and not on some earlier dialog.
        waitFor(() -> conflictDialog() != null);
        View root = conflictDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.skip).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.cancel_option).getVisibility());
        // Replace overwrites the target, so dst/a.txt ends up as "alpha" and one task ends with no
        // failure.
        root.findViewById(R.id.replace).performClick();
        waitFor(() -> ended.size() == 1);
        assertTrue(failures.isEmpty());
        assertEquals("alpha", read(new File(dst, "a.txt")));
    }

    @Test
    public void taskMovedToBackgroundIsNotifiedAndListedUntilItEnds() throws Exception {
        write(new File(dst, "a.txt"), "old");
        Clipboard.setClip(nodes(new File(src, "a.txt")), Clipboard.ClipOp.OP_COPY);
        IntentLauncher.pasteFileIntoDir(activity, FileNode.fromPath(dst.getPath()));
        waitFor(() -> conflictDialog() != null);
        Dialog conflict = conflictDialog();
        // The move-to-background button is looked for on every shown dialog, because it need not
        // be on the conflict dialog itself.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View toBackground = d.getWindow().getDecorView().findViewById(R.id.btn_move_task_to_bg);
            if (toBackground != null) {
                toBackground.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The task is still paused on the clash, so it stays the only active task.
        assertEquals(1, TaskManager.getInstance(activity).getActiveTasks().size());
        // Robolectric records started services instead of running them, so the show intent is read
        // back here and handed to a service built by hand, which must then go to the foreground.
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action_show_notify", show.getAction());
        BackgroundTaskNotificationService service = Robolectric.buildService(BackgroundTaskNotificationService.class).create().get();
        service.onStartCommand(show, 0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        RunningTasksActivity running = Robolectric.buildActivity(RunningTasksActivity.class).setup().get();
        ViewGroup list = running.findViewById(R.id.task_container);
        // The running-tasks screen shows two child views for the one active task.
        assertEquals(2, list.getChildCount());

        // The conflict dialog kept from before still answers clicks; Skip keeps dst/a.txt as
        // "old", ends the task, empties the active list and starts the hide action.
        conflict.getWindow().getDecorView().findViewById(R.id.skip).performClick();
        waitFor(() -> ended.size() == 1);
        assertEquals("old", read(new File(dst, "a.txt")));
        assertTrue(TaskManager.getInstance(activity).getActiveTasks().isEmpty());
        assertEquals("action_hide_notify", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void recycleThenRestoreBringsTheFileBackAndEmptyBinRemovesIt() throws Exception {
        File a = new File(src, "a.txt");
        // The delete goes to the recycle bin: the file is moved into StorageConfig.recycleBinDir
        // under its own name, and its original path is stored in RecycleDao under that name.
        IntentLauncher.launchDeleteList(activity, nodes(a));
        waitFor(() -> ended.size() == 1);
        assertFalse(a.exists());
        File inBin = new File(StorageConfig.recycleBinDir, "a.txt");
        assertTrue(inBin.exists());
        assertEquals(a.getPath(), RecycleDao.getInstance(activity).getPathByName("a.txt"));

        // Restore, as the bin's "recover" menu item starts it.
        IntentLauncher.launchTaskWithSourceList(activity, nodes(inBin));
        // Passing a file that lies inside the bin starts a restore to the path the database holds,
        // so the source leaves the bin.
        waitFor(() -> ended.size() == 2);
        assertEquals("alpha", read(a));
        assertFalse(inBin.exists());

        // Recycle again, then empty the bin through its confirmation.
        IntentLauncher.launchDeleteList(activity, nodes(a));
        waitFor(() -> ended.size() == 3);
        new CleanConfirmDialog(activity).show();
        // The positive button confirms the cleanup, which runs as the fourth task; after it both
        // the bin folder and the database rows are empty.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.positive).performClick();
        waitFor(() -> ended.size() == 4);
        assertTrue(failures.isEmpty());
        assertFalse(inBin.exists());
        assertTrue(RecycleDao.getInstance(activity).getAll().isEmpty());
    }

    @Test
    public void recyclingTwoFilesOfOneNameKeepsBothAndUndoRestoresTheRightOne() throws Exception {
        File a = new File(src, "a.txt");
        File other = new File(src, "folder/a.txt");
        write(other, "other");
        IntentLauncher.launchDeleteList(activity, nodes(a));
        waitFor(() -> ended.size() == 1);
        IntentLauncher.launchDeleteList(activity, nodes(other));
        waitFor(() -> ended.size() == 2);
        // The second file with the same name gets "(1)" inserted before its extension, so "a.txt"
        // in the bin still belongs to the first file.
        assertTrue(new File(StorageConfig.recycleBinDir, "a(1).txt").exists());

        // The undo of the second recycle restores "a(1).txt", the file that came from folder/.
        List<String> restored = ((app.undo.UndoRecycleAction) UndoManager.undoStack.get(1)).paths;
        IntentLauncher.launchTaskWithSourceArray(activity, restored.toArray(new String[0]));
        waitFor(() -> ended.size() == 3);
        assertEquals("other", read(other));
        // The first a.txt stays in the bin, which shows that only the selected entry came back.
        assertFalse(a.exists());
    }

    @Test
    public void renameThenUndoGivesTheOldNameBack() throws Exception {
        File a = new File(src, "a.txt");
        FileNode folderNode = FileNode.fromPath(src.getPath());
        // BrowserView is stubbed with a dynamic proxy: getRootItem answers the src folder, and
        // every other call returns null.
        BrowserView view = (BrowserView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BrowserView.class}, (p, m, args) -> "getRootItem".equals(m.getName()) ? folderNode : null);
        // Undoing an UndoRenameAction built with the new name performs the rename from a.txt to
        // renamed.txt; the wait also requires a non-empty undo stack, so this rename must push its
        // own reverse action.
        new UndoRenameAction(FileNode.fromPath(a.getPath()), "renamed.txt", view, false).undo(activity);
        File renamed = new File(src, "renamed.txt");
        waitFor(() -> renamed.exists() && !UndoManager.isUndoStackEmpty());
        assertFalse(a.exists());

        // Undoing the pushed reverse action renames the file back and keeps its content.
        UndoManager.popUndo().undo(activity);
        waitFor(a::exists);
        assertFalse(renamed.exists());
        assertEquals("alpha", read(a));
    }

    @Test
    public void openHandsTheViewerAContentUri() throws Exception {
        IntentLauncher.openFile(activity, FileNode.fromPath(new File(src, "a.txt").getPath()), null, null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.melsavio.filemanager.FileProvider", view.getData().getAuthority());
        // The viewer receives read access to a content URI from the app's FileProvider authority,
        // not a plain file path.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void searchFindsNestedFiles() throws Exception {
        write(new File(src, "folder/deep/needle-2.txt"), "x");
        write(new File(src, "needle-1.txt"), "x");
        final List<String> found = new ArrayList<>();
        // The count starts at -1 so the wait can tell that onSearchMatch has run at least once,
        // even when nothing matches.
        final int[] total = {-1};
        SearchCallbacks callbacks = new SearchCallbacks() {
            public void onSearchStarted(List<FileNode> seeds, String query) {
            }

            public void onSearchMatch(FileNode seed, String query, int count) {
                // The wait ends on the first call here, so the results must already have arrived
                // by then for the assertions below to hold.
                total[0] = count;
            }

            public void onSearchClosed() {
            }

            public void onSearchResults(List<FileNode> results, String query, int count) {
                for (FileNode n : results) {
                    found.add(n.getUri());
                }
            }
        };
        // The search root is src wrapped in a VirtualChildFile together with the query; the walk
        // must reach folder/deep.
        VirtualChildFile root = new VirtualChildFile(FileNode.fromPath(src.getPath()), "needle");
        new SearchTask(activity, null, callbacks, null, "needle", root).execute();
        waitFor(() -> total[0] >= 0);
        // Sorting removes the walk order; the full paths sort folder/deep/needle-2.txt before
        // needle-1.txt because 'f' comes before 'n'.
        Collections.sort(found);
        assertEquals(Arrays.asList(new File(src, "folder/deep/needle-2.txt").getPath(),
                new File(src, "needle-1.txt").getPath()), found);
        assertEquals(2, total[0]);
    }

    @Test
    public void propertiesCountFoldersFilesAndBytes() throws Exception {
        // folder now holds b.txt (5 bytes) and c.txt (10 bytes).
        write(new File(src, "folder/c.txt"), "0123456789");
        FilePropertyDialog dialog = new FilePropertyDialog(activity,
                nodes(new File(src, "folder"), new File(src, "a.txt")), null);
        dialog.show();
        View root = dialog.dialog.getWindow().getDecorView();
        // Two items are selected, the folder and a.txt, so the name field shows the
        // multi-selection text formatted with 1 and 1.
        assertEquals(activity.getString(R.string.multi_desc, 1, 1),
                ((TextView) root.findViewById(R.id.property_file_name)).getText().toString());
        // a.txt 5 + b.txt 5 + c.txt 10 bytes.
        TextView size = root.findViewById(R.id.property_size_value);
        // The size is added up after the dialog shows, so the text is polled until the byte total
        // "(20 " appears in it.
        waitFor(() -> size.getText().toString().contains("(20 "));
    }

    /**
     * Puts the named src entries on the clipboard with the given operation, pastes them into dst
     * and waits for that single task; if it fails, the assertion message lists the errors.
     */
    private void paste(Clipboard.ClipOp op, String... names) throws Exception {
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(src, names[i]);
        }
        Clipboard.setClip(nodes(files), op);
        IntentLauncher.pasteFileIntoDir(activity, FileNode.fromPath(dst.getPath()));
        waitFor(() -> ended.size() == 1);
        assertTrue(failures.toString(), failures.isEmpty());
    }

    /**
     * Returns null unless the latest dialog is showing and contains a replace button, so a
     * dismissed dialog or a different one does not count.
     */
    private static Dialog conflictDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.getWindow().getDecorView().findViewById(R.id.replace) != null ? d : null;
    }

    /**
     * The assertion fails the test at the first path that FileNode.fromPath cannot turn into a
     * node, instead of at a later, less clear step.
     */
    private static List<FileNode> nodes(File... files) {
        List<FileNode> list = new ArrayList<>();
        for (File f : files) {
            FileNode node = FileNode.fromPath(f.getPath());
            assertNotNull(node);
            list.add(node);
        }
        return list;
    }

    /** Runs the main looper until the condition holds, while the task threads work. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 seconds, counted in nanoseconds.
        long end = System.nanoTime() + 20_000_000_000L;
        // Each round moves the main looper's clock 20 ms ahead and sleeps 20 ms of real time, so
        // the worker threads can progress; that gives at most about 500 rounds.
        while (!condition.call() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition met right at the
        // deadline passes and a real timeout fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
