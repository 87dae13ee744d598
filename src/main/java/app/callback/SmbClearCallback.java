/*
 * A single callback for confirming that the recent SMB server list should be cleared.
 */
package app.callback;

/**
 * Told when the user confirms clearing the recent SMB servers; it clears the history and reloads.
 */
public interface SmbClearCallback {
    void onClear();
}
