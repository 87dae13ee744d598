/*
 * Parses a blkid cache file into StorageVolume objects. Each non-empty line is split on ": "; the
 * first piece becomes the volume's path argument, and the UUID, TYPE and MOUNT values are pulled
 * from the second piece by extractValue. Once the file is read, every volume without a label gets
 * a localized "local disk" name. The list is built fresh on each call and returned to the caller.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import app.model.StorageVolume;

public class BlkidParser {

    public static List<StorageVolume> volumes = null;

    public static String blkidCachePath = "/data/system/blkid.cache";
    public static String uuidPrefix = "UUID=";
    public static String typePrefix = "TYPE=";
    public static String mountPrefix = "MOUNT=";

    public static List<StorageVolume> readBlkidCache() {
        List<StorageVolume> volumes = new ArrayList<>();
        FileReader reader = null;
        try {
            reader = new FileReader(blkidCachePath);
            BufferedReader br = new BufferedReader(reader);

            String line = null;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0) continue;
                // A line without ": " yields one column and is skipped. Only columns[1] is
                // searched, so attributes after a further ": " are not read.
                String[] columns = line.split(": ");
                if (columns == null) continue;
                if (columns.length > 1) {
                    String uuid = extractValue(columns[1], uuidPrefix);
                    String type = extractValue(columns[1], typePrefix);
                    String mount = extractValue(columns[1], mountPrefix);
                    // The label is passed empty, so every parsed volume gets a generated label
                    // below. A prefix that is absent leaves that field as an empty string.
                    volumes.add(new StorageVolume(columns[0], mount, "", uuid, type, false));
                }
            }
            reader.close();
            // give unnamed volumes a numbered "local disk" label
            int index = 1;
            Context context = FileManagerApplication.getInstance();
            for (StorageVolume volume : volumes) {
                if (TextUtils.isEmpty(volume.label)) {
                    // A lone volume gets the single-disk string. With several volumes, index
                    // numbers them 1, 2, 3 in file order.
                    volume.label = volumes.size() == 1 ? context.getResources().getString(R.string.local_disk_single) :
                            context.getResources().getString(R.string.local_disk, index++);
                }
            }
        } catch (Exception e) {
            // cache missing or unreadable: return what was parsed so far
        } finally {
            DeviceUtils.closeQuietly(reader);
        }
        return volumes;
    }

    /**
     * Returns the text between the quote that follows prefix and the next quote, or "" if prefix
     * is absent. For example, src UUID="abc" TYPE="ext4" with prefix UUID= gives index 0,
     * valueIndex 6, endIndex 9 and result abc.
     */
    public static String extractValue(String src, String prefix) {
        String result = "";
        int index = src.indexOf(prefix);
        if (-1 != index) {
            // The extra 1 skips the opening quote, so the value must be quoted right after the
            // prefix.
            int valueIndex = index + prefix.length() + 1;
            int endIndex = src.indexOf("\"", valueIndex);
            result = src.substring(valueIndex, endIndex);
        }
        return result;
    }

    public static void reset() {
    }

    public static List<StorageVolume> getVolumes() {
        return volumes;
    }
}
