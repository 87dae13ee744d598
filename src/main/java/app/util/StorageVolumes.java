/*
 * Lists storage volumes by calling hidden StorageManager and volume methods through reflection,
 * and turns them into StorageVolume objects with labels and states. getStorageVolumes also
 * registers removable, non-emulated volumes in StorageConfig.storageVolumePath, keyed by uuid plus
 * a colon. On Android M and later it copies isUsb and id from the list that getVolumesFromManager
 * builds. The remaining lookups test paths against the mount paths stored in that map.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import app.storage.StorageConfig;

import com.melsavio.filemanager.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.model.StorageVolume;

public class StorageVolumes {

    public static List<StorageVolume> getStorageVolumes(Context context) {
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumes = new ArrayList<>();
        // A null result from reflection, for example when the method is absent, leaves the list
        // empty, but the M merge below still runs.
        Object[] storageVolumeList = (Object[]) invokeNoArg(manager, "getVolumeList");
        if (storageVolumeList != null) {
            for (Object volume : storageVolumeList) {
                String path = (String) invokeNoArg(volume, "getPath");
                String state = (String) invokeWithArg(manager, "getVolumeState", path, String.class);
                // Volumes reported as removed or badly removed are skipped. Any other state,
                // including null, is kept.
                if (Environment.MEDIA_BAD_REMOVAL.equals(state) ||
                        Environment.MEDIA_REMOVED.equals(state)) {
                    continue;
                }
                boolean isRemovable = Boolean.TRUE.equals(invokeNoArg(volume, "isRemovable"));
                boolean isEmulated = Boolean.TRUE.equals(invokeNoArg(volume, "isEmulated"));
                String description = (String) invokeWithArg(volume, "getDescription", context, Context.class);
                String userLabel = (String) invokeNoArg(volume, "getUserLabel");
                String uuid = (String) invokeNoArg(volume, "getUuid");
                if (isRemovable && !isEmulated) {
                    // On API 23 and later every removable, non-emulated volume is registered.
                    // Before that, the path or description must mention an SD card.
                    if ((path != null && path.contains("sdcard")) ||
                            (description != null && description.toLowerCase().contains("sd card")) ||
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                        // A null uuid is stored under the key null:.
                        StorageConfig.storageVolumePath.put(uuid + ":", path);
                    }
                }
                String label = getVolumeLabel(context, path, userLabel, uuid, description,
                        isRemovable, isEmulated);
                StorageVolume storageVolume = new StorageVolume(path, path, label, uuid, "",
                                isRemovable);
                storageVolume.state = state;
                // on the "letv_tv" channel only volumes that can be read are listed
                if (context.getString(R.string.umeng_channel).equals("letv_tv")) {
                    if (new File(path).canRead())
                        volumes.add(storageVolume);
                } else {
                    volumes.add(storageVolume);
                }
            }
        }
        // Volumes are matched by uuid through TextUtils.equals, so two null uuids also match. The
        // last match in temp wins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<StorageVolume> temp = StorageVolumes.getVolumesFromManager(manager);
            for (StorageVolume volume : volumes) {
                for (StorageVolume volume2 : temp) {
                    if (TextUtils.equals(volume.uuid, volume2.uuid)) {
                        volume.isUsb = volume2.isUsb;
                        volume.id = volume2.id;
                    }
                }
            }
        }
        return volumes;
    }

    public static boolean isKnownMountPoint(String path) {
        for (Map.Entry<String, String> entry : StorageConfig.storageVolumePath.entrySet()) {
            // Exact match against the stored mount paths.
            if (TextUtils.equals(path, entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    public static String findMatchingMountPrefix(String path) {
        for (Map.Entry<String, String> entry : StorageConfig.storageVolumePath.entrySet()) {
            String mountPath = entry.getValue();
            // Returns the first stored mount path, in the map's iteration order, that prefixes
            // path. path must be non-null.
            if (mountPath != null && path.startsWith(mountPath)) {
                return mountPath;
            }
        }
        return null;
    }

    public static String getVolumeLabel(Context context, String path,
                                         String userLabel, String uuid, String description,
                                         boolean isRemovable, boolean isEmulated) {
        String label;
        // Removable or non-emulated volumes use their description, falling back to
        // FileUtils.getFileName(path). Only emulated, non-removable storage gets the main-storage
        // string.
        if (isRemovable || !isEmulated) {
            if (!TextUtils.isEmpty(description)) {
                label = description;
            } else {
                label = FileUtils.getFileName(path);
            }
        } else {
            label = context.getString(R.string.main_storage);
        }
        return label;
    }

    public static List<StorageVolume> getVolumesFromManager(StorageManager
                                                                     mStorageManager) {
        List<StorageVolume> resultList =
                new ArrayList<>();
        List storageVolumeList =
                (List) invokeNoArg(mStorageManager, "getVolumes");
        if (null != storageVolumeList) {
            resultList =
                    new ArrayList<>(storageVolumeList.size());
            for (Object storageVolume : storageVolumeList) {
                Object type = invokeNoArg(storageVolume, "getType");
                // Only entries whose getType returns 0 and whose getState returns 2 are kept. A
                // null from either call also skips the entry.
                if (!Integer.valueOf(0).equals(type) || !Integer.valueOf(2).equals(invokeNoArg(storageVolume, "getState"))) {
                    continue;
                }
                File volumeFile = (File) invokeNoArg(storageVolume, "getPath");
                if (null == volumeFile) {
                    continue;
                }
                String path = volumeFile.getAbsolutePath();
                String description = (String) invokeNoArg(storageVolume, "getDescription");
                String uuid = (String) invokeNoArg(storageVolume, "getFsUuid");
                String id = (String) invokeNoArg(storageVolume, "getId");
                Object disk = invokeNoArg(storageVolume, "getDisk");
                boolean isUsb = false;
                if (disk != null)
                    isUsb = Boolean.TRUE.equals(invokeNoArg(disk, "isUsb"));
                // Every kept entry is built as removable and marked mounted.
                StorageVolume sv = new StorageVolume(path, path, description, uuid, "", true, isUsb);
                sv.id = id;
                sv.state = "mounted";
                resultList.add(sv);
            }
        }
        return resultList;
    }

    // Reflection API helpers

    public static Object invokeNoArg(Object instance, String name) {
        // getClass runs outside the try, so instance must not be null. getDeclaredMethod sees only
        // methods declared on the runtime class itself, not inherited ones. Any lookup or call
        // failure returns null.
        Class<?> c = instance.getClass();
        try {
            Method method = c.getDeclaredMethod(name);
            return method.invoke(instance);
        } catch (Exception e) {
            // method missing or failed on this platform
        }
        return null;
    }

    public static Object invokeWithArg(Object instance, String name, Object arg,
                                       Class<? extends Object> cls) {
        Class<?> c = instance.getClass();
        try {
            // The parameter type comes from cls, not from arg, so cls must match the declared
            // signature exactly.
            Method method = c.getDeclaredMethod(name, cls);
            return method.invoke(instance, arg);
        } catch (Exception e) {
            // method missing or failed on this platform
        }
        return null;
    }

    public static boolean startsWithKnownMount(String path) {
        for (Map.Entry<String, String> entry : StorageConfig.storageVolumePath.entrySet()) {
            String mountPath = entry.getValue();
            // Uses the same prefix test as findMatchingMountPrefix but returns only whether a
            // match exists.
            if (mountPath != null && path.startsWith(mountPath)) {
                return true;
            }
        }
        return false;
    }
}
