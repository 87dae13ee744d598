/*
 * Builds and persists the three sidebar groups in a LinkedHashMap whose insertion order matches
 * keys. Collections holds five fixed folders and then the saved entries; local is rebuilt from
 * StorageListCache on every getGroups; network holds two locked entries and then the saved
 * servers. Added collections and servers are stored as JSON arrays of path and name, and aliases
 * of fixed folders under "NAV:ALIAS:" plus the path. Mutators are synchronized and call save after
 * each change. Positions are Points: a group index into keys and a child index within the group.
 */
package app.data;

import android.content.Context;
import android.graphics.Point;
import android.os.Environment;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.browse.StorageListCache;
import app.media.AppException;
import app.model.BrowseEntry;
import app.model.StorageVolume;
import app.storage.StorageConfig;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sidebar groups: collections (the default folders plus what the user adds), local storage
 * ("My computer" and the volumes) and network servers. Group keys are the group titles. Added
 * collections and servers, and aliases, are kept in the preferences.
 */
public class FileRepository {
    public static final String COLLECTIONS_KEY = "NAV:COLLECTIONS";
    public static final String SERVERS_KEY = "NAV:SMB:SERVERS";
    /**
     * The instance is created lazily from the application context by getInstance.
     */
    public static FileRepository instance;

    public final String collectionKey;
    public final String localKey;
    public final String networkKey;
    /**
     * Group order; rootKeys, groupKeys and categoryOrder are the same array.
     */
    public final String[] keys;
    public final String[] rootKeys;
    public final String[] groupKeys;
    public final String[] categoryOrder;
    /**
     * New collections go to this group.
     */
    public final String currentKey;
    /**
     * The group of saved servers.
     */
    public final String defaultKey;
    /**
     * Only entries of this group expand into their folders.
     */
    public final String expandableGroupKey;

    public final Context context;
    public final Map<String, List<BrowseEntry>> groups = new LinkedHashMap<>();

    public static synchronized FileRepository getInstance() {
        if (instance == null) {
            instance = new FileRepository(FileManagerApplication.getInstance());
        }
        return instance;
    }

    public FileRepository(Context context) {
        this.context = context;
        collectionKey = context.getString(R.string.collection);
        localKey = context.getString(R.string.local);
        networkKey = context.getString(R.string.network);
        // One array is shared by all four fields, so collections is group 0, local is 1 and
        // network is 2.
        keys = rootKeys = groupKeys = categoryOrder = new String[]{collectionKey, localKey, networkKey};
        currentKey = collectionKey;
        defaultKey = networkKey;
        expandableGroupKey = localKey;
        // The order of these puts is the order in which getGroups iterates the groups.
        groups.put(collectionKey, loadCollections());
        groups.put(localKey, new ArrayList<BrowseEntry>());
        groups.put(networkKey, loadServers());
    }

    public final List<BrowseEntry> loadCollections() {
        List<BrowseEntry> list = new ArrayList<>();
        // The fixed folders are created with removable false, which keeps them out of writeEntries
        // and makes removeEntry refuse them.
        addFixed(list, StorageConfig.downloadDir, R.string.download);
        addFixed(list, StorageConfig.documentsDir, R.string.documents);
        addFixed(list, StorageConfig.picturesDir, R.string.picture);
        addFixed(list, StorageConfig.cameraDir, R.string.photo);
        addFixed(list, StorageConfig.recycleBinDir, R.string.recyclebin);
        list.addAll(readEntries(COLLECTIONS_KEY, true));
        return list;
    }

    public final void addFixed(List<BrowseEntry> list, String path, int nameRes) {
        BrowseEntry entry = new BrowseEntry(path, context.getString(nameRes), false, null);
        // An alias saved by updateEntry replaces the localized name.
        String alias = PreferenceStore.getStringWithMigration(context, "NAV:ALIAS:" + path, null);
        if (alias != null) {
            entry.name = alias;
        }
        list.add(entry);
    }

