/*
 * Decodes one record from a byte array. It reads a 16-bit header holding a 9-bit key, a flag bit,
 * a 3-bit type and a 3-bit size code, then a value whose width the size code selects.
 */
package app.tlv;

import app.bytes.BitMask;
import app.bytes.ByteArrays;

public class Record {

    public static final BitMask offsetMask = new BitMask(0x1ff);
    public static final BitMask dataFlagMask = new BitMask(0x01 << 9);
    public static final BitMask typeMask = new BitMask(0x07 << 10);
    public static final BitMask sizeCodeMask = new BitMask(0x07 << 13);

    public int key;
    public int flags;
    public byte[] bytes;
    public int value;
    public int encodedSize;


    public Record(byte[] data, int offset) {
        // The post-increment and the next line together move past the two header bytes, so the
        // payload starts at offset + 2.
        short headerShort = ByteArrays.getShort(data, offset++);
        offset++;

        key = offsetMask.getValue(headerShort);
        // flags receives only the type bits. The bit in dataFlagMask is not read.
        flags = typeMask.getValue(headerShort);

        int sizeCode = sizeCodeMask.getValue(headerShort);
        // Codes 0 and 1 read one byte (size 3). Codes 2, 4 and 5 read a short (size 4). Code 3
        // reads an int (size 6). Code 7 reads three bytes padded with a zero (size 5). Code 6
        // reads a length byte and then that many raw bytes, so a length of 5 gives size 8.
        switch(sizeCode) {
            case 0:
            case 1:
                value = ByteArrays.getByte(data, offset);
                encodedSize = 3;
                break;
            case 2:
            case 4:
            case 5:
                value = ByteArrays.getShort(data, offset);
                encodedSize = 4;
                break;
            case 3:
                value = ByteArrays.getInt(data, offset);
                encodedSize = 6;
                break;
            case 7:
                value = ByteArrays.getInt(new byte[]{data[offset], data[offset+1], data[offset+2], 0}, 0);
                encodedSize = 5;
                break;
            case 6:
                bytes = new byte[data[offset] & 0xff];
                System.arraycopy(data, offset + 1, bytes, 0, bytes.length);
                encodedSize = bytes.length + 3;
                break;
        }
    }

    public int getValue() {
        return value;
    }

    public int getKey() {
        return key;
    }

    public int getEncodedSize() {
        return encodedSize;
    }
}
