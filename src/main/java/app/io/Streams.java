package app.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class Streams {

    /**
     * Returns less than buffer.length only when the stream hits EOF.
     */
    public static int readAll(InputStream in, byte[] buffer) throws IOException {
        return readFully(in, buffer, 0, buffer.length);
    }

    /**
     * Reads up to byteCount bytes into the buffer, stopping early when the
     * underlying stream returns -1. Returns the number of bytes read.
     */
    public static int readFully(InputStream in, byte[] buffer, int byteOffset, int byteCount)
           throws IOException {
        // Bounds are checked before any byte is read.
        if (byteCount < 0 || byteOffset < 0 || byteCount + byteOffset > buffer.length) {
            throw new IndexOutOfBoundsException();
        }
        int bytesRead = 0;
        while (bytesRead != byteCount) {
            int read = in.read(buffer, byteOffset + bytesRead, byteCount - bytesRead);
            if (read == -1) {
                break;
            }
            bytesRead += read;
        }
        return bytesRead;
    }

    /**
     * Its contents are discarded; it serves only as a read sink for skipFully.
     */
    public static final byte[] SKIP_BUFFER = new byte[4096];

    /**
     * Skips byteCount bytes, first with InputStream.skip and then by reading
     * the rest, since skip may skip fewer bytes than asked for.
     * Returns the number of bytes skipped.
     */
    public static long skipFully(InputStream in, long byteCount) throws IOException {
        long skipped = 0;
        while (skipped < byteCount) {
            long skip = byteCount - skipped;
            long bytesSkipped = in.skip(skip);
            // A result of 0 cannot tell EOF from no progress, so the remaining bytes are read
            // instead.
            if (bytesSkipped == 0L) {
                break;
            }
            skipped += bytesSkipped;
        }
        while (skipped < byteCount) {
            // Reads at most 4096 bytes per round. For example, 10000 bytes take three rounds:
            // 4096, 4096 and 1808.
            int skip = (int) Math.min(byteCount - skipped, SKIP_BUFFER.length);
            int bytesRead = readFully(in, SKIP_BUFFER, 0, skip);
            if (bytesRead < 1) {
                break; // EOF
            }
            skipped += bytesRead;
        }
        return skipped;
    }

    /**
     * Only IOException is swallowed; other exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do here because we're swallowing exceptions
            }
        }
    }

}
