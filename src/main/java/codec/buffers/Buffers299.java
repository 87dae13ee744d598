/*
 * Replaces the base two-element buffer with a 299-int array.
 */
package codec.buffers;

public class Buffers299 extends BaseBuffers {
    public Buffers299(){
        super();
        this.buffer = new int[299];
    }
}
