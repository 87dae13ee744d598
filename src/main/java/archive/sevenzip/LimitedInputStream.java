/*
 * Exposes at most a given number of bytes of a RandomAccessFile as an InputStream, reading from
 * the file's current pointer.
 */
package archive.sevenzip;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class LimitedInputStream extends InputStream {
    public final RandomAccessFile file;
    public long remaining;

    public LimitedInputStream(RandomAccessFile file, long size) {
        this.file = file;
        remaining = size;
    }

    @Override
    public int read() throws IOException {
        if (remaining > 0) {
            --remaining;

            return file.read();
        }
        return -1; // EOF
    }

    @Override
    public int read(byte buf[], int off, int len) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int size = len;
        // Caps the request at what is left: with 5 bytes remaining and len 8, at most 5 bytes are
        // read.
        if (remaining < size) {
            size = (int) remaining;
        }
        int cnt = file.read(buf, off, size);
        if (cnt < 0) {
            return cnt;
        }
        remaining -= cnt;
        return cnt;
    }

    /**
     * Does nothing, so the underlying file stays open for its owner to close.
     */
    @Override
    public void close() {
    }
}
