package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.phone.fragment.FragmentPhone;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.desktop2.FileNode;
import app.home.list.NetworkHomeItem;
import app.model.ClickEvent;

/**
 * SMB against a real server: Samba on 127.0.0.1 (tools/smb-server.sh), the device on Wi-Fi with a
 * loopback address, so discovery probes only 127.0.0.x.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbTest {
    static final String USER = System.getProperty("user.name");
    static final String PASSWORD = "smbtest";
    static File share;

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        Process p = new ProcessBuilder("tools/smb-server.sh").redirectErrorStream(true).start();
        String last = null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                last = line;
            }
        }
        assertEquals("tools/smb-server.sh: " + last, 0, p.waitFor());
        share = new File(last);
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.2"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    static void waitFor(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }

    @Test
    public void phoneFlow() throws Exception {
        FragmentPhone phone = (FragmentPhone) activity.getCurrentFragment();
        activity.getSelector().setSelected(FileNode.fromPath("smb://"), true);
        waitFor(() -> phone.pager.getCurrentItem() == 2, 5);
        long t = System.currentTimeMillis();
        waitFor(() -> !activity.getFileList().getItems().isEmpty(), 30);
        System.out.println("found in " + (System.currentTimeMillis() - t) + ": " + activity.getFileList().getItems());
        activity.getController().onItemSelected2(new ClickEvent(R.id.add, ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit1)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.edit2)).setText(USER);
        ((EditText) dialog.findViewById(R.id.edit3)).setText("wrong");
        dialog.findViewById(R.id.connect_positive).performClick();
        TextView error = dialog.findViewById(R.id.error_tips);
        waitFor(() -> error.getVisibility() == View.VISIBLE, 10);
        System.out.println("error: " + error.getText());
        ((EditText) dialog.findViewById(R.id.edit3)).setText(PASSWORD);
        ((CheckBox) dialog.findViewById(R.id.remember_pass)).setChecked(true);
        dialog.findViewById(R.id.connect_positive).performClick();
        waitFor(() -> !dialog.isShowing(), 10);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView list = phone.smb.mSmbContainer;
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            System.out.println("row " + i + " " + tag + " " + (tag instanceof FileNode ? ((FileNode) tag).getUri() : ""));
            if (tag instanceof SmbNode) row = list.getChildAt(i);
        }
        row.performClick();
        waitFor(() -> phone.pager.getCurrentItem() == 1 && !activity.getFileList().getItems().isEmpty(), 10);
        for (FileNode n : activity.getFileList().getItems()) System.out.println("child " + n.getName2() + " " + n.getUri());
        FileNode shareNode = null;
        for (FileNode n : activity.getFileList().getItems()) if (n.getName2().equals("share")) shareNode = n;
        activity.getSelector().setSelected(shareNode, true);
        waitFor(() -> activity.getSelector().getSelectedItem().getUri().endsWith("share/") && !activity.getFileList().getItems().isEmpty(), 10);
        for (FileNode n : activity.getFileList().getItems()) System.out.println("file " + n.getName2() + " " + n.getUri());
    }
}
