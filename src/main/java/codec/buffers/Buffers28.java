/*
 * Replaces the base two-element buffer with a 28-int array.
 */
package codec.buffers;

public class Buffers28 extends BaseBuffers{
    public Buffers28(){
        super();
        this.buffer = new int[28];
    }
}
