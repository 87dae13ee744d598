/*
 * A process-wide singleton holding SMB folder URIs as a most-recent-first list. It is loaded once
 * from a JSON array in PreferenceStore and written back in full after every change. The mutators
 * and getHistory are synchronized on the instance, and getHistory returns new SmbNode objects made
 * from the stored strings.
 */
package history;

import android.content.Context;

import com.melsavio.filemanager.core.SmbNode;

import app.desktop2.FileNode;
import app.util.PreferenceStore;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The SMB folders opened lately, newest first, kept in the preferences.
 */
public class HistoryManager {
    public static final String KEY = "SMB:HISTORY";
    public static final int MAX = 20;
    public static HistoryManager instance;

    public final Context context;
    public final List<String> uris = new ArrayList<>();

    public static synchronized HistoryManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no activity.
            instance = new HistoryManager(context.getApplicationContext());
        }
        return instance;
    }

    public HistoryManager(Context context) {
        this.context = context;
        try {
            // The "[]" default gives an empty list. A parse failure also starts empty, and the
            // unreadable value stays stored until the next save overwrites it.
            JSONArray array = new JSONArray(PreferenceStore.getStringWithMigration(context, KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                uris.add(array.getString(i));
            }
        } catch (Exception e) {
            // unreadable history: start empty
        }
    }

    public synchronized List<FileNode> getHistory() {
        List<FileNode> nodes = new ArrayList<>();
        for (String uri : uris) {
            nodes.add(new SmbNode(uri));
        }
        return nodes;
    }

    public synchronized void add(SmbNode node) {
        // Root paths are never recorded.
        if (node.isRootPath()) {
            return;
        }
        // Removing and then inserting at 0 moves a known URI to the front instead of duplicating
        // it. With MAX 20, adding a 21st new URI drops the oldest one from the end.
        uris.remove(node.getUri());
        uris.add(0, node.getUri());
        while (uris.size() > MAX) {
            uris.remove(uris.size() - 1);
        }
        save();
    }

    public synchronized void remove(SmbNode node) {
        uris.remove(node.getUri());
        save();
    }

    public synchronized void clear() {
        uris.clear();
        save();
    }

    /**
     * Not synchronized itself; every caller in this class already holds the instance lock.
     */
    public final void save() {
        PreferenceStore.putString(context, KEY, new JSONArray(uris).toString());
    }
}
