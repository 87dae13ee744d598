/*
 * Single callback receiving an updated path string.
 */
package app.ui.callbacks;

/**
 * 路径更新回调
 */
public interface PathListener {
    void onPath(String path);
}
