/*
 * Checked exception carrying only a message meant for direct display.
 */
package app.media;

/**
 * A failed operation whose message is shown to the user as it is.
 */
public class AppException extends Exception {
    public AppException(String message) {
        super(message);
    }
}
