package crypto.io;

/**
 * Fixed-width integer packing helpers; callers must ensure start plus the width fits the array.
 */
public class ByteArrays {

    /**
     * Converts a sequence of bytes into an int, where the bytes are interpreted
     * as big-endian (i.e., the first byte is the most significant)
     */
    public static final int readIntBE(byte[] bytes, int start) {
        int val = 0;
        val |= (bytes[start + 0] & 0xFF);
        val <<= 8;
        val |= (bytes[start + 1] & 0xFF);
        val <<= 8;
        val |= (bytes[start + 2] & 0xFF);
        val <<= 8;
        val |= (bytes[start + 3] & 0xFF);
        return val;
    }


    /**
     * Converts a sequence of bytes into an int, where the bytes are interpreted
     * as little-endian (i.e., the first byte is the least significant)
     */
    public static final int readIntLE(byte[] bytes, int start) {
        int val = 0;
        val |= (bytes[start + 3] & 0xFF);
        val <<= 8;
        val |= (bytes[start + 2] & 0xFF);
        val <<= 8;
        val |= (bytes[start + 1] & 0xFF);
        val <<= 8;
        val |= (bytes[start + 0] & 0xFF);
        return val;
    }

    /**
     * Converts a sequence of bytes into a short, where the bytes are interpreted
     * as little-endian (i.e., the first byte is the least significant)
     */
    public static final short readShortLE(byte[] bytes, int start) {
        return (short) (((bytes[start + 1] & 0xFF) << 8) + (bytes[start] & 0xFF));
    }

    public static final void writeIntBE(byte[] bytes, int start, int value) {
        bytes[start + 0] = (byte) ((value >>> 24) & 0xFF);
        bytes[start + 1] = (byte) ((value >>> 16) & 0xFF);
        bytes[start + 2] = (byte) ((value >>> 8) & 0xFF);
        bytes[start + 3] = (byte) (value & 0xFF);

    }

    public static final void writeIntLE(byte[] bytes, int start, int value) {
        bytes[start + 3] = (byte) (value >>> 24);
        bytes[start + 2] = (byte) (value >>> 16);
        bytes[start + 1] = (byte) (value >>> 8);
        bytes[start + 0] = (byte) (value & 0xFF);
    }

    public static final void writeShortLE(byte[] bytes, int start, short value) {
        bytes[start + 1] = (byte) (value >>> 8);
        bytes[start + 0] = (byte) (value & 0xFF);
    }

    /**
     * Adds addend to the 16-bit little-endian value at start, in place, wrapping modulo 65536;
     * bits of addend above 16 are ignored. Example: {0xFF,0x00} plus 1 becomes {0x00,0x01}.
     */
    public static final void addShortLE(byte[] bytes, int start, int addend) {
        char low = (char) (bytes[start + 0] & 0xFF);
        char val = (char) (addend & 0xFF);
        // Carry is taken from the unsigned low-byte sum before the byte store truncates it.
        int carry = (low + val) >>> 8;
        bytes[start + 0] += val;

        // The high byte is touched only when there is a carry or the addend has high bits.
        if (carry > 0 || ((addend & 0xFF00) != 0)) {
            char high = (char) (bytes[start + 1] & 0xFF);
            char add = (char) ((addend >>> 8) & 0xFF);
            high += add;
            high += carry;
            bytes[start + 1] = (byte) (high);
        }
    }
}
