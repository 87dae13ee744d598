/*
 * Collects static helpers for a file-transfer feature: building and parsing CZ_FS_<index>_<name>
 * tags, keeping an avatar index and a nickname in preferences with random defaults, and converting
 * FileItem lists to and from JSON with Gson. summarize folds a FileItem list into a TransferStats.
 * Its getters pass the done and total byte counts to percentOf, calculateSpeed and
 * estimateRemaining, together with a caller-supplied start time in epoch milliseconds.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.storage.StorageConfig;
import app.tasks.IntentLauncher;
import app.ui.adapter.AvatarAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import app.model.FileItem;

public class FsHelper {

    public static boolean isTagged(String tag1) {
        // True only when input has the CZ_FS_ prefix followed by at least one more character.
        return !TextUtils.isEmpty(stripTag(tag1));
    }

    public static String stripTag(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // remove extra quotes
        input = input.replace("\"", "");
        if (!input.startsWith("CZ_FS_")) {
            return null;
        }
        // Drops the 6-character CZ_FS_ prefix, so "CZ_FS_2_Bob" (quotes already removed) becomes
        // 2_Bob.
        String result = input.substring(6, input.length());
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        return result;
    }

    public static String buildTag(int index, String name) {
        // Inverse of parseIndex and parseName: buildTag(2, "Bob") gives CZ_FS_2_Bob, which parses
        // back to 2 and Bob.
        return "CZ_FS_" + index + "_" + name;
    }

    public static int getAvatarIndex(Context context) {
        int index = PrefsUtils.getInt(context, "AVATAR_KEY", -1);
        int size = AvatarAdapter.avatarResIds.length;
        if (index < 0 || index >= size) {
            // A missing (-1) or out-of-range stored index is replaced by a random index in [0,
            // size). It is saved so that later calls return the same avatar.
            index = (int) (Math.random() * size);
            PrefsUtils.putInt(context, "AVATAR_KEY", index);
        }
        return index;

    }

    public static void setAvatarIndex(Context context, int index) {
        int size = AvatarAdapter.avatarResIds.length;
        // Out-of-range indexes are ignored, which leaves the stored choice unchanged.
        if (index < 0 || index >= size) return;
        PrefsUtils.putInt(context, "AVATAR_KEY", index);
    }

    public static void ensureDataDir() {
        File recDir = new File(StorageConfig.receiveFilesDir);
        if (!recDir.exists()) {
            recDir.mkdirs();
        }
    }

    public static String getNickname(Context context) {
        String nickname = PrefsUtils.getString(context, "NICKNAME_KEY", null);
        if (TextUtils.isEmpty(nickname)) {
            // The first call generates and stores a nickname, so the name stays the same
            // afterwards.
            nickname = generateNickname();
            PrefsUtils.setString(context, "NICKNAME_KEY", nickname);
        }
        return nickname;
    }

    public static void setNickname(Context context, String nickname) {
        if (TextUtils.isEmpty(nickname)) return;
        PrefsUtils.setString(context, "NICKNAME_KEY", nickname);
    }

    public static TransferStats summarize(List<FileItem> items) {
        // A null or empty list gives null rather than zeroed stats, so callers must check for
        // null.
        if (items == null || items.size() == 0) {
            return null;
        }
        TransferStats stat = new TransferStats();
        for (FileItem item : items) {
            // Each item adds its full size to totalSize. doneSize adds the full size for status 3
            // or 4 and only transferredSize for any other status. For example, an item of size 100
            // with status 3 plus an item of size 200 with 50 transferred give totalSize 300,
            // doneSize 150, finishedCount 1 and pendingCount 1.
            stat.totalSize = stat.totalSize + item.size;
            int status = item.getStatus();
            switch (status) {
                case 3:
                    stat.finishedCount += 1;
                    stat.doneSize = stat.doneSize + item.size;
                    break;
                case 4:
                    stat.failedCount += 1;
                    stat.doneSize = stat.doneSize + item.size;
                    break;
                default:
                    stat.pendingCount += 1;
                    stat.doneSize = stat.doneSize + item.transferredSize;
            }
        }
        return stat;
    }

    public static int parseIndex(String tag) {
        tag = stripTag(tag);
        if (TextUtils.isEmpty(tag)) return -1;
        String indexString = null;
        int end = tag.indexOf("_");
        if (end < 0) return -1;
        // The index is the digits before the first underscore. "2_Bob" gives 2, while a
        // non-numeric part such as "x_Bob" gives -1.
        indexString = tag.substring(0, end);
        if (TextUtils.isEmpty(indexString) || !TextUtils.isDigitsOnly(indexString)) {
            return -1;
        }
        return Integer.parseInt(indexString);
    }

    public static String parseName(String tag) {
        tag = stripTag(tag);
        if (TextUtils.isEmpty(tag)) return null;
        String name = null;
        int start = tag.indexOf("_");
        if (start < 0) {
            return null;
        }
        // Everything after the first underscore is the name, so "2_my_phone" gives my_phone and
        // "2_" gives an empty string.
        name = tag.substring(start + 1);
        return name;
    }

    public static void closeAll(List<FileItem> items) {
        if (items == null) return;
        for (FileItem item : items) {
            item.close();
        }
    }

    public static boolean allFinished(List<FileItem> items) {
        // A null or empty list counts as finished. The loop stops at the first unfinished item.
        if (items == null || items.size() == 0) return true;
        boolean allComplete = true;
        for (FileItem item : items) {
            if (!item.isFinished()) {
                allComplete = false;
                break;
            }
        }
        return allComplete;
    }

    public static String generateNickname() {
        StringBuilder sb = new StringBuilder();
        sb.append(Build.BRAND);
        // The suffix is a random integer from 0 to 99, giving names like BRAND-42.
        sb.append("-").append((int) (Math.random() * 100));
        return sb.toString();
    }

    public static final String toJson2(List<FileItem> files) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // The anonymous TypeToken subclass keeps the generic List<FileItem> type, so Gson handles
        // the elements as FileItem.
        Type listType = new TypeToken<List<FileItem>>() {
        }.getType();
        return gson.toJson(files, listType);
    }

    public static final List<FileItem> fromJson(String json) {

        // Null or empty input returns null. Malformed JSON is passed to ErrorHandler and also
        // returns null.
        if (TextUtils.isEmpty(json)) return null;

        List<FileItem> files = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        Type listType = new TypeToken<List<FileItem>>() {
        }.getType();

        try {
            files = gson.fromJson(json, listType);
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
        }
        return files;
    }

    public static void initStorage(Context context) {
        FsHelper.ensureDataDir();
        Uri uri = Uri.parse(StorageConfig.receiveFilesDir);
        // The receive directory is created first, so the folder opened through IntentLauncher
        // exists.
        IntentLauncher.openFolderUri(context, uri);
    }

    public static long calculateSpeed(long bytes, long timestamp) {
        long offset = System.currentTimeMillis() - timestamp;
        // Within the first second this returns 0, which also avoids dividing by zero whole
        // seconds.
        if (offset > 1000) {
            // offset / 1000 is integer division, so speed uses whole seconds. For example,
            // 5,000,000 bytes after 2,500 ms are divided by 2, giving 2,500,000 bytes per second.
            return (long) ((double) bytes / (double) (offset / 1000));
        }
        return 0;
    }

    public static long estimateRemaining(long bytes, long all, long timestamp) {

        long offset = System.currentTimeMillis() - timestamp;
        if (offset > 1000) {
            // Remaining time in milliseconds assumes a steady rate. For example, 25 of 100 bytes
            // after 4,000 ms gives scale 4 and (4 - 1) * 4000 = 12,000 ms. With bytes 0 the double
            // division is infinite, and the cast gives Long.MAX_VALUE.
            double scale = (double) all / (double) bytes;
            return (long) ((scale - 1) * offset);
        }
        return 0;
    }

    public static int percentOf(long current, long total) {
        // assume empty files complete
        if (total == 0) {
            return 100;
        }
        double scale = (double) current / (double) total;
        // The cast truncates, so 999 of 1000 reports 99. 100 is reached only when current is at
        // least total.
        return (int) (scale * 100);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // A failure to close is passed to ErrorHandler.ignoreException instead of being
                // thrown.
                ErrorHandler.ignoreException(ioe);
            }
        }
    }

    // return the size of transferred bytes and the overall number of files
    public static class TransferStats {

        /**
         * These counts are filled by summarize: status 3 goes to finishedCount, status 4 to
         * failedCount, and every other status to pendingCount.
         */
        public int pendingCount;
        public int finishedCount;
        public int failedCount;
        public long totalSize; // overall size
        public long doneSize; // the size of transferred bytes

        /**
         * startTime is in epoch milliseconds, because the helpers subtract it from
         * System.currentTimeMillis.
         */
        public long getRemainingTime(long startTime) {
            return estimateRemaining(doneSize, totalSize, startTime);
        }

        public int getPercent() {
            return percentOf(doneSize, totalSize);
        }

        public long getSpeed(long startTime) {
            return calculateSpeed(doneSize, startTime);
        }
    }
}
