/*
 * Drives MainActivity under Robolectric against a live Samba server and checks each result both in
 * the app's lists and in the server's local directory. startServer runs once per class and keeps
 * the directory that the script names on its last output line. setUp then gives each test an empty
 * share and cleared singletons. start chooses the UI mode through a preference before the activity
 * is built, and restart rebuilds it so only persisted state survives. Network work runs on real
 * threads, so idle and waitFor alternate main-looper steps with real sleeps.
 */
package app.browse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.RunApp;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.phone.fragment.FragmentPhone;
import com.melsavio.television.fragment.FragmentTelevision;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import app.classic.ClassicalFragment;
import app.data.FileRepository;
import app.desktop2.FileNode;
import app.home.FragmentPhoenixOne;
import app.model.ClickEvent;
import app.storage.StorageConfig;
import app.ui.adapter.NavigationAdapter;
import app.util.PreferenceStore;
import compat.PhoenixCompat;
import history.HistoryManager;

/**
 * SMB against a real server: Samba on 127.0.0.1 with SMB1 (tools/smb-server.sh, started here; the
 * tests fail when it cannot start). The device is on Wi-Fi with the address 127.0.0.2, so the
 * discovery of its /24 probes loopback only.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbTest {
    /**
     * The local account name is the SMB login that connect() types and that putCredentials stores.
     */
    static final String USER = System.getProperty("user.name");
    static final String PASSWORD = "smbtest";
    static final String SHARE = "smb://127.0.0.1/share/";
    /**
     * This is the directory the server exports, which is set once in startServer. Tests write
     * files here to put them on the share and read files here to check what the app wrote.
     */
    static File share;

    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Merging stderr into stdout means the loop below drains all the script's output, and any
        // error text can end up in the assertion message.
        Process p = new ProcessBuilder("tools/smb-server.sh").redirectErrorStream(true).start();
        String last = null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Only the last line is kept. On success it is the share's path, and on failure it is
            // the message reported below.
            for (String line; (line = r.readLine()) != null; ) {
                last = line;
            }
        }
        // The exit code is checked only after the output is fully read, so the script never waits
        // on a full pipe.
        assertEquals("tools/smb-server.sh: " + last, 0, p.waitFor());
        share = new File(last);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RunApp.onWifi(app, "127.0.0.2");
        // Each test is a fresh install: no singleton keeps the last one's state.
        Field finder = GarraDexFinder.class.getDeclaredField("instance");
        finder.setAccessible(true);
        finder.set(null, null);
        HistoryManager.instance = null;
        FileRepository.instance = null;
        // Only the top-level entries of the share are deleted. This is enough so that files from
        // an earlier test do not appear in the listings that open() compares exactly.
        for (File f : share.listFiles()) {
            f.delete();
        }
    }

    @After
    public void tearDown() {
        // This is null when a test failed before start() completed.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        PhoenixCompat.sInstance = null;
    }

    /**
     * MainActivity in the given mode: 3 phone, 1 classic; 4 is TV mode on a device without touch,
     * 2 Phoenix One on a Phoenix OS device.
     */
    void start(int mode) throws Exception {
        // Only mode 4 reports no touchscreen. Every other mode runs as a touch device.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, mode != 4);
        if (mode == 2) {
            ShadowSystemProperties.override("ro.phoenix.os.branch", "PhoenixOne");
            // Its home page shows how full the storage is.
            ShadowStatFs.registerStats("/", 8 << 20, 4 << 20, 4 << 20);
        }
        // This must be stored before buildActivity, because the activity reads it while it is
        // created.
        PreferenceStore.putInt(app, "FRAGMENT_TYPE_KEY", mode);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // idle(1) is 20 rounds of 50 ms on the looper plus 50 ms of real time, which gives the
        // first listing about a second.
        idle(1);
    }

    /** Closes the app and starts it again, as after a reboot: only what was saved is left. */
    void restart(int mode) throws Exception {
        // The controller is torn down and the same singletons as in setUp are cleared, so the new
        // activity sees only what was written to preferences or storage.
        controller.pause().stop().destroy();
        controller = null;
        HistoryManager.instance = null;
        FileRepository.instance = null;
        start(mode);
    }

    /** Fills the connect dialog the way a user does and presses its connect button. */
    static Dialog connect(String password) {
        // This takes the most recent dialog, so the caller must have just opened it. A second call
        // while that dialog still shows refills the same one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.edit2)).setText(USER);
        ((EditText) dialog.findViewById(R.id.edit3)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.remember_pass)).setChecked(true);
        dialog.findViewById(R.id.connect_positive).performClick();
        return dialog;
    }

    void menu(int id) {
        activity.getController().onItemSelected2(new ClickEvent(id, ""));
        // Idling afterwards runs whatever the menu action posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the folder in the phone page and waits for its listing: the given names. */
    void open(String uri, String... shown) throws Exception {
        activity.getSelector().setSelected(FileNode.fromPath(uri), true);
        waitFor(() -> {
            // Any item outside the requested folder means the previous listing is still shown, so
            // the wait continues.
            for (FileNode node : activity.getFileList().getItems()) {
                if (!node.getUri().startsWith(uri)) {
                    return false;
                }
            }
            // Names are compared as sets, so order and duplicates do not matter. Listing "up.txt",
            // "down.txt" in either order matches.
            return uri.equals(activity.getSelector().getSelectedItem().getUri())
                    && new HashSet<>(names()).equals(new HashSet<>(Arrays.asList(shown)));
        });
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (FileNode node : activity.getFileList().getItems()) {
            names.add(node.getName2());
        }
        return names;
    }

    FileNode select(String name) {
        for (FileNode node : activity.getFileList().getItems()) {
            if (name.equals(node.getName2())) {
                // This toggles the first item with that name. A name that is absent fails with the
                // current listing in the message.
                activity.getFileList().toggleItem(node);
                return node;
            }
        }
        throw new AssertionError(name + " not in " + names());
    }

    static void write(File f, String text) throws Exception {
        // Missing parent folders are created, so a test can write into a folder that does not
        // exist yet.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper while the network threads work, until the condition holds (60 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1200 rounds of 50 ms cap the wait at 60 s. The condition is tested before each round, so
        // the loop ends early once it holds.
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last full idle flushes posted work before the condition is checked one final time for
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    @Test
    public void discoveryOnLoopbackShowsTheServerOnThePhoneSmbPage() throws Exception {
        start(3);
        FragmentPhone phone = (FragmentPhone) activity.getCurrentFragment();
        activity.getSelector().setSelected(FileNode.fromPath("smb://"), true);
        RecyclerView list = phone.smb.mSmbContainer;
        // The list must have exactly two rows, and the second must carry an SmbNode tag. That
        // means one server was found.
        waitFor(() -> list.getChildCount() == 2 && list.getChildAt(1).getTag() instanceof SmbNode);
        // Page index 2 of the pager is the SMB page in phone mode.
        assertEquals(2, phone.pager.getCurrentItem());
        assertEquals("smb://127.0.0.1", ((SmbNode) list.getChildAt(1).getTag()).getUri());
        // The finder keeps what it found for the next start.
        waitFor(() -> PreferenceStore.getString2(app, "pref_key_saved_smb_servers").startsWith("127.0.0.1"));
    }

    @Test
    public void connectDialogRefusesAWrongPasswordAndOpensTheServerWithTheRightOne() throws Exception {
        start(3);
        FragmentPhone phone = (FragmentPhone) activity.getCurrentFragment();
        activity.getSelector().setSelected(FileNode.fromPath("smb://"), true);
        // The add action opens the connect dialog that connect() fills in.
        menu(R.id.add);
        Dialog dialog = connect("wrong");
        TextView error = dialog.findViewById(R.id.error_tips);
        // The error label appears only after the network attempt fails, so the test waits for it.
        // The dialog must stay open afterwards.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_connection_fail), error.getText().toString());
        assertTrue(dialog.isShowing());

        // This refills the same dialog, which is still the latest one. The wait below relies on
        // that to see it close.
        connect(PASSWORD);
        waitFor(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
        // The server found on the page now opens with the saved login: its share, then its files.
        write(new File(share, "hello.txt"), "hello");
        RecyclerView list = phone.smb.mSmbContainer;
        waitFor(() -> list.getChildCount() == 2 && list.getChildAt(1).getTag() instanceof SmbNode);
        list.getChildAt(1).performClick();
        // Tapping the server row moves to page 1 and lists its shares, here only "share".
        waitFor(() -> phone.pager.getCurrentItem() == 1 && names().equals(Arrays.asList("share")));
        FileNode shareNode = activity.getFileList().getItems().get(0);
        shareNode.open(activity, activity.getSelector());
        waitFor(() -> names().equals(Arrays.asList("hello.txt")));
    }

    @Test
    public void filesAreCopiedToAndFromTheShareThenRenamedAndDeletedThere() throws Exception {
        SmbServers.putCredentials(app, "127.0.0.1/", new String[]{USER, PASSWORD});
        File local = new File(StorageConfig.externalRoot, "SmbCopies");
        write(new File(local, "up.txt"), "going up");
        write(new File(share, "down.txt"), "coming down");
        start(3);
        // Copy a local file, paste it into the share.
        open(local.getPath(), "up.txt");
        select("up.txt");
        menu(R.id.copy);
        // The share lists only down.txt, because setUp emptied it and up.txt is not pasted yet.
        open(SHARE, "down.txt");
        menu(R.id.paste);
        // The copy is checked on the server's directory, not in the app's listing.
        waitFor(() -> new File(share, "up.txt").exists() && read(new File(share, "up.txt")).equals("going up"));
        // Copy a file of the share, paste it into the local folder.
        open(SHARE, "up.txt", "down.txt");
        select("down.txt");
        menu(R.id.copy);
        // Before the paste, the local folder still holds only up.txt.
        open(local.getPath(), "up.txt");
        menu(R.id.paste);
        waitFor(() -> new File(local, "down.txt").exists() && read(new File(local, "down.txt")).equals("coming down"));
        // Rename on the share through the rename dialog.
        open(SHARE, "up.txt", "down.txt");
        select("up.txt");
        menu(R.id.rename);
        // The rename action opens a dialog whose name field is replaced before confirming.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.folder_name)).setText("renamed.txt");
        rename.findViewById(R.id.positive).performClick();
        waitFor(() -> new File(share, "renamed.txt").exists() && !new File(share, "up.txt").exists());
        assertEquals("going up", read(new File(share, "renamed.txt")));
        // Delete on the share, confirmed in the dialog.
        open(local.getPath(), "up.txt", "down.txt");
        open(SHARE, "renamed.txt", "down.txt");
        select("renamed.txt");
        menu(R.id.delete);
        // Delete asks for confirmation first. Pressing positive runs it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitFor(() -> !new File(share, "renamed.txt").exists());
        // Only the selected file is removed, and its neighbour stays.
        assertTrue(new File(share, "down.txt").exists());
    }

    @Test
    public void aVideoOnTheShareIsStreamedToThePlayerByRanges() throws Exception {
        SmbServers.putCredentials(app, "127.0.0.1/", new String[]{USER, PASSWORD});
        // Each byte is computed from its own index (i=0 gives 0, i=1 gives 31, i=2 gives 62), so a
        // range served from the wrong offset would not match.
        byte[] video = new byte[200_000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31 + i / 256);
        }
        Files.write(new File(share, "clip.mp4").toPath(), video);
        start(3);
        open(SHARE, "clip.mp4");
        // A tap on the video hands the player a local HTTP address of the file.
        activity.getFileList().getItems().get(0).open(activity, activity.getSelector());
        // Opening the video starts a viewer intent instead of listing anything, and this returns
        // that intent.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString(), play.getDataString().startsWith("http://127.0.0.1:23456/"));
        HttpURLConnection range = (HttpURLConnection) new URL(play.getDataString()).openConnection();
        // An HTTP Range is inclusive, so 70000-70999 is 1000 bytes. That matches
        // copyOfRange(70000, 71000), whose end is exclusive, and the total of 200000 in
        // Content-Range.
        range.setRequestProperty("Range", "bytes=70000-70999");
        assertEquals(206, range.getResponseCode());
        assertEquals("bytes 70000-70999/200000", range.getHeaderField("Content-Range"));
        try (InputStream in = range.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(video, 70000, 71000), in.readAllBytes());
        }
        HttpURLConnection tail = (HttpURLConnection) new URL(play.getDataString()).openConnection();
        // An open-ended range runs to the end of the file: 199990 to 199999, which is the last 10
        // bytes.
        tail.setRequestProperty("Range", "bytes=199990-");
        assertEquals(206, tail.getResponseCode());
        try (InputStream in = tail.getInputStream()) {
            assertArrayEquals(Arrays.copyOfRange(video, 199990, 200000), in.readAllBytes());
        }
    }

    @Test
    public void theServerKeepsItsAliasAndTheShareStaysInHistoryAfterARestart() throws Exception {
        write(new File(share, "kept.txt"), "kept");
        start(1);
        ClassicalFragment classic = activity.fileFragment;
        // Classic mode builds its current node and fragment after setup, so the test waits before
        // it touches the sidebar.
        waitFor(() -> classic.currentNode != null && classic.currentFragment != null);
        // Connect from the sidebar's row: the server joins its network group, selected, and opens.
        NavigationAdapter nav = classic.navigationFragment.currentAdapter;
        // The sidebar row with path "smb:##" is the connect entry, and its title is checked next.
        int row = sidebarRow(nav, "smb:##");
        assertEquals(activity.getString(R.string.connect_title), ((NavigationAdapter.NavItem) nav.getItem(row)).title);
        classic.navigationFragment.navList.performItemClick(nav.getView(row, null, classic.navigationFragment.navList), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("", ((EditText) dialog.findViewById(R.id.edit1)).getText().toString());
        // An empty server field is refused at once, without network work, so the error is checked
        // with no wait.
        dialog.findViewById(R.id.connect_positive).performClick();
        assertEquals(activity.getString(R.string.error_server_can_not_be_empty),
                ((TextView) dialog.findViewById(R.id.error_tips)).getText().toString());
        connect(PASSWORD);
        // A successful connect opens the server root and lists its share.
        waitFor(() -> "smb://127.0.0.1/".equals(classic.currentNode.getUri()) && classicNames(classic).contains("share"));
        row = sidebarRow(nav, "smb://127.0.0.1/");
        // The new server's sidebar row is the checked one.
        assertEquals(row, classic.navigationFragment.navList.getCheckedItemPosition());
        // Its menu in the sidebar gives it an alias.
        nav.onItemLongClick(classic.navigationFragment.navList, nav.getView(row, null, classic.navigationFragment.navList), row, row);
        for (ClickEvent item : nav.popupMenu.items) {
            if (item.getId() == R.id.set_alias) {
                nav.onItemSelected2(item);
            }
        }
        // The alias dialog reuses the connect dialog's field and button ids.
        Dialog alias = ShadowDialog.getLatestDialog();
        ((EditText) alias.findViewById(R.id.edit1)).setText("Office");
        alias.findViewById(R.id.connect_positive).performClick();
        // Working in the share (copying a file there) records it in the history.
        FileNode shareNode = classic.currentFragment.getAllNodes().get(0);
        classic.showItem(shareNode, true);
        waitFor(() -> SHARE.equals(classic.currentNode.getUri()) && classicNames(classic).contains("kept.txt"));
        // Opening the first entry and copying it is the work that, per the comment above, records
        // the share in history.
        classic.currentFragment.adapter.selectAndOpen(0);
        classic.currentFragment.onCopySelected();

        restart(1);
        ClassicalFragment again = activity.fileFragment;
        waitFor(() -> again.currentNode != null && again.currentFragment != null);
        nav = again.navigationFragment.currentAdapter;
        // After the restart, the alias is still the sidebar title for the server.
        assertEquals("Office", ((NavigationAdapter.NavItem) nav.getItem(sidebarRow(nav, "smb://127.0.0.1/"))).title);
        again.showItem(FileNode.fromPath("smb://"), true);
        // The SMB page lists both the history entry for the share and the saved server.
        waitFor(() -> uris(again.smbFragment.smbItems).containsAll(Arrays.asList(SHARE, "smb://127.0.0.1")));
        // The phone, TV and Phoenix One SMB pages show the same history (and the server found).
        restart(3);
        FragmentPhone phone = (FragmentPhone) activity.getCurrentFragment();
        // This is checked without waiting, because the page already holds the history when the
        // fragment is shown.
        assertTrue(uris(phone.smb.items).contains(SHARE));
        assertTrue(phone.smb.mSmbContainer.getAdapter().getItemCount() > 0);
        // A tap on the history entry opens the share with the saved login.
        activity.getSelector().setSelected(FileNode.fromPath("smb://"), true);
        RecyclerView list = phone.smb.mSmbContainer;
        waitFor(() -> list.getChildCount() > 1 && list.getChildAt(1).getTag() instanceof SmbNode);
        // Here the second row is the share's history entry, not the server.
        assertEquals(SHARE, ((SmbNode) list.getChildAt(1).getTag()).getUri());
        list.getChildAt(1).performClick();
        waitFor(() -> names().equals(Arrays.asList("kept.txt")));
        // Working in it from the phone's menu keeps it in the history too.
        activity.getFileList().select(activity.getFileList().getItems().get(0));
        // No idle follows before the restart, so whatever records this copy must happen inside
        // this call.
        activity.getController().onItemSelected2(new ClickEvent(R.id.copy, ""));
        restart(4);
        FragmentTelevision tv = (FragmentTelevision) activity.getCurrentFragment();
        activity.getSelector().setSelected(FileNode.fromPath("smb://"), true);
        waitFor(() -> tv.smbFragment.items != null && uris(tv.smbFragment.items).containsAll(Arrays.asList(SHARE, "smb://127.0.0.1")));
        restart(2);
        FragmentPhoenixOne phoenix = (FragmentPhoenixOne) activity.getCurrentFragment();
        activity.getSelector().setSelected(FileNode.fromPath("smb://"), true);
        waitFor(() -> phoenix.smbFragment.items != null && uris(phoenix.smbFragment.items).contains(SHARE)
                && uris(phoenix.smbFragment.items).contains("smb://127.0.0.1"));
    }

    static int sidebarRow(NavigationAdapter nav, String path) {
        int row = 0;
        // This scans from row 0 and returns the first row whose path equals the given one exactly.
        while (!path.equals(((NavigationAdapter.NavItem) nav.getItem(row)).path)) {
            row++;
        }
        return row;
    }

    static List<String> uris(List<FileNode> nodes) {
        List<String> uris = new ArrayList<>();
        for (FileNode node : nodes) {
            uris.add(node.getUri());
        }
        return uris;
    }

    static List<String> classicNames(ClassicalFragment classic) {
        List<String> names = new ArrayList<>();
        // While the folder is still loading there are no nodes. The result is then empty, so waits
        // can poll before the listing exists.
        if (classic.currentFragment.getAllNodes() != null) {
            for (FileNode node : classic.currentFragment.getAllNodes()) {
                names.add(node.getName2());
            }
        }
        return names;
    }
}
