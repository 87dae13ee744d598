package app.io;

import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Verifies the CRC32 of an input stream.
 */
public class CrcInputStream extends ChecksumInputStream {

    /**
     * limit is the byte count after which the CRC32 must equal expectedCrc.
     */
    public CrcInputStream(InputStream in, long limit, long expectedCrc) {
        super(new CRC32(), in, limit, expectedCrc);
    }

}
