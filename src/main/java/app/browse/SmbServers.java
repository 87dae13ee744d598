/*
 * Manages remembered SMB servers. It normalises typed addresses, keeps per-host credentials in the
 * preferences under "SMB:CREDENTIALS:" plus the host, and adds, renames or removes server roots in
 * FileRepository's network group. Credentials are keyed by host alone, so every share on a host
 * uses one login. addRecent also notifies the sidebar synchronously when the entry is new.
 */
package app.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.SmbNode;

import app.data.FileRepository;
import app.model.BrowseEntry;
import app.util.PreferenceStore;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * The SMB servers the user connected to: their saved credentials, aliases and their place in the
 * sidebar's network group.
 */
public class SmbServers {
    public static final String CREDENTIALS_PREFIX = "SMB:CREDENTIALS:";

    /**
     * Turns what the user typed ("host", "host/share", "smb://host") into an smb:// URL.
     */
    public static String toSmbUrl(String text) {
        String url = text.trim();
        while (url.startsWith("\\") || url.startsWith("/")) {
            url = url.substring(1);
        }
        url = url.replace('\\', '/');
        return url.startsWith("smb://") ? url : "smb://" + url;
    }

    public static String getHost(String path) {
        return Uri.parse(path).getHost();
    }

    /**
     * The first path segment of an smb:// URL, or "" at server level.
     */
    public static String getShare(String path) {
        String p = Uri.parse(path).getPath();
        if (TextUtils.isEmpty(p)) {
            return "";
        }
        String[] segs = p.replaceFirst("^/+", "").split("/");
        return segs.length > 0 ? segs[0] : "";
    }

    /**
     * Stores user and password under the server key; null credentials (guest) remove them.
     */
    public static void putCredentials(Context context, String hostKey, String[] credentials) {
        String key = CREDENTIALS_PREFIX + getHost(toSmbUrl(hostKey));
        // Uri.encode escapes ':' inside the user and password, so the first colon in the stored
        // value is always the separator. A guest stores "", which getAuthentication reads as no
        // credentials.
        PreferenceStore.putString(context, key, credentials == null ? ""
                : Uri.encode(credentials[0]) + ":" + Uri.encode(credentials[1]));
    }

    /**
     * Saved credentials of the server (a share has no credentials of its own); null when none.
     */
    public static NtlmPasswordAuthentication getAuthentication(String share, String server, String path) {
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        // Only the server key is looked up, so share and path do not change the result. The domain
        // is passed as null.
        String stored = PreferenceStore.getStringWithMigration(FileManagerApplication.getInstance(),
                CREDENTIALS_PREFIX + server, "");
        int colon = stored.indexOf(':');
        if (colon < 0) {
            return null;
        }
        return new NtlmPasswordAuthentication(null, Uri.decode(stored.substring(0, colon)),
                Uri.decode(stored.substring(colon + 1)));
    }

    /**
     * Records the server of the node in the network group; gives its group and index there. A new
     * entry is in the sidebar when this returns, so the caller can select it.
     */
    public static Point addRecent(Context context, SmbNode node) {
        String host = getHost(node.getUri());
        if (TextUtils.isEmpty(host)) {
            return new Point(-1, -1);
        }
        FileRepository repository = FileRepository.getInstance();
        // Comparing the group size before and after addServer tells whether the host was new; an
        // existing host leaves the size unchanged and sends no broadcast.
        int count = repository.getGroups().get(repository.networkKey).size();
        Point position = repository.addServer("smb://" + host + "/", host);
        if (repository.getGroups().get(repository.networkKey).size() > count) {
            // sendBroadcastSync delivers before it returns, which lets the caller select the new
            // row straight away. The extras carry the group and child index from addServer.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(
                    new Intent("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH").putExtra("NR_TYPE_KEY", 1)
                            .putExtra("NR_GROUP_ID_KEY", position.x).putExtra("NR_CHILD_ID_KEY", position.y));
        }
        return position;
    }

    public static void removeServer(Context context, String path) {
        FileRepository.getInstance().removeServer(path);
        // Credentials are cleared by storing "" under the host of path, so path must be a full URL
        // here rather than typed text.
        PreferenceStore.putString(context, CREDENTIALS_PREFIX + getHost(path), "");
    }

    public static void saveAlias(Context context, String path, String alias) {
        FileRepository repository = FileRepository.getInstance();
        // Every network entry with an equal path is renamed, and save then writes the whole
        // network group.
        for (BrowseEntry entry : repository.getGroups().get(repository.networkKey)) {
            if (entry.path.equals(path)) {
                entry.name = alias;
            }
        }
        repository.save();
    }
}
