/*
 * Drives NodeManager through real folders in a temporary directory and watches only what it
 * reports back: listings arrive through PathDialogListener.onTargetChosen, search progress through
 * SearchCallbacks. Listing and searching finish asynchronously, so each test polls, running the
 * Robolectric main looper and sleeping, until the callback it expects has fired or a 20-second
 * deadline passes. The fields the callbacks write are the state shared between the anonymous
 * listeners and the tests. Navigation is checked as the UI does it: select a folder, open a child
 * taken from that folder's own listing, then go back through a BrowseHistory.
 */
package app.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.desktop2.FileNode;
import app.desktop2.VirtualChildFile;
import app.ui.callbacks.PathDialogListener;
import app.ui.callbacks.SearchCallbacks;
import app.util.BrowseHistory;

/**
 * Browsing as the phone-like modes do it: the NodeManager lists the selected folder, a child is
 * opened from the listing and back returns through the browse history; a search node searches.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Written by onTargetChosen and reset to null by waitForListing, so each wait needs a fresh
     * callback for its folder.
     */
    private FileNode listedFolder;
    private List<FileNode> listed;
    private final List<String> found = new ArrayList<>();
    /**
     * Stays -1 until onSearchMatch reports, which is what the search test waits for.
     */
    private int matchCount = -1;

    private final PathDialogListener listener = new PathDialogListener() {
        @Override
        public void onNameChanged(String name) {
        }

        @Override
        public void onTargetChosen(FileNode folder, String path, List<FileNode> entries, FileNode parent) {
            listedFolder = folder;
            listed = entries;
        }

        @Override
        public void onConfirm(boolean replace) {
        }
    };

    /**
     * Only the match count and the result names are kept; start and close events are ignored.
     */
    private final SearchCallbacks search = new SearchCallbacks() {
        @Override
        public void onSearchStarted(List<FileNode> seeds, String query) {
        }

        @Override
        public void onSearchMatch(FileNode seed, String query, int count) {
            matchCount = count;
        }

        @Override
        public void onSearchClosed() {
        }

        @Override
        public void onSearchResults(List<FileNode> results, String query, int total) {
            // addAll, so results delivered over several calls all collect in found.
            found.addAll(names(results));
        }
    };

    @Test
    public void listsAFolderOpensAChildAndGoesBack() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "sub").mkdir();
        new File(root, "sub/a.txt").createNewFile();
        new File(root, "b.txt").createNewFile();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NodeManager manager = new NodeManager(activity, listener, search);
        BrowseHistory history = new BrowseHistory();

        FileNode rootNode = FileNode.fromPath(root.getAbsolutePath());
        manager.setSelected(rootNode, false);
        // The history records the root page so that back() can later return to it.
        history.record(null, rootNode);
        assertEquals(List.of("b.txt", "sub"), waitForListing(rootNode));

        // The child is taken from the listing the manager produced, not built anew, so opening it
        // goes through the node the user would tap.
        FileNode sub = listed.get(names(listed).indexOf("sub"));
        // Opening a folder node navigates the manager into it, which makes it the selected item
        // and the root the previous node.
        sub.open(activity, manager);
        history.record(null, manager.getSelectedItem());
        assertEquals(List.of("a.txt"), waitForListing(sub));
        assertEquals(rootNode, manager.getPreviousNode());

        // Going back yields the recorded root entry; selecting its page must list the root again.
        manager.setSelected(history.back().page, false);
        assertEquals(List.of("b.txt", "sub"), waitForListing(rootNode));
        assertEquals(rootNode, manager.getSelectedItem());
    }

    @Test
    public void aSearchNodeSearchesBelowItsFolder() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "sub").mkdir();
        new File(root, "sub/report.txt").createNewFile();
        new File(root, "Report.doc").createNewFile();
        new File(root, "other.txt").createNewFile();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NodeManager manager = new NodeManager(activity, listener, search);

        // The query "report" finds Report.doc in the folder and report.txt one level down but not
        // other.txt, so matching ignores case and searches below the folder.
        manager.setSelected(new VirtualChildFile(FileNode.fromPath(root.getAbsolutePath()), "report"), false);
        // 20_000_000_000 ns is a 20-second deadline.
        long end = System.nanoTime() + 20_000_000_000L;
        while (matchCount < 0 && System.nanoTime() < end) {
            // idleFor runs tasks that background work posted to the main looper; the real sleep
            // gives worker threads time to post them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Sorted because the order of results is not fixed.
        Collections.sort(found);
        assertEquals(List.of("Report.doc", "report.txt"), found);
        assertEquals(2, matchCount);
    }

    private List<String> waitForListing(FileNode folder) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        // Waits for a listing of this folder specifically; a listing of another folder leaves the
        // loop running.
        while (!(folder.equals(listedFolder) && listed != null) && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Reached also on timeout, where this assertion reports the failure.
        assertTrue("no listing", folder.equals(listedFolder));
        List<String> names = names(listed);
        Collections.sort(names);
        // Cleared so a later wait for the same folder, as after going back to the root, cannot
        // pass on this old callback.
        listedFolder = null;
        return names;
    }

    private static List<String> names(List<FileNode> nodes) {
        List<String> names = new ArrayList<>();
        for (FileNode n : nodes) {
            // getName2 gives the display name used in all the expected lists.
            names.add(n.getName2());
        }
        return names;
    }
}
