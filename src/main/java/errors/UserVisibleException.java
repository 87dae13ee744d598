/*
 * A checked exception whose only state is the message given to the constructor.
 */
package errors;

/**
 * A refused menu action whose message is shown as it is, without an error title.
 */
public class UserVisibleException extends Exception {
    public UserVisibleException(String message) {
        super(message);
    }
}
