/*
 * Static helpers: an MD5 hex key for text, a size that keeps the aspect ratio, recursive delete
 * and a capped whole-file read. Each method stands alone and holds no state.
 */
package app.media;

import android.graphics.Point;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Hashing and small file helpers for the preview caches.
 */
public class HashUtils {

    /** Most bytes readBytesLimited returns. */
    public static final int READ_LIMIT = 1024 * 1024;

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters. If digesting throws, the
     * decimal String.hashCode is returned instead, which is shorter and not hex.
     */
    public static String md5HexOfString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    public static String hash(String text) {
        return md5HexOfString(text);
    }

    /**
     * The largest size with the source's aspect ratio that fits maxWidth x maxHeight.
     */
    public static Point fitSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
        // A non-positive source size has no ratio, so the whole box is returned.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return new Point(maxWidth, maxHeight);
        }
        // Example: 4000x3000 into 1920x1080 gives scale min(0.48, 0.36) = 0.36, so 1440x1080. A
        // source smaller than the box is scaled up.
        float scale = Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight);
        return new Point(Math.round(srcWidth * scale), Math.round(srcHeight * scale));
    }

    public static void deleteRecursively(File file) {
        // listFiles is null for a plain file or an unreadable folder, so only the node itself is
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Reads the file's first READ_LIMIT bytes; an unreadable file gives an empty array.
     */
    public static byte[] readBytesLimited(File file) {
        // The buffer size comes from file.length() at this moment, capped at READ_LIMIT.
        byte[] buf = new byte[(int) Math.min(file.length(), READ_LIMIT)];
        int n = 0;
        try (InputStream in = new FileInputStream(file)) {
            int r;
            while (n < buf.length && (r = in.read(buf, n, buf.length - n)) > 0) {
                n += r;
            }
        } catch (IOException e) {
            return new byte[0];
        }
        // A short read, such as a file that shrank meanwhile, gives a trimmed copy of the bytes
        // actually read.
        return n == buf.length ? buf : Arrays.copyOf(buf, n);
    }
}
