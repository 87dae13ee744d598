/*
 * Callback with one method that receives the path that was loaded.
 */
package app.listeners;

/**
 * Told by OpenPathTask that a typed path has been loaded (or could not be).
 */
public interface PathLoadListener {
    void onPathLoaded(String path);
}
