/*
 * Holds the three-int key state of the traditional ZIP encryption scheme. initKeys resets the keys
 * to fixed seeds and folds in each password character through updateKeys. updateKeys mixes one
 * byte into the state with a CRC-32 step, an add and a multiply, and a second CRC-32 step.
 * nextKeyByte derives a keystream byte from the third key, so initKeys must run first.
 */
package app.crypto;

public class ZipCryptoKeys {

    public static final int[] CRC_TABLE = new int[256];
    static {
        for (int i = 0; i < 256; i++) {
            int r = i;
            for (int j = 0; j < 8; j++) {
                if ((r & 1) == 1) {
                    r = (r >>> 1) ^ 0xedb88320;
                } else {
                    r >>>= 1;
                }
            }
            CRC_TABLE[i] = r;
        }
    }

    /**
     * Masking with 0xff makes a negative byte index the table correctly instead of going out of
     * range.
     */
    public final int crc32(int oldCRC, byte b) {
        return CRC_TABLE[(oldCRC ^ b) & 0xff] ^ (oldCRC >>> 8);
    }

    public final int[] keys = new int[3];

    public void initKeys(char[] passwd) {
        keys[0] = 0x12345678;
        keys[1] = 0x23456789;
        keys[2] = 0x34567890;

        for (char aPasswd : passwd) {
            // Only the low 8 bits of each char are used, so characters above 0xFF lose their high
            // byte.
            updateKeys((byte) (aPasswd & 0xff));
        }
    }

    public void updateKeys(byte charAt) {
        keys[0] = crc32(keys[0], charAt);
        keys[1] += keys[0] & 0xff;
        keys[1] = keys[1] * 134775813 + 1;
        keys[2] = crc32(keys[2], (byte) (keys[1] >> 24));
    }

    public byte nextKeyByte() {
        // Setting bit 1 keeps temp nonzero; the returned byte is bits 8 to 15 of temp times (temp
        // XOR 1).
        int temp = keys[2] | 2;
        return (byte) ((temp * (temp ^ 1)) >>> 8);
    }
}
