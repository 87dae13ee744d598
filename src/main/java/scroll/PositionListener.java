/*
 * Single callback receiving a changed vertical position, currentY.
 */
package scroll;

public interface PositionListener {
    void onPositionChanged(int currentY);
}
