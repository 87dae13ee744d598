/*
 * Decodes images from file paths with BitmapFactory, either whole or downsampled to the screen,
 * and saves bitmaps as JPEG. Both decoders add the path to the shared failedPaths set when
 * decoding gives null, and isDecodeFailed reads that set. Entries are never removed here, so a
 * path stays marked for the life of the process.
 */
package app.media;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Bitmap decoding and saving for the previews. Paths that fail to decode are remembered, so the
 * preview can warn about a damaged image.
 */
public class ImageUtils {

    public static final Set<String> failedPaths = Collections.synchronizedSet(new HashSet<String>());

    public static boolean isDecodeFailed(String uri) {
        return failedPaths.contains(uri);
    }

    public static Bitmap decodeFile(String path) {
        Bitmap bitmap = decode(path, null);
        if (bitmap == null) {
            failedPaths.add(path);
        }
        return bitmap;
    }

    /**
     * Decodes the image scaled down by powers of two until it fits the screen.
     */
    public static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels. If the bounds
        // cannot be read, the sizes are not positive, so sample stays 1.
        decode(path, options);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int maxW = Math.max(dm.widthPixels, 1);
        int maxH = Math.max(dm.heightPixels, 1);
        int sample = 1;
        // Example: 4000x3000 on a 1080x2340 screen. 4000 > 1080, so sample becomes 2; 2000 is
        // still too wide, so it becomes 4; 1000 and 750 fit, so sample 4.
        while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            failedPaths.add(path);
        }
        return bitmap;
    }

    public static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            // decodeStream returns null for data it cannot decode, and open errors also become
            // null.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Catching Throwable turns an OutOfMemoryError or bad arguments into null.
     */
    public static Bitmap createBitmap(int[] colors, int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(colors, width, height, config);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean saveJpeg(Bitmap bitmap, String path, int quality) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // Returns compress's result, or false when the file cannot be opened or written.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        }
    }
}
