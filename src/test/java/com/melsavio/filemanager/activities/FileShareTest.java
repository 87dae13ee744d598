/*
 * Runs the receiving and sending sides of the LAN share as two FileShareActivity instances in one
 * Robolectric process. The receiver's hotspot comes from the shadowed AP state. The sender's scan
 * results, connection info and DHCP data are fed through ShadowWifiManager, and system broadcasts
 * announce each change. Tests call open, then startHotspot, connect and pick in that order,
 * because each helper reads the dialog, fragment or started intent the step before left behind.
 * Transfers run on background threads, so waitFor polls a condition while draining the main
 * looper. tearDown destroys every controller kept in started.
 */
package com.melsavio.filemanager.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;

import com.melsavio.filemanager.R;
import com.melsavio.phone.core.ProxyFileShare;
import com.melsavio.phone.fragment.FragmentFileShareSchedule;
import com.melsavio.phone.fragment.FragmentFileShareSetting;
import com.melsavio.phone.fragment.FragmentReceiveFile;
import com.melsavio.phone.fragment.FragmentSendFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.classic.ClassicalFragment;
import app.desktop2.FileNode;
import app.model.FileItem;
import app.share.TcpServer;
import app.storage.StorageConfig;
import app.util.FsHelper;
import app.util.WifiApManager;

