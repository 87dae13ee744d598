/*
 * Receives over-scroll start, end and current x and y positions from a preview.
 */
package preview;

public interface OverScrollHandler {

    void onOverScroll(int currentX, int currentY);

    void onOverScrollStart();

    void onOverScrollEnd();
}
