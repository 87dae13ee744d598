/*
 * A read-only RandomAccessFile that returns either raw bytes or bytes decrypted in 16-byte blocks.
 * setKey stores the key bytes and, when they are non-null, builds a cipher and derives the IV and
 * cipher key from the password through initCipher. readDecrypted then reads whole blocks, decrypts
 * each one, XORs it with the previous ciphertext block (the derived IV for the first) and queues
 * the result in pending, so requests not aligned to 16 bytes are served from leftovers. Seeking
 * does not empty pending; clearPending does.
 */
package crypto.io;

import cipher.InitializationException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class DecryptingFile extends RandomAccessFile implements DecryptingSource {

    public String password;
    /**
     * Decrypted bytes not yet handed out, filled a block at a time and drained first in, first
     * out.
     */
    public Queue<Byte> pending = new LinkedList<Byte>();
    /**
     * While null, readDecrypted returns raw file bytes.
     */
    public byte[] keyBytes;
    public InitializationException cipher;
    public byte[] cipherKey = new byte[16];
    /**
     * Chaining value: filled by initCipher, then replaced by each ciphertext block once that block
     * is decrypted.
     */
    public byte[] iv = new byte[16];


    public DecryptingFile(File f, String password) throws FileNotFoundException {
        super(f, "r");
        this.password = password;
    }

    @Override
    public int readDecrypted(byte[] decryptedBytes, int decryptedLength) throws IOException {

        if (keyBytes != null) {
            // overflow is how many bytes pending lacks, and padding rounds it up to a multiple of
            // 16. Example: 20 requested with 3 pending gives overflow 17, padding 15 and 2 reads,
            // which queue 32 bytes and leave 15 for later.
            int overflow = decryptedLength - pending.size();
            if (overflow > 0) {

                int padding = -overflow & 0x0000000F;
                int reads = (overflow + padding) / 16;

                byte[] nextBytes;

                for (int i = 0; i < reads; i++) {
                    nextBytes = new byte[16];
                    readFully(nextBytes, 0, nextBytes.length);

                    byte[] decrypted = new byte[16];
                    this.cipher.decryptBlock(nextBytes, 0, decrypted, 0);

                    for (int j = 0; j < decrypted.length; j++) {
                        // XOR with the previous ciphertext block, or with the derived IV for the
                        // first block, finishes each block's plaintext.
                        pending.add((byte) (decrypted[j] ^ iv[j % 16]));
                    }

                    // This copy has to follow the XOR, because this ciphertext block becomes the
                    // chaining value for the next block.
                    for (int j = 0; j < iv.length; j++) {
                        iv[j] = nextBytes[j];
                    }
                }
            }


            // After the loop above, pending holds at least decryptedLength bytes.
            for (int i = 0; i < decryptedLength; i++) {
                decryptedBytes[i] = pending.poll().byteValue();
            }
            return decryptedLength;
        }
        // Without a key the bytes come straight from the file, and readFully throws EOFException
        // when fewer remain.
        readFully(decryptedBytes, 0, decryptedLength);
        return decryptedLength;
    }

    /**
     * The iv and cipherKey parameters shadow the fields, so the derived values go into the arrays
     * the caller passes. SHA-1 runs over 262144 copies of the password and key bytes, each
     * followed by the 3-byte little-endian counter i. IV bytes are taken along the way, and the
     * final digest supplies the key.
     */
    @Override
    public void initCipher(InitializationException cipher, byte[] keyBytes, byte[] iv, byte[] cipherKey) {

        int PASSWORD_ITERATIONS = 262144;


        // Password characters take two bytes each, low byte first (UTF-16LE), and then the key
        // bytes; the key may be at most 8 bytes.
        byte[] bytes = new byte[2 * password.length() + 8];

        for (int i = 0; i < password.length(); i++) {
            bytes[2 * i] = (byte) password.charAt(i);
            bytes[2 * i + 1] = (byte) (password.charAt(i) >> 8);
        }

        for (int i = 0; i < keyBytes.length; i++) {
            bytes[2 * password.length() + i] = keyBytes[i];
        }

        try {
            MessageDigest sha1 = MessageDigest.getInstance("sha-1");

            ByteArrayOutputStream hashInput = new ByteArrayOutputStream();


            // hashInput keeps growing while digest() resets sha1, so each digest covers everything
            // written so far, counter i included.
            for (int i = 0; i < PASSWORD_ITERATIONS; i++) {
                hashInput.write(bytes);
                hashInput.write(new byte[]{(byte) (i & 0xFF), (byte) ((i >> 8) & 0xFF), (byte) ((i >> 16) & 0xFF)});


                // Checked after counter i is written, so i = 0, 16384, ..., 245760 each supply one
                // IV byte from hash[19]: 16 bytes in all.
                if (i % (PASSWORD_ITERATIONS / 16) == 0) {
                    sha1.update(hashInput.toByteArray());
                    byte[] hash = sha1.digest();

                    iv[i / (PASSWORD_ITERATIONS / 16)] = hash[19];

                }
            }

            sha1.update(hashInput.toByteArray());
            byte[] hash = sha1.digest();

            // Positions 0 to 3 pick the first 16 of the 20 digest bytes, taken as four words.
            int[] sourcePos = new int[]{0, 1, 2, 3};

            for (int i = 0; i < sourcePos.length; i++) {
                for (int j = 0; j < 4; j++) {
                    // Each word is assembled big-endian and written low byte first, which reverses
                    // every group of four: hash[0..3] become cipherKey[3], [2], [1], [0]. The
                    // masks drop the sign extension of negative bytes.
                    cipherKey[j + i * 4] = (byte) (((hash[sourcePos[i] * 4] * 256 * 256 * 256) & 0xFF000000 |
                            (hash[sourcePos[i] * 4 + 1] * 256 * 256) & 0x00FF0000 |
                            (hash[sourcePos[i] * 4 + 2] * 256) & 0x0000FF00 |
                            (hash[sourcePos[i] * 4 + 3]) & 0x000000FF) >> (j * 8));
                }
            }
        } catch (Exception ex) {
            // A failure here is only printed, and the arrays keep whatever was written before it.
            ex.printStackTrace();
        }

        try {
            // The cipher is configured through an attribute map holding the derived 16-byte key
            // and a 16-byte block size.
            Map attributes = new HashMap();
            attributes.put("gnu.crypto.cipher.key.material", cipherKey);
            attributes.put("gnu.crypto.cipher.block.size", new Integer(16));

            cipher.init(attributes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null key turns readDecrypted into pass-through and leaves pending and the IV as they are;
     * a non-null key makes a new cipher and derives iv and cipherKey again.
     */
    @Override
    public void setKey(byte[] keyBytes) {
        this.keyBytes = keyBytes;

        if (keyBytes != null) {
            this.cipher = new InitializationException();
            initCipher(this.cipher, keyBytes, this.iv, this.cipherKey);
        }
    }

    @Override
    public void seekTo(long position) throws IOException {
        seek(position);
    }

    /**
     * Counts only buffered decrypted bytes, not the bytes left in the file.
     */
    @Override
    public int available() {
        return pending.size();
    }

    @Override
    public long getPosition() throws IOException {
        return getFilePointer();
    }

    @Override
    public void clearPending() {
        pending.clear();
    }
}
