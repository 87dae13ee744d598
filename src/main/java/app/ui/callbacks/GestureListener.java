/*
 * Drag callbacks in three phases, start, move and end, each with coordinates.
 */
package app.ui.callbacks;

/**
 * 拖拽手势回调
 */
public interface GestureListener {
    void onDragStart(float x, float y, int direction);
    void onDragMove(float x, float y, int distance);
    void onDragEnd(float x, float y, int distance);
}
