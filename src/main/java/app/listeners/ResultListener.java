/*
 * Callback that reports either a result tied to a path or a plain message.
 */
package app.listeners;

import app.result.Result;

public interface ResultListener {
    void onResult(String path, Result result);
    void onMessage(String message);
}
