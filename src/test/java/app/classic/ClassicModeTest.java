/*
 * Robolectric tests of classic mode. setUp stores mode 1, resets shared singletons and launches
 * MainActivity the way the splash screen does. It then builds a temporary folder top holding a
 * folder made and an empty f.txt. Tests drive ClassicalFragment directly and wait with waitFor
 * until the current node and its listing match the folder on disk. Helpers read the listed names,
 * select by name, simulate Ctrl shortcuts and answer the folder picker with a result intent.
 */
package app.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.SplashActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import app.data.FileRepository;
import app.desktop2.FileNode;
import app.event.EventBus;
import app.menu.item.IconTextItem;
import app.model.ClickEvent;
import app.ui.adapter.NavigationAdapter;
import app.model.BrowseEntry;
import app.util.PreferenceStore;

/**
 * Classic mode (mode 1) as MainActivity shows it when it was the mode chosen last: browsing, view
 * modes, history, search, sidebar collections and the keyboard commands of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicModeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private ClassicalFragment classic;
    private File top;

    @Before
    public void setUp() throws Exception {
        // The mode is saved before launch, which is what makes MainActivity open in classic mode.
        PreferenceStore.putInt(RuntimeEnvironment.getApplication(), "FRAGMENT_TYPE_KEY", 1);
        // Process-wide singletons keep earlier tests' screens and stores.
        EventBus.getInstance().reset();
        FileRepository.instance = null;
        // Registers an external storage directory so the app finds a primary storage when it
        // starts.
        ShadowEnvironment.addExternalDir("emulated/0");
        start();
        top = tmp.newFolder("top");
        new File(top, "made").mkdirs();
        new File(top, "f.txt").createNewFile();
    }

    /** Starts the app as its launcher icon does: the splash hands over to MainActivity. */
    private void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the exact intent the splash asked to start, extras included.
        controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivityForResult().intent).setup();
        classic = controller.get().fileFragment;
        assertNotNull(classic);
        // The start path is opened from a thread; wait for it before navigating.
        waitFor(() -> classic.currentNode != null && classic.currentFragment != null);
    }

    @Test
    public void everyViewModeListsTheFolder() throws Exception {
        show(top);
        // As the asserts show, setCategoryEnabled switches to the column list,
        // setNavigationEnabled to the grid and setSearchEnabled to the simple list; each view must
        // still draw made.
        classic.setCategoryEnabled(true, true);
        assertTrue(classic.currentFragment instanceof ColumnListFragment);
        assertTrue(shows(classic.currentFragment, "made"));
        classic.setNavigationEnabled(true, true);
        assertTrue(classic.currentFragment instanceof GridContentFragment);
        assertTrue(shows(classic.currentFragment, "made"));
        classic.setSearchEnabled(true, true);
        assertTrue(classic.currentFragment instanceof SimpleListFragment);
        assertTrue(shows(classic.currentFragment, "made"));
        // The simple list was saved for this folder and comes back on the next visit.
        show(new File(top, "made"));
        show(top);
        assertTrue(classic.currentFragment instanceof SimpleListFragment);
    }

    @Test
    public void backForwardAndUpMoveThroughTheFolders() throws Exception {
        File inner = new File(top, "made");
        show(top);
        show(inner);
        // goBack returns true when there was a folder to go back to; the move itself lands
        // asynchronously, hence the wait.
        assertTrue(classic.goBack());
        waitFor(() -> at(top));
        classic.goForward();
        waitFor(() -> at(inner));
        // Going up from top/made reaches top, the same place the back step reached.
        classic.goUpFolder();
        waitFor(() -> at(top));
    }

    @Test
    public void searchFindsANestedFile() throws Exception {
        File deep = new File(top, "made/deeper");
        // The needle sits two levels down, so the search must recurse below the opened folder.
        deep.mkdirs();
        new File(deep, "needle.txt").createNewFile();
        show(top);
        classic.setSearchKeyword("needle");
        waitFor(() -> names(classic.currentFragment).contains("needle.txt"));
        // The search result view must be visible while results are listed.
        assertEquals(View.VISIBLE, classic.searchResultView.getVisibility());
    }

    @Test
    public void aCollectionAddedInTheSidebarIsThereAfterARestart() throws Exception {
        show(top);
        // Adding posts work to the main looper, which is idled so the collection is stored before
        // the activity is destroyed.
        classic.navigationFragment.addToCollection(classic.currentNode);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        // Dropping the repository forces the restarted app to read its collections back from
        // storage.
        FileRepository.instance = null;
        start();
        FileRepository repository = FileRepository.getInstance();
        // The entry is built from the folder's key, and contains relies on BrowseEntry's equals to
        // match it.
        BrowseEntry entry = new BrowseEntry(FileNode.fromPath(top.getPath()).getKey(), "", false, null);
        assertTrue(repository.getCollections().get(repository.currentKey).contains(entry));
    }

    @Test
    public void ctrlCThenCtrlVThroughTheKeyHandlerCopiesAFile() throws Exception {
        File target = tmp.newFolder("target");
        show(top);
        // Selecting f.txt first makes it what Ctrl+C copies.
        select("f.txt");
        key(KeyEvent.KEYCODE_C);
        show(target);
        key(KeyEvent.KEYCODE_V);
        waitFor(() -> new File(target, "f.txt").exists());
        // It is a copy, not a move, so the source stays.
        assertTrue(new File(top, "f.txt").exists());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        show(top);
        FileNode file = select("f.txt");
        // A name made only of spaces counts as empty.
        classic.currentFragment.onRename2(file, "  ");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View root = dialog.getWindow().getDecorView();
        // The error text may land in either the message or the sub message, so both are joined
        // before checking.
        String shown = ((TextView) root.findViewById(R.id.dialog_error_msg)).getText() + "|"
                + ((TextView) root.findViewById(R.id.dialog_error_sub_msg)).getText();
        assertTrue(shown, shown.contains(classic.getString(R.string.error_cannot_rename_empty_name)));
        // The refused rename leaves the file under its old name.
        assertTrue(new File(top, "f.txt").exists());
    }

    @Test
    public void aTapOnASidebarEntryOpensItsPlace() throws Exception {
        show(top);
        ListView nav = classic.navigationFragment.navList;
        NavigationAdapter adapter = (NavigationAdapter) nav.getAdapter();
        int position = -1;
        // Finds the first sidebar row that is nested (depth not 0) and points to a place; position
        // stays -1 until then, and the first match ends the loop.
        for (int i = 0; i < adapter.getCount() && position < 0; i++) {
            NavigationAdapter.NavItem item = (NavigationAdapter.NavItem) adapter.getItem(i);
            position = item.depth != 0 && item.file != null ? i : -1;
        }
        FileNode place = ((NavigationAdapter.NavItem) adapter.getItem(position)).file;
        // performItemClick goes through the list's click listener just as a tap does.
        nav.performItemClick(adapter.getView(position, null, nav), position, position);
        waitFor(() -> place.equals(classic.currentNode));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theIconsViewShowsWholeNames() throws Exception {
        // The test runs under Robolectric's native graphics so text measuring is real, and shows
        // then needs the whole name as one visible TextView's text.
        new File(top, "notes-2026").createNewFile();
        show(top);
        classic.setNavigationEnabled(true, true);
        assertTrue(shows(classic.currentFragment, "notes-2026"));
    }

    @Test
    public void newFileTakesTheMenuItemsTitle() throws Exception {
        show(top);
        Menu menu = classic.currentFragment.createMenu();
        // Clicking the menu's new_file item must create a file named by that item's title plus
        // .txt in the current folder.
        classic.currentFragment.onItemClick2(null, new IconTextItem(menu.findItem(R.id.new_file)));
        waitFor(() -> new File(top, classic.getString(R.string.new_file) + ".txt").exists());
    }

    @Test
    public void browseInTheCompressDialogFillsItsPath() throws Exception {
        File picked = tmp.newFolder("picked");
        show(top);
        select("f.txt");
        // The compress action opens a dialog whose browse button asks for a folder.
        classic.currentFragment.onItemSelected2(new ClickEvent(R.id.compress, 0));
        pick(classic.currentFragment.compressDialog.dialog.getWindow().getDecorView(), picked);
        // The picked folder must come back into the dialog's path field.
        assertEquals(picked.getPath(), classic.currentFragment.compressDialog.pathEdit.getText().toString());
    }

    @Test
    public void aTarGzExtractsFromTheMenuIntoTheBrowsedFolder() throws Exception {
        File picked = tmp.newFolder("picked");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(top, "a.tar.gz")))) {
            // The file is only gzip-compressed, around a four-byte body, so extracting it yields
            // a.tar of exactly those 4 bytes.
            out.write("body".getBytes());
        }
        show(top);
        select("a.tar.gz");
        // The uncompress item must be enabled for this selection in this menu before it is used.
        assertTrue(classic.currentFragment.isMenuItemEnabled(R.id.uncompress, R.menu.normal_select_nodes_menu));
        classic.currentFragment.onItemSelected2(new ClickEvent(R.id.uncompress, 0));
        View dialog = classic.currentFragment.decompressDialog.dialog.getWindow().getDecorView();
        pick(dialog, picked);
        dialog.findViewById(R.id.positive).performClick();
        // Waiting on the length checks the extracted content, not only that a file appeared.
        waitFor(() -> new File(picked, "a.tar").length() == 4);
    }

    /** Browse in a dialog, then the folder picker answers with the folder. */
    private void pick(View dialog, File folder) {
        dialog.findViewById(R.id.browse_path).performClick();
        MainActivity activity = controller.get();
        // The picker itself never runs; its started intent is answered with RESULT_OK and the
        // folder under ret_dir_path.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("ret_dir_path", folder.getPath()));
        // The looper is idled after the result is delivered so the dialog updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(File dir) throws Exception {
        classic.showItem(FileNode.fromPath(dir.getPath()), true);
        // showItem loads on a thread, so the wait is required before any check.
        waitFor(() -> at(dir));
    }

    /** The folder is the current one and its listing has arrived. */
    private boolean at(File dir) {
        List<String> names = names(classic.currentFragment);
        // Removes one blank name from the listing before comparing, since dir.list() never yields
        // an empty name.
        names.remove("");
        return classic.currentNode != null && dir.getPath().equals(classic.currentNode.getUri())
                && new java.util.HashSet<>(names).equals(new java.util.HashSet<>(java.util.Arrays.asList(dir.list())));
    }

    private FileNode select(String name) {
        List<FileNode> nodes = classic.currentFragment.getAllNodes();
        for (int i = 0; i < nodes.size(); i++) {
            if (name.equals(nodes.get(i).getName2())) {
                // selectAndOpen selects the row by index, and the node at that index is returned
                // for callers that need it.
                classic.currentFragment.adapter.selectAndOpen(i);
                return nodes.get(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Ctrl+key as the keyboard sends it: Ctrl down, key down and up, Ctrl up. */
    private void key(int keyCode) {
        MainActivity activity = controller.get();
        activity.onKeyDown(KeyEvent.KEYCODE_CTRL_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
        // The key-down event carries META_CTRL_ON, and its key-up copy is made with changeAction
        // so both share the same meta state and times.
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON);
        activity.onKeyDown(keyCode, down);
        activity.onKeyUp(keyCode, KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        activity.onKeyUp(KeyEvent.KEYCODE_CTRL_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CTRL_LEFT));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> names(FileListFragment fragment) {
        List<String> names = new ArrayList<>();
        if (fragment.getAllNodes() != null) {
            for (FileNode node : fragment.getAllNodes()) {
                names.add(node.getName2());
            }
        }
        return names;
    }

    /** Whether the page's adapter draws a row or cell with the text. */
    private static boolean shows(FileListFragment fragment, String text) {
        for (int i = 0; i < fragment.adapter.getCount(); i++) {
            // Passing null as convertView asks the adapter for a fresh view for each row.
            View view = fragment.adapter.getView(i, null, fragment.rootView);
            if (hasText(view, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(View view, String text) {
        // Matches only visible TextViews whose whole text equals the name; a prefix or a hidden
        // label does not count.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Searches depth first through every child of a group.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, while the loading threads work. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s ahead; each step moves the looper clock 20 ms and sleeps 20 ms so
        // loading threads can finish.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The condition is checked once more so one met right at the deadline still passes.
        assertTrue("timed out", condition.call());
    }
}
