package app.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Limits an input stream. The given input stream will be constrained
 * to return only a limited amount of bytes, no matter what the
 * underlying stream can return.
 */
public class LimitedInputStream extends InputStream {

    public final InputStream in;

    public long remaining;

    /**
     * Creates a limited input stream. This constructor does not
     * verify 'limit' against the stream. Hence, the stream may return
     * less bytes than indicated by 'limit'.
     *
     * @param in input stream
     * @param limit maximum allowed bytes to be read from 'in'
     */
    public LimitedInputStream(InputStream in, long limit) {

        this.in = in;
        this.remaining = limit;
    }

    @Override
    public int read() throws IOException {

        if (remaining > 0) {
            // remaining drops before the read, so an EOF from in still uses up one byte of the
            // limit.
            remaining--;
            return in.read();
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {

        if (remaining == 0) {
            return -1;
        }
        // The count is clamped so no read passes the limit. The cast is exact because remaining is
        // below count here.
        if (count > remaining) {
            count = (int) remaining;
        }
        int ret = in.read(buffer, offset, count);
        if (ret >= 0) {
            remaining -= ret;
        }
        return ret;
    }

    /**
     * Does not close in; the caller keeps ownership of the underlying stream.
     */
    @Override
    public void close() {
    }
}
