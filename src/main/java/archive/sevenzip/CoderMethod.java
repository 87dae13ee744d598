package archive.sevenzip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * supportedClasses lists the option types this method accepts. Subclasses also match, and null
 * options never match.
 */
public abstract class CoderMethod {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public final Class<?>[] supportedClasses;

    public CoderMethod(Class<?>... classes) {
        supportedClasses = classes;
    }

    public boolean isSupported(Object options) {
        for (Class<?> c : supportedClasses) {
            if (c.isInstance(options)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a decoding input stream
     *
     * @param in        input stream
     * @param finfo     unpack size
     * @param coderInfo Coder information
     * @param password  password bytes
     * @return Decoding input stream
     * @throws IOException on I/O errors
     */
    public abstract InputStream decode(InputStream in, long finfo, CoderInfo coderInfo, byte[] password)
            throws IOException;

    /**
     * Creates encoder output stream; the base implementation doesn't support writing
     *
     * @param out output stream
     * @param opts  encoding options
     * @return Encoded stream
     * @throws IOException on I/O errors
     */
    public OutputStream encode(OutputStream out, Object opts) throws IOException {
        // Writing always fails unless a subclass overrides this.
        throw new UnsupportedOperationException("method doesn't support writing");
    }

    public byte[] getProperties(Object opts) {
        // Shared zero-length array returned when a method has no properties.
        return EMPTY_BYTES;
    }

    public Object createState(CoderInfo coderInfo, InputStream in) {
        return null;
    }

    /**
     * Example: toInt(3.9, 5) is 3 through intValue, while toInt("3", 5) is 5 because a String is
     * not a Number.
     */
    public static int toInt(Object opts, int defValue) {
        if (opts instanceof Number) {
            return ((Number) opts).intValue();
        }
        return defValue;
    }
}
