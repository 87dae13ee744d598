/*
 * A checked exception carrying only a message, so every caller must catch or declare it.
 */
package errors;

/**
 * Thrown when an action needs a selected item and none is selected; the caller shows nothing.
 */
public class NoSelectionException extends Exception {
    public NoSelectionException(String message) {
        super(message);
    }
}
