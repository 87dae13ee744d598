/*
 * Replaces the base two-element buffer with a 20-int array.
 */
package codec.buffers;

public class Buffers20 extends BaseBuffers {
    public Buffers20(){
        super();
        this.buffer = new int[20];
    }
}
