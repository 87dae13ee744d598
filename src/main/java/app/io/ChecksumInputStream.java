/*
 * Passes bytes through from the wrapped stream, feeding each one read into the Checksum and
 * counting it down from remaining. Once remaining reaches zero, the accumulated value is compared
 * with expected and a mismatch throws IOException. Skipping also reads bytes, so skipped data
 * still counts toward the checksum.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Checksum;

/**
 * Verifies the checksum of an input stream once the expected number of bytes has been read.
 */
public class ChecksumInputStream extends InputStream {

    public final Checksum checksum;
    public final InputStream in;
    public final long expected;
    /**
     * Bytes still to be read before verification; the bulk read can drive it below zero.
     */
    public long remaining;

    public ChecksumInputStream(Checksum checksum, InputStream in, long remaining, long expected) {
        this.checksum = checksum;
        this.in = in;
        this.expected = expected;
        this.remaining = remaining;
    }

    @Override
    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }

        int ret = in.read();
        if (ret >= 0) {
            checksum.update(ret);
            remaining--;
        }
        // The check runs on the same call that consumes the last counted byte, so a mismatch
        // throws before that byte is returned.
        if (remaining == 0 && expected != checksum.getValue()) {
            throw new IOException("Checksum verification failed");
        }
        return ret;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        int ret = in.read(buffer, offset, byteCount);
        if (ret >= 0) {
            checksum.update(buffer, offset, ret);
            remaining -= ret;
        }
        if (remaining <= 0 && expected != checksum.getValue()) {
            throw new IOException("Checksum verification failed");
        }
        return ret;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Consumes at most one byte per call, whatever byteCount is, so the byte enters the
        // checksum. Callers that need more must loop, as Streams.skipFully does.
        return read() >= 0 ? 1 : 0;
    }
}
