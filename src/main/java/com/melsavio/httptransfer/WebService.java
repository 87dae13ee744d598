/*
 * Runs a NanoHTTPD server bound to the device's IP address on PORT and serves the transfer folder
 * to a browser. A GET of "/" returns an HTML listing with an upload form, a GET of a longer path
 * returns the file of that name, and any POST stores the uploaded file. The service is driven by
 * start intents: a plain one creates the server once, and one with ACTION_STOP closes it and stops
 * the service. onDestroy also closes it, and server is the only state they share.
 */
package com.melsavio.httptransfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.NetworkUtils;
import app.device.StartupHelper;
import app.device.StoragePaths;
import fi.iki.elonen.NanoHTTPD;

/**
 * Browser transfer: an HTTP server on the device's address that lists the transfer folder
 * (StoragePaths.storageRoot), serves its files for download and takes uploads into it.
 * startServer/stopServer (also called start/stop) switch the server; a bound client reads the
 * address from ServiceBinder.
 */
public class WebService extends Service {
    public static final int PORT = 8089;
    private static final String ACTION_STOP = "com.melsavio.httptransfer.STOP";
    private static final String TAG = "WebService";

    private final ServiceBinder binder = new ServiceBinder();
    private TransferServer server;

    /**
     * Starting and stopping both go through startService, so the requests reach onStartCommand in
     * the order they were sent.
     */
    public static void startServer(Context context) {
        context.startService(new Intent(context, WebService.class));
    }

    public static void stopServer(Context context) {
        context.startService(new Intent(context, WebService.class).setAction(ACTION_STOP));
    }

    public static void start(Context context) {
        startServer(context);
    }

    public static void stop(Context context) {
        stopServer(context);
    }

    public class ServiceBinder extends Binder {
        /**
         * Built anew on every call from the current IP address and the fixed PORT.
         */
        public String getUrl() {
            return "http://" + NetworkUtils.getIpAddress(WebService.this) + ":" + PORT;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            closeServer();
            // A bound client keeps the service alive, but the server is closed either way.
            stopSelf();
            return START_NOT_STICKY;
        }
        // A repeated start while the server exists is ignored; the host and folder are read only
        // when the server is created.
        if (server == null) {
            File root = StoragePaths.storageRoot;
            // The result of mkdirs is not checked; listing and upload simply find no folder if it
            // fails.
            root.mkdirs();
            server = new TransferServer(NetworkUtils.getIpAddress(this), root);
            try {
                // The timeout bounds how long a connection waits for data; false keeps the
                // listener threads from being daemon threads.
                server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
            } catch (IOException e) {
                Log.e(TAG, "cannot start the server", e);
                // If binding fails, for example because the port is taken, server stays null so
                // the next plain start intent tries again, while the service keeps running.
                server = null;
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeServer();
        super.onDestroy();
    }

    private void closeServer() {
        // The null check lets the stop intent and onDestroy both call this, and the second call
        // does nothing.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private class TransferServer extends NanoHTTPD {
        private final File root;

        TransferServer(String host, File root) {
            super(host, PORT);
            this.root = root;
        }

        @Override
        public Response serve(IHTTPSession session) {
            // Any POST counts as an upload whatever its URI and is answered with the fresh
            // listing. Read or parse failures become a 500 carrying the exception message.
            try {
                if (Method.POST.equals(session.getMethod())) {
                    receive(session);
                } else if (session.getUri().length() > 1) {
                    // Only a name directly inside the folder is served.
                    File file = new File(root, new File(session.getUri()).getName());
                    // Both directories and missing names get 404.
                    if (!file.isFile()) {
                        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
                    }
                    // Sent as a fixed-length body of file.length() bytes, with the MIME type
                    // chosen from the file extension.
                    return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                            new FileInputStream(file), file.length());
                }
                return newFixedLengthResponse(listPage());
            } catch (IOException | ResponseException e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
            }
        }

        /** Copies the uploaded file into the folder under the name the browser sent. */
        private void receive(IHTTPSession session) throws IOException, ResponseException {
            Map<String, String> files = new HashMap<>();
            // parseBody writes each multipart file to a temporary file and puts its path in files
            // under the field name. The file name the browser sent arrives as the parameter of the
            // same field.
            session.parseBody(files);
            List<String> names = session.getParameters().get("file");
            // A POST without a "file" field stores nothing and gets the listing back.
            if (names == null || files.get("file") == null) {
                return;
            }
            try (InputStream in = new FileInputStream(files.get("file"));
                 OutputStream out = new FileOutputStream(new File(root, new File(names.get(0)).getName()))) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            // Runs only after the copy has finished and both streams are closed.
            StartupHelper.dispatchStorageTask(WebService.this);
        }

        private String listPage() {
            // Names are HTML-escaped for display and URI-encoded in links, so a name with spaces
            // or & maps back to the same file in serve.
            StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(Html.escapeHtml(root.getName())).append("</title></head><body><ul>");
            File[] children = root.listFiles();
            // listFiles gives null when root is missing or unreadable, and an empty list is then
            // shown. Subfolders are left out because serve only returns plain files; sizes are in
            // bytes.
            if (children != null) {
                for (File f : children) {
                    if (f.isFile()) {
                        String name = Html.escapeHtml(f.getName());
                        page.append("<li><a href=\"/").append(Uri.encode(f.getName())).append("\">")
                                .append(name).append("</a> (").append(f.length()).append(")</li>");
                    }
                }
            }
            // The form posts multipart data to the current page under the field name "file", which
            // is the name receive reads.
            return page.append("</ul><form method=\"post\" enctype=\"multipart/form-data\">")
                    .append("<input type=\"file\" name=\"file\"><input type=\"submit\"></form></body></html>")
                    .toString();
        }
    }
}
