/*
 * InputStream over the byte range from start up to end of a DecryptingSource, positioned at start
 * on construction. When the header marks the entry as encrypted, the constructor derives this
 * stream's own IV and cipher key from the header's salt through the source's initCipher. Reads
 * then go through readDecrypted, which uses the same block chaining and pending queue as
 * DecryptingFile; otherwise bytes come straight from the source. position counts the bytes
 * returned.
 */
package crypto.io;

import archive.FileHeader;
import cipher.InitializationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;

public class DecryptingInputStream extends InputStream {

    public DecryptingSource source;
    public Queue<Byte> pending = new LinkedList<Byte>();
    public InitializationException cipher;
    public byte[] cipherKey = new byte[16];
    public byte[] iv = new byte[16];
    public FileHeader header;
    public long position;
    /**
     * Exclusive bound: reads return -1 once position reaches it.
     */
    public final long end;
    public final long start;

    public DecryptingInputStream(DecryptingSource decryptFile, FileHeader header, long start, long end) throws IOException {
        this.cipher = new InitializationException();

        this.source = decryptFile;
        this.header = header;
        if (this.header.isEncrypted()) {
            this.source.initCipher(this.cipher, this.header.getSalt(), this.iv, this.cipherKey);
        }
        this.start = start;
        position = start;

        this.end = end;
        decryptFile.seekTo(start);
    }

    public final int readDecrypted(byte[] bytes, int off, int length) throws IOException {

        int overflow = length - pending.size();
        if (overflow > 0) {

            // Requests are rounded up to whole 16-byte blocks, and the extra decrypted bytes stay
            // in pending for the next call.
            int padding = -overflow & 0x0000000F;
            int reads = (overflow + padding) / 16;

            byte[] nextBytes;

            for (int i = 0; i < reads; i++) {
                nextBytes = new byte[16];
                source.readFully(nextBytes, 0, nextBytes.length);

                byte[] decrypted = new byte[16];
                this.cipher.decryptBlock(nextBytes, 0, decrypted, 0);

                for (int j = 0; j < decrypted.length; j++) {
                    pending.add((byte) (decrypted[j] ^ iv[j % 16]));
                }

                for (int j = 0; j < iv.length; j++) {
                    iv[j] = nextBytes[j];
                }
            }
        }


        for (int i = 0; i < length; i++) {
            bytes[off + i] = pending.poll().byteValue();
        }
        return length;
    }

    @Override
    public int read() throws IOException {
        if (position == end) {
            return -1;
        }

        int val;
        if (header.isEncrypted()) {
            byte[] temp = new byte[1];
            readDecrypted(temp, 0, 1);
            val = temp[0] & 0xFF;
        } else {
            val = source.read();
        }
        position += 1;
        return val;
    }

    @Override
    public int read(byte[] bytes, int off, int length) throws IOException {
        if (length == 0) {
            return 0;
        }

        if (position == end) {
            return -1;
        }
        int bytesRead;
        if (header.isEncrypted()) {
            // Each read is capped at end minus position. The encrypted path returns exactly that
            // count, while the plain path adds whatever the source returns.
            bytesRead = readDecrypted(bytes, off, (int) Math.min(length, end - position));
        } else {
            bytesRead = source.read(bytes, off, (int) Math.min(length, end - position));
        }

        position += bytesRead;
        return bytesRead;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }
}
