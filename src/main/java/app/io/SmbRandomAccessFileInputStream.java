/*
 * Adapts one jcifs SmbRandomAccessFile to InputStream. Every call forwards to the handle, whose
 * file pointer is the read position.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbRandomAccessFile;

/**
 * Reads an SMB file through one random-access handle.
 */
public class SmbRandomAccessFileInputStream extends InputStream {

    public final SmbRandomAccessFile file;

    public SmbRandomAccessFileInputStream(SmbRandomAccessFile file) {
        this.file = file;
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        // skipBytes takes an int, so a request beyond Integer.MAX_VALUE is capped; the return
        // value tells how far it moved.
        return file.skipBytes((int) Math.min(n, Integer.MAX_VALUE));
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
