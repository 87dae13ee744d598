/*
 * Adapts one jcifs SmbRandomAccessFile to OutputStream. Writes forward to the handle, and close
 * releases it.
 */
package app.io;

import java.io.IOException;
import java.io.OutputStream;

import jcifs.smb.SmbRandomAccessFile;

/**
 * Writes an SMB file through one random-access handle; the file ends where the writing stops.
 */
public class SmbRandomAccessFileOutputStream extends OutputStream {

    public final SmbRandomAccessFile file;

    public SmbRandomAccessFileOutputStream(SmbRandomAccessFile file) throws IOException {
        this.file = file;
        // Truncating at construction drops the old content, so a shorter new content leaves no
        // stale tail; if truncation fails, the constructor throws.
        file.setLength(0);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
