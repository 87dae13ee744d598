/*
 * Runs the browser-transfer feature end to end under Robolectric, with a real socket on the device
 * side. Setup reports a Wi-Fi address, binds a built WebService into the shadow application, and
 * clicks the home tile. It then builds the BrowserTransportActivity that the click started and
 * hands the service every start intent the app sends. Tests reach the address the screen shows
 * over HttpURLConnection and raw sockets. Both the tests and the server read and write files under
 * StoragePaths.storageRoot, and each test's service is destroyed afterwards.
 */
package com.melsavio.httptransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.RunApp;
import com.melsavio.filemanager.activities.BrowserTransportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.device.StoragePaths;
import home.item.BrowserTransportItem;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * Browser transfer as the home tile starts it: the screen shows the server's address on a
 * loopback Wi-Fi address, and a browser lists, downloads and uploads files in the transfer folder.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private Application app;
    private ServiceController<WebService> service;
    private BrowserTransportActivity activity;
    private String url;

    @Before
    public void openFromTile() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Reports a Wi-Fi connection with this address, which is the host the screen is expected
        // to show.
        RunApp.onWifi(app, "127.0.0.1");

        service = Robolectric.buildService(WebService.class).create();
        // Bind requests for WebService get this built service's own binder, so the activity talks
        // to the same instance that the test starts and later destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebService.class),
                service.get().onBind(null));

        // The tile's onClick needs a view with a context. The intent it starts is read back from
        // this host activity and used to build the transfer screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new BrowserTransportItem().onClick(new View(home));
        activity = Robolectric.buildActivity(BrowserTransportActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        // Sent only after the screen is set up, so any receiver it registered gets the change. Any
        // service starts that follow are handled by the next call.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        deliverServiceStarts();
        // Read after the starts are delivered, because the test uses the address the screen shows
        // at that point.
        url = activity.urlView.getText().toString();
        // Tests write files straight into this folder and expect the server to list, serve and
        // receive them there.
        StoragePaths.storageRoot.mkdirs();
    }

    @After
    public void tearDown() {
        // Each test built its own service; destroying it here runs its shutdown before the next
        // setUp builds another one.
        service.destroy();
    }

    /** Hands the service the start intents the app sent, as the system would. */
    private void deliverServiceStarts() {
        // Idling first lets posted work issue its startService calls. Each queued intent is then
        // passed to onStartCommand, with flags 0 and start id 1, until the queue is empty.
        shadowMainLooper().idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(i).startCommand(0, 1);
        }
    }

    /**
     * Copies the stream in 4 KB chunks until read reports no more bytes, then closes it.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Fails the test unless the reply is 200, then returns the body. The path must start with a
     * slash because url has none.
     */
    private byte[] get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        assertEquals(200, c.getResponseCode());
        return read(c.getInputStream());
    }

    @Test
    public void shownAddressListsTheFolder() throws Exception {
        assertEquals("http://127.0.0.1:" + WebService.PORT, url);
        // A name with a space checks that the listing shows the name as written, as the link text.
        Files.write(new File(StoragePaths.storageRoot, "notes one.txt").toPath(), new byte[]{1});
        String page = new String(get("/"), StandardCharsets.UTF_8);
        assertTrue(page, page.contains(">notes one.txt</a>"));
    }

    @Test
    public void downloadReturnsTheFileBytes() throws Exception {
        byte[] data = "hello from the device".getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = new FileOutputStream(new File(StoragePaths.storageRoot, "a.txt"))) {
            out.write(data);
        }
        assertArrayEquals(data, get("/a.txt"));
    }

    @Test
    public void uploadLandsInTheFolder() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (OutputStream out = c.getOutputStream()) {
            // Hand-built multipart body with one part named file and filename up.bin. Its content
            // is the text between the blank line and the CRLF before the closing boundary.
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"up.bin\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\nuploaded bytes\r\n--XyZ--\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The reply to the POST is the folder listing, which must already link the new file. The
        // file on disk must hold only the part's content, without the trailing CRLF.
        assertTrue(new String(read(c.getInputStream()), StandardCharsets.UTF_8).contains(">up.bin</a>"));
        assertEquals("uploaded bytes",
                new String(Files.readAllBytes(new File(StoragePaths.storageRoot, "up.bin").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void leavingTheScreenClosesThePort() throws Exception {
        get("/");
        // Exit is pressed only after one request succeeds, so the refused connection below shows
        // the server was stopped, not that it never ran.
        activity.findViewById(R.id.btn_exit_directly).performClick();
        // Start intents sent on exit are delivered as in setup.
        deliverServiceStarts();
        assertTrue(activity.isFinishing());
        try {
            URL u = new URL(url);
            // A ConnectException is the passing case; any other IOException propagates and fails
            // the test.
            new Socket(u.getHost(), u.getPort()).close();
            fail("the server still answers");
        } catch (ConnectException expected) {
        }
    }
}