/**
 * LAN file share as the phone home's tiles start it: a receiver (hotspot and TcpServer on port
 * 4457) and a sender (scan, connect, pick, send) in one process, talking over 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileShareTest.ShadowHotspot.class)
public class FileShareTest {

    /** The hotspot state the system reports; the hidden call that turns it on is gone from the SDK. */
    @Implements(WifiManager.class)
    public static class ShadowHotspot extends ShadowWifiManager {
        /**
         * Static so a test can change it even though Robolectric creates the shadow instance;
         * setUp resets it for each test, and startHotspot sets it to 13 before waiting for the
         * receiver's server socket.
         */
        public static int apState;

        /**
         * Replaces the platform call, so the hotspot state the app reads comes from apState
         * instead of the real Wi-Fi service.
         */
        @Implementation
        protected int getWifiApState() {
            return apState;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private WifiManager wifi;
    /**
     * Every screen that open starts is kept here, so tearDown can pause, stop and destroy them all
     * before the next test.
     */
    private final List<ActivityController<FileShareActivity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Clears the singleton so that no WifiApManager from an earlier test carries over into
        // this one.
        WifiApManager.instance = null;
        // Every test starts with the hotspot in state 11; only startHotspot moves it on.
        ShadowHotspot.apState = 11;
        // The receiver's profile: the SSID checked below, CZ_FS_5_Bob, is built from this avatar
        // index and nickname.
        FsHelper.setNickname(app, "Bob");
        FsHelper.setAvatarIndex(app, 5);
    }

    @After
    public void tearDown() {
        for (ActivityController<FileShareActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    @Test
    public void twoFilesAndTheSenderProfileReachTheReceiver() throws Exception {
        File a = file("a.bin", 300_000);
        File b = file("b.txt", 1_000);
        FileShareActivity receiver = open(0);
        FragmentReceiveFile receive = startHotspot(receiver);
        assertEquals("CZ_FS_5_Bob", receive.ssid);

        FileShareActivity sender = open(1);
        // The sender picks another nickname and avatar on the settings screen.
        sender.findViewById(R.id.setting).performClick();
        idle();
        FragmentFileShareSetting setting = sender.settingFragment;
        setting.mNicknameValue.setText("Alice");
        // Selects avatar position 2; the receiver later reports avatarIndex 2 for the sender, so
        // the position is the index that is sent.
        setting.mAvatarGroup.performItemClick(null, 2, 2);
        setting.mPositive.performClick();
        idle();
        assertTrue(sender.getVisibleFragment() instanceof FragmentSendFile);
        assertEquals("Alice", ((FragmentSendFile) sender.currentFragment).mSenderNickname.getText().toString());

        // connect has to come before pick, because pick reads the picker intent the connection
        // started.
        connect(sender, receive.ssid);
        pick(sender, a, b);
        File gotA = new File(StorageConfig.receiveFilesDir, "a.bin");
        File gotB = new File(StorageConfig.receiveFilesDir, "b.txt");
        FragmentFileShareSchedule sent = (FragmentFileShareSchedule) sender.scheduleFragment;
        FragmentFileShareSchedule got = (FragmentFileShareSchedule) receiver.scheduleFragment;
        // Both sides finish on background threads. The receiver must hold both items, all
        // finished, and no longer be transferring before the bytes are compared; otherwise a
        // half-written file could be read.
        waitFor(() -> FsHelper.allFinished(sent.transfers) && got.transfers.size() == 2
                && FsHelper.allFinished(got.transfers) && !got.transferring);
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(gotA.toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(gotB.toPath()));
        // The completed receive ends in status 3, while the cancelled one in the next test ends in
        // 4.
        assertEquals(3, got.transfers.get(0).getStatus());
        assertEquals(sender.getString(R.string.receive_finish), receiver.mTitleText.getText().toString());
        // Each side shows the other one's avatar and nickname.
        assertEquals("Alice", got.peerName);
        assertEquals(2, got.avatarIndex);
        assertEquals("Bob", sent.peerName);
        assertEquals(5, sent.avatarIndex);
    }

    @Test
    public void backTwiceDuringATransferCancelsIt() throws Exception {
        // 64 << 20 is 67,108,864 bytes, large enough that the transfer is still running when back
        // is pressed.
        File big = file("big.bin", 64 << 20);
        FileShareActivity receiver = open(0);
        FragmentReceiveFile receive = startHotspot(receiver);
        FileShareActivity sender = open(1);
        connect(sender, receive.ssid);
        // The send queue waits until the progress screen shows.
        CountDownLatch hold = new CountDownLatch(1);
        // This task is queued on the send executor ahead of the send and holds it until the latch
        // is released, so the schedule screen can be checked before any bytes move.
        FragmentSendFile.executor.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        pick(sender, big);
        idle();
        FragmentFileShareSchedule sent = (FragmentFileShareSchedule) sender.scheduleFragment;
        assertTrue(sender.getVisibleFragment() == sent);
        FileItem item = sent.transfers.get(0);
        // Releasing the latch lets the send start now that the schedule screen is showing.
        hold.countDown();
        // The receiver does not read yet, so the sender is stuck in the middle of the file.
        long end = System.currentTimeMillis() + 10_000;
        // Polls directly with its own 10 s limit and does not drain the looper, unlike waitFor.
        while (item.getStatus() != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(2, item.getStatus());
        back(sender);
        // A single back press leaves the transfer running; only the second press cancels it.
        assertEquals(2, item.getStatus());
        back(sender);
        FragmentFileShareSchedule got = (FragmentFileShareSchedule) receiver.scheduleFragment;
        waitFor(() -> item.getStatus() == 4 && got.transfers.size() == 1 && FsHelper.allFinished(got.transfers));
        // Awaiting an empty task on TcpServer's executor waits for the work queued ahead of it
        // there, and idle then runs what that work posted, so the receiver's clean-up is done
        // before the file is checked.
        TcpServer.executor.submit(() -> { }).get();
        idle();
        assertEquals(4, got.transfers.get(0).getStatus());
        // The cancel must not leave a partial file in the receive folder.
        assertFalse(new File(StorageConfig.receiveFilesDir, "big.bin").exists());
    }

    @Test
    public void withNoTaggedNetworkTheSendScreenOffersARetry() throws Exception {
        FileShareActivity sender = open(1);
        FragmentSendFile send = (FragmentSendFile) sender.currentFragment;
        // The scan returns only an SSID that lacks the CZ_FS_ form the receiver advertises.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeWifi")));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        // Right after the scan the retry offer is still hidden; it appears only once the scan
        // timer runs out.
        assertEquals(View.GONE, send.mRetryContainer.getVisibility());
        // The scan's 30 s run out (the timer reads the wall clock).
        send.scanTimer.startTime -= 31_000;
        waitFor(() -> send.mRetryContainer.getVisibility() == View.VISIBLE);
        // No label was added for the unrelated network.
        assertEquals(0, send.mRandomView.getChildCount());
    }

    @Test
    public void theInvitationSharesTheAppsOwnPackage() throws Exception {
        FileShareActivity sender = open(1);
        FragmentSendFile send = (FragmentSendFile) sender.currentFragment;
        Spanned link = (Spanned) send.mInvitation.getText();
        // Clicks the span inside the invitation text, the way a tap on the link would.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(send.mInvitation);
        idle();
        assertTrue(sender.getVisibleFragment() == sender.invitationFragment);
        // Bluetooth is off: the system is asked to turn it on first.
        sender.invitationFragment.mShareByBluetooth.performClick();
        Intent enable = shadowOf(sender).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Reports Bluetooth as enabled, which lets the screen go on to start the share intent.
        shadowOf(sender).receiveResult(enable, Activity.RESULT_OK, null);
        Intent share = shadowOf(sender).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri apk = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melsavio.filemanager.FileProvider", apk.getAuthority());
        // The stream is served through the app's FileProvider, and its path ends with the path of
        // the installed package file.
        assertTrue(apk.getPath(), apk.getPath().endsWith(app.getPackageResourcePath()));
    }

    /** Starts the screen as the phone home's send (1) or receive (0) tile does. */
    private FileShareActivity open(int direction) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // ProxyFileShare starts the screen from a plain home activity. The started intent is
        // captured and used to build FileShareActivity, so the screen gets the same extras the
        // tile sends.
        new ProxyFileShare(direction).open(home, null);
        ActivityController<FileShareActivity> controller =
                Robolectric.buildActivity(FileShareActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Agrees to turn Wi-Fi off; the system then brings up the hotspot the screen asked for. */
    private FragmentReceiveFile startHotspot(FileShareActivity receiver) throws Exception {
        FragmentReceiveFile receive = (FragmentReceiveFile) receiver.currentFragment;
        // Confirms the dialog that asks to turn Wi-Fi off; after that, Wi-Fi must be disabled.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertFalse(wifi.isWifiEnabled());
        WifiConfiguration ap = new WifiConfiguration();
        ap.SSID = receive.ssid;
        // The reported hotspot configuration is given the SSID the receiver generated, and only
        // then is the AP state raised.
        wifi.setWifiApConfiguration(ap);
        ShadowHotspot.apState = 13;
        // Waits until the receiver's share task exists and has opened its server socket, so the
        // sender has something to connect to.
        waitFor(() -> receive.fileShareTask != null && receive.fileShareTask.serverSocket != null);
        return receive;
    }

    /** The scan finds the receiver; a tap on it joins its hotspot, whose server is this machine. */
    private void connect(FileShareActivity sender, String ssid) throws Exception {
        FragmentSendFile send = (FragmentSendFile) sender.currentFragment;
        // Two networks are reported; the unrelated one checks that only the receiver's SSID gets a
        // label.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeWifi"), scan(ssid)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        View label = null;
        for (int i = 0; i < send.mRandomView.getChildCount(); i++) {
            View child = send.mRandomView.getChildAt(i);
            // Each label carries its SSID as a tag under view_tag_key, which is how the receiver's
            // label is found.
            if (ssid.equals(child.getTag(R.id.view_tag_key))) {
                label = child;
            }
        }
        assertNotNull(label);
        assertEquals(1, send.mRandomView.getChildCount());
        label.performClick();
        assertEquals(View.VISIBLE, send.mProgressContainer.getVisibility());
        // The connection info naming that SSID, the DHCP data and the network-state broadcast
        // together are what move the sender to connected.
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid(ssid.getBytes()).build());
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps an IPv4 address as an int with the first octet in the low byte, so this
        // value is the loopback address written in that order.
        dhcp.serverAddress = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idle();
        assertTrue(send.connected);
    }

    /** In the file picker opened on connecting, the files are checked in their folder and confirmed. */
    private void pick(FileShareActivity sender, File... files) throws Exception {
        // The picker is built fresh here, so storage permissions are granted before it starts
        // listing files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is the picker intent that connecting started; the picker's result is fed back to
        // the sender against the same intent at the end.
        Intent intent = shadowOf(sender).getNextStartedActivityForResult().intent;
        DirSelectionActivity picker = Robolectric.buildActivity(DirSelectionActivity.class, intent).setup().get();
        ClassicalFragment classic = picker.fileFragment;
        // Advances the main looper clock by 200 ms so that the delayed posts in the picker's
        // start-up run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> classic.currentNode != null && classic.currentFragment != null);
        // Moves the classic file view to the temporary folder that holds the test files.
        classic.showItem(FileNode.fromPath(tmp.getRoot().getPath()), true);
        List<String> names = new ArrayList<>();
        // The listing loads asynchronously, so the names are rebuilt on every poll until the view
        // shows the temporary folder and lists the first file; the positions used below are
        // indexes into getAllNodes in this order.
        waitFor(() -> {
            names.clear();
            for (FileNode node : classic.currentFragment.getAllNodes()) {
                names.add(node.getName2());
            }
            return tmp.getRoot().getPath().equals(classic.currentNode.getUri()) && names.contains(files[0].getName());
        });
        for (File file : files) {
            int position = names.indexOf(file.getName());
            // onSetFilter is called only for a position that is not selected yet, so a file that
            // is already selected is left as it is.
            if (!classic.currentFragment.adapter.selectionState.selectedPositions.contains(position)) {
                classic.currentFragment.onSetFilter(position);
            }
        }
        picker.findViewById(R.id.main_positive).performClick();
        // The two activities were built separately, so the picker's result code and data are
        // handed to the sender by hand.
        shadowOf(sender).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private void back(FileShareActivity activity) {
        // Calls onKeyDown directly with a key-down event only, which runs the activity's own back
        // handling.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content the same on every run for a given size.
        new Random(size).nextBytes(data);
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static ScanResult scan(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 20 s and drains the main looper each round, so callbacks
        // posted from background threads run; the condition is checked once before any wait.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(10);
        }
    }
}
