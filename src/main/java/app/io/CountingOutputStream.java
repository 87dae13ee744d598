/*
 * Forwards every write to the wrapped stream and adds the number of bytes written to a running
 * count. The count is added only after the underlying write returns, so a write that throws is not
 * counted.
 */
package app.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts written bytes.
 */
public class CountingOutputStream extends FilterOutputStream {

    public long count = 0;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        addCount(1);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        // Writing the whole array in one call keeps the count correct, since the inherited version
        // would route through write(int) one byte at a time.
        out.write(buffer, offset, length);
        addCount(length);
    }

    public void addCount(long value) {
        // A value of -1 is ignored, so it never lowers the count.
        if (value != -1) {
            count += value;
        }
    }

    /**
     * Returns the current value of the counter
     */
    public long getCount() {
        return count;
    }
}
