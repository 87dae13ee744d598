/*
 * A checked exception that only passes its message straight to Exception.
 */
package errors;

/**
 * Thrown when a rename keeps the old name.
 */
public class SameNameException extends Exception {
    public SameNameException(String message) {
        super(message);
    }
}