    public final List<BrowseEntry> loadServers() {
        List<BrowseEntry> list = new ArrayList<>();
        // Both entries here are locked, so writeEntries never stores them and removeEntry refuses
        // them.
        BrowseEntry root = new BrowseEntry("smb://", ResourceUtils.getString3(R.string.browse_net), false, null);
        root.locked = true;
        list.add(root);
        BrowseEntry connect = new BrowseEntry("smb:##", context.getString(R.string.connect_title), false, null);
        connect.locked = true;
        list.add(connect);
        // Saved servers come back with removable false, the same as servers added through
        // addServer.
        list.addAll(readEntries(SERVERS_KEY, false));
        return list;
    }

    public final List<BrowseEntry> readEntries(String prefKey, boolean removable) {
        List<BrowseEntry> list = new ArrayList<>();
        // A missing preference reads as "[]" and gives an empty list. If the JSON fails partway,
        // the entries read before the failure are kept and the rest are dropped.
        try {
            JSONArray array = new JSONArray(PreferenceStore.getStringWithMigration(context, prefKey, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new BrowseEntry(o.getString("path"), o.getString("name"), removable, null));
            }
        } catch (Exception e) {
            // unreadable store: start empty
        }
        return list;
    }

    public final void save() {
        writeEntries(COLLECTIONS_KEY, groups.get(collectionKey), true);
        // removableOnly is false here because every server entry is non-removable, so only the
        // locked check filters this group.
        writeEntries(SERVERS_KEY, groups.get(networkKey), false);
    }

    public final void writeEntries(String prefKey, List<BrowseEntry> list, boolean removableOnly) {
        JSONArray array = new JSONArray();
        try {
            for (BrowseEntry entry : list) {
                // Example: in the collections group the five fixed folders are skipped and user
                // collections are kept; in the network group only the two locked entries are
                // skipped.
                if (entry.locked || (removableOnly && !entry.removable)) {
                    continue;
                }
                array.put(new JSONObject().put("path", entry.path).put("name", entry.name));
            }
        } catch (Exception e) {
            // a plain string pair always serialises
        }
        PreferenceStore.putString(context, prefKey, array.toString());
    }

    /**
     * "My computer" followed by the mounted volumes, read again on every call.
     */
    public final List<BrowseEntry> loadLocal() {
        // The same list object stays in groups and is cleared and refilled, so any reference held
        // to it changes on each call.
        List<BrowseEntry> list = groups.get(localKey);
        list.clear();
        list.add(getLocalEntry());
        for (StorageVolume volume : StorageListCache.listVolumes(context)) {
            list.add(new BrowseEntry(volume.path, volume.label, false,
                    new BrowseEntry.VolumeState(!Environment.MEDIA_UNMOUNTED.equals(volume.state), volume.removable, volume.id)));
        }
        return list;
    }

    public BrowseEntry getLocalEntry() {
        BrowseEntry entry = new BrowseEntry("ProxyHome", context.getString(R.string.my_computer), false, null);
        entry.locked = true;
        return entry;
    }

    /**
     * Every call rereads the volumes through loadLocal, so the alias getters, getEntry and
     * positionOf all refresh the local group.
     */
    public synchronized Map<String, List<BrowseEntry>> getGroups() {
        loadLocal();
        return groups;
    }

    public Map<String, List<BrowseEntry>> getCollections() {
        return getGroups();
    }

    public Map<String, List<BrowseEntry>> getEntries() {
        return getGroups();
    }

    public Map<String, List<BrowseEntry>> getRoots() {
        return getGroups();
    }

    public Map<String, List<BrowseEntry>> getPathMappings() {
        return getGroups();
    }

    public BrowseEntry getEntry(int group, int child) {
        List<BrowseEntry> list = getGroups().get(keys[group]);
        // A child out of range gives null, while a group index out of range throws from the array
        // access.
        return child >= 0 && child < list.size() ? list.get(child) : null;
    }

