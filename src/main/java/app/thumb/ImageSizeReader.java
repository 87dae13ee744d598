/*
 * Static BitmapFactory helpers. readSize does a bounds-only pass and closes the stream.
 * decodeSampled calls it, then reopens the source for the real decode, so it relies on
 * FileImageSource giving a new stream each time. decodeVideoThumbnail takes a system video frame
 * and crops it square.
 */
package app.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads image sizes and decodes thumbnails scaled down to a requested size.
 */
public class ImageSizeReader {

    /** Returns the image's width and height, or null when the stream is no image. */
    public static Point readSize(InputStream in) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The stream is always closed, even when decoding throws, so the caller must not reuse
            // it.
            in.close();
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * Decodes the image with the largest power-of-two sample size that keeps it at least
     * width x height; null when it cannot be read.
     */
    public static Bitmap decodeSampled(FileImageSource source, int width, int height) {
        try {
            Point size = readSize(source.openStream());
            if (size == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Example: 4000x3000 asked at 500x500. 2000x1500 still fits, so 2; 1000x750, so 4;
            // 500x375 is under 500 high, so it stops at 4. The result, 1000x750, is never smaller
            // than asked.
            while (size.x / (options.inSampleSize * 2) >= width && size.y / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            InputStream in = source.openStream();
            try {
                return decodeStream(in, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including an unreachable URL, gives null.
            return null;
        }
    }

    public static Bitmap decodeStream(InputStream in, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(in, null, options);
    }

    public static Bitmap decodeVideoThumbnail(String path, int size) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        // Crops the frame to the centre at size x size and recycles the original frame.
        return ThumbnailUtils.extractThumbnail(frame, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
