/*
 * Single-method callback with no arguments, so it carries no dialog state.
 */
package app.ui.callbacks;

/**
 * Called when the user confirms a dialog (its positive button, or the choice a dialog reports).
 */
public interface ActionCallback {
    void onConfirm();
}
