/*
 * Holds two fixed 16-int arrays, a replaceable buffer array that defaults to 2 ints, and a
 * position. The getters return the live arrays, not copies.
 */
package codec.buffers;

public class BaseBuffers{
    public final int[] low = new int[16];
    public final int[] high = new int[16];
    public int[] buffer = new int[2];
    public int pos;

    public int[] getLow() {
        return this.low;
    }

    public int[] getBuffer() {
        return this.buffer;
    }

    public int[] getHigh() {
        return this.high;
    }

    public int getPos() {
        return this.pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