    /**
     * Group and index of the entry, or (-1, -1).
     */
    public Point positionOf(BrowseEntry entry) {
        Map<String, List<BrowseEntry>> map = getGroups();
        for (int i = 0; i < keys.length; i++) {
            // indexOf uses BrowseEntry equality, and the first group in key order that contains
            // the entry wins.
            int index = map.get(keys[i]).indexOf(entry);
            if (index >= 0) {
                return new Point(i, index);
            }
        }
        return new Point(-1, -1);
    }

    public boolean isCollected(BrowseEntry entry) {
        // This reads the map directly, without the local refresh that getGroups does.
        return entry != null && groups.get(collectionKey).contains(entry);
    }

    /**
     * Appends a collection.
     */
    public synchronized void addEntry(BrowseEntry entry) throws Exception {
        // A duplicate entry is refused with an AppException that carries a localized message.
        if (isCollected(entry)) {
            throw new AppException(ResourceUtils.getString3(R.string.error_collection_item_exist_in_nav));
        }
        // currentKey is the collections group, so new entries land after the fixed folders and any
        // earlier collections.
        groups.get(currentKey).add(entry);
        save();
    }

    /**
     * Takes a collection or server out of its group again.
     */
    public synchronized void removeEntry(BrowseEntry entry) throws Exception {
        // Null entries, locked entries, and entries that are neither removable nor in the network
        // group are refused; the last case covers the fixed folders. An accepted entry is removed
        // from both groups, whichever one holds it.
        if (entry == null || entry.locked || !(entry.removable || groups.get(networkKey).contains(entry))) {
            throw new AppException(ResourceUtils.getString3(R.string.error_collection_add));
        }
        groups.get(collectionKey).remove(entry);
        groups.get(networkKey).remove(entry);
        save();
    }

    /**
     * Keeps a changed name (alias) of an entry.
     */
    public synchronized void updateEntry(BrowseEntry entry) {
        // Only fixed folders keep their aliases in a preference of their own; other names travel
        // in the JSON that save writes.
        if (StorageConfig.allDirs.contains(entry.path)) {
            PreferenceStore.putString(context, "NAV:ALIAS:" + entry.path, entry.name);
        }
        save();
    }

    /**
     * Adds a server root to the network group (if new); gives its group and index.
     */
    public synchronized Point addServer(String path, String name) {
        List<BrowseEntry> servers = groups.get(networkKey);
        BrowseEntry entry = new BrowseEntry(path, name, false, null);
        // contains relies on BrowseEntry equality. An equal entry already present is left as it
        // is, keeping its existing name, and only the position is computed.
        if (!servers.contains(entry)) {
            servers.add(entry);
            save();
        }
        // With the current keys the network group index is 2. The child index counts the two
        // locked entries, so the first saved server sits at 2.
        return new Point(Arrays.asList(keys).indexOf(networkKey), servers.indexOf(entry));
    }

    public synchronized void removeServer(String path) {
        groups.get(networkKey).remove(new BrowseEntry(path, "", false, null));
        save();
    }

    /**
     * The group whose entries change through the server menu.
     */
    public int getCurrentIndex() {
        // defaultKey is the network key, so this returns 2.
        return Arrays.asList(keys).indexOf(defaultKey);
    }

    /**
     * The collections group, selected when the selected entry went away.
     */
    public int getFirstIndex() {
        return Arrays.asList(keys).indexOf(collectionKey);
    }

    public int getCollectionIndex() {
        return Arrays.asList(keys).indexOf(collectionKey);
    }

    /**
     * Where a node without a sidebar entry is shown: "My computer".
     */
    public Point getDefaultSize() {
        // This is group 1, child 0: the "My computer" entry that loadLocal always puts first.
        return new Point(Arrays.asList(keys).indexOf(localKey), 0);
    }
}
