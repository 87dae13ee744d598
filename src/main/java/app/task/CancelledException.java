/*
 * Checked exception carrying only a message; it adds no fields.
 */
package app.task;

/**
 * Thrown when the user cancels a running transfer.
 */
public class CancelledException extends Exception {
    public CancelledException(String message) {
        super(message);
    }
}
