/*
 * Keeps the base class's default two-element buffer unchanged.
 */
package codec.buffers;

public class Buffers extends BaseBuffers{
    public Buffers() {
        super();
    }
}
