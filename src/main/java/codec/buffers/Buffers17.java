/*
 * Replaces the base two-element buffer with a 17-int array.
 */
package codec.buffers;

public class Buffers17 extends BaseBuffers {
    public Buffers17(){
        super();
        this.buffer = new int[17];
    }
}
