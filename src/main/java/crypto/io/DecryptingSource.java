/*
 * Contract for a seekable byte source read by DecryptingInputStream: raw reads, optional block
 * decryption with a pending buffer, key derivation into arrays the caller supplies, and position
 * queries.
 */
package crypto.io;

import cipher.InitializationException;

import java.io.IOException;

public interface DecryptingSource {

    int read(byte[] bytes, int off, int len) throws IOException;
    int read() throws IOException;
    void readFully(byte[] bytes, int off, int len) throws IOException;
    int readDecrypted(byte[] bytes, int len) throws IOException;

    void seekTo(long position) throws IOException;
    int available();

    void clearPending();

    void initCipher(InitializationException cipher, byte[] key, byte[] iv, byte[] cipherKey);
    void setKey(byte[] key);

    long getPosition() throws IOException;

    void close() throws IOException;
}
