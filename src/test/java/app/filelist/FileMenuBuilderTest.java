/*
 * Tests which context-menu items FileMenuBuilder enables, using a Robolectric activity, a
 * NodeManager with no callbacks and a SelectionModel holding a real text file, zip and folder made
 * in a temporary directory. Each test picks a selection through menuFor, which clears the model,
 * toggles the given nodes and asks the builder for a fresh menu. The builder also reads two pieces
 * of shared state: the manager's currentNode and the static Clipboard. The clipboard is cleared
 * before and after every test so a clip from one test cannot enable paste in another.
 */
package app.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;

import com.melsavio.filemanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.clipboard.Clipboard;
import app.desktop2.FileNode;
import app.storage.StorageConfig;

/**
 * Which context-menu items the builder enables for a file, a folder, a multi-selection, the folder
 * itself and the recycle bin.
 */
@RunWith(RobolectricTestRunner.class)
public class FileMenuBuilderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Its currentNode is the folder the menu is built for; tests reassign it directly instead of
     * browsing.
     */
    private NodeManager manager;
    private SelectionModel selection;
    private FileMenuBuilder builder;
    private FileNode text;
    private FileNode zip;
    private FileNode folder;

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume so it can serve as the
        // Context the menu is inflated with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both callbacks are null because these tests never list or search; the current folder is
        // set by hand below.
        manager = new NodeManager(activity, null, null);
        selection = new SelectionModel();
        // The builder holds the same manager and selection objects, so every later change to them
        // is seen by the next createMenu call.
        builder = new FileMenuBuilder(activity, manager, selection);
        File dir = tmp.newFolder("dir");
        text = node(new File(dir, "notes.txt"), false);
        zip = node(new File(dir, "pack.zip"), false);
        // Each node must exist on disk with the right kind (file or directory) before it is
        // wrapped, which node() ensures.
        folder = node(new File(dir, "photos"), true);
        // The current folder is the common parent of the three nodes.
        manager.currentNode = FileNode.fromPath(dir.getAbsolutePath());
        // The model's items are the listing that menuFor toggles among.
        selection.setItems(Arrays.asList(text, zip, folder));
        Clipboard.clear();
    }

    @After
    public void tearDown() {
        Clipboard.clear();
    }

    /**
     * Creates an empty file or a directory so that fromPath wraps a real entry; a false return
     * from mkdirs or createNewFile is ignored.
     */
    private static FileNode node(File f, boolean dir) throws Exception {
        if (dir) {
            f.mkdirs();
        } else {
            f.createNewFile();
        }
        return FileNode.fromPath(f.getAbsolutePath());
    }

    /**
     * Called with no nodes, this yields the menu for the folder itself. Clearing first means
     * menuFor(text, zip) selects exactly those two, whatever an earlier call selected.
     */
    private Menu menuFor(FileNode... selected) {
        selection.clearSelection();
        for (FileNode n : selected) {
            selection.toggleItem(n);
        }
        return builder.createMenu();
    }

    private static boolean enabled(Menu menu, int id) {
        // findItem returns null for an id the builder left out, so this throws instead of
        // answering false; it is only used for items expected to be present.
        return menu.findItem(id).isEnabled();
    }

    @Test
    public void aSingleFileCanBeOpenedWithRenamedAndShared() {
        Menu menu = menuFor(text);
        assertTrue(enabled(menu, R.id.open_mode));
        assertTrue(enabled(menu, R.id.rename));
        assertTrue(enabled(menu, R.id.share));
        assertTrue(enabled(menu, R.id.copy));
        assertFalse(enabled(menu, R.id.uncompress));
        // The .zip name enables uncompress where notes.txt did not.
        assertTrue(enabled(menuFor(zip), R.id.uncompress));
    }

    @Test
    public void aFolderIsNotOpenedWithOrShared() {
        Menu menu = menuFor(folder);
        assertFalse(enabled(menu, R.id.open_mode));
        assertFalse(enabled(menu, R.id.share));
        assertTrue(enabled(menu, R.id.rename));
        assertTrue(enabled(menu, R.id.compress));
    }

    @Test
    public void aMultiSelectionCannotBeRenamedAndSharesOnlyFiles() {
        Menu files = menuFor(text, zip);
        assertFalse(enabled(files, R.id.rename));
        assertFalse(enabled(files, R.id.open_mode));
        assertFalse(enabled(files, R.id.uncompress));
        assertTrue(enabled(files, R.id.share));
        // One folder in the selection disables share, although the same text file alone allows it.
        assertFalse(enabled(menuFor(text, folder), R.id.share));
    }

    @Test
    public void theFolderMenuPastesOnlyWhatWasCopied() {
        Menu empty = menuFor();
        assertTrue(enabled(empty, R.id.new_folder));
        assertTrue(enabled(empty, R.id.select_all));
        assertFalse(enabled(empty, R.id.paste));
        // Copying a file into the clipboard is what turns paste on for the folder menu.
        Clipboard.setClip(new ArrayList<>(List.of(text)), Clipboard.ClipOp.OP_COPY);
        assertTrue(enabled(menuFor(), R.id.paste));
        // Before any folder has loaded there is nowhere to paste.
        manager.currentNode = null;
        assertFalse(enabled(menuFor(), R.id.paste));
    }

    @Test
    public void theRecycleBinMenuRecoversTheSelectionAndEmptiesAFullBin() throws Exception {
        // The bin directory is created so that fromPath wraps a real folder as the current node.
        File bin = new File(StorageConfig.recycleBinDir);
        bin.mkdirs();
        manager.currentNode = FileNode.fromPath(bin.getAbsolutePath());
        FileNode trashed = node(new File(bin, "old.txt"), false);
        // The listing is replaced by the one trashed file so that menuFor can select it.
        selection.setItems(new ArrayList<>(List.of(trashed)));

        Menu none = menuFor();
        assertFalse(enabled(none, R.id.recover));
        assertTrue(enabled(none, R.id.clean_recycle));
        Menu one = menuFor(trashed);
        assertTrue(enabled(one, R.id.recover));
        assertTrue(enabled(one, R.id.delete));
        // Deleting the only file empties the bin on disk; the next menu no longer offers emptying
        // it, so the builder checks the bin's contents each time it builds.
        new File(bin, "old.txt").delete();
        assertFalse(enabled(menuFor(), R.id.clean_recycle));

        // A folder whose path merely begins with the bin's path is not treated as the bin: recover
        // is absent from its menu, not just disabled.
        File sibling = new File(StorageConfig.recycleBinDir + "2");
        sibling.mkdirs();
        manager.currentNode = FileNode.fromPath(sibling.getAbsolutePath());
        assertNull(menuFor().findItem(R.id.recover));
    }
}
