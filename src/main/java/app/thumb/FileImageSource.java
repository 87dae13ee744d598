/*
 * Opens a fresh stream on each call, so callers can read an image twice: once for its bounds and
 * once to decode it.
 */
package app.thumb;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An image to decode, given by a file path or (for the TV screens' logos) a URL.
 */
public class FileImageSource {
    public final String path;

    public FileImageSource(String path) {
        this.path = path;
    }

    public InputStream openStream() throws IOException {
        // Any path that contains "://" is treated as a URL.
        if (path.contains("://")) {
            return new URL(path).openStream();
        }
        return new FileInputStream(path);
    }
}
