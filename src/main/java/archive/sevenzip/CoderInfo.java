/*
 * Holds one coder's unpack size, property bytes, optional digest and CRC.
 */
package archive.sevenzip;

public class CoderInfo {

    public long unpackSize;
    public byte[] properties;
    public byte[] digest = null;
    public long crc;
}
