/*
 * Replaces the base two-element buffer with a 60-int array.
 */
package codec.buffers;

public class Buffers60 extends BaseBuffers {
    public Buffers60(){
        super();
        this.buffer = new int[60];
    }
}
