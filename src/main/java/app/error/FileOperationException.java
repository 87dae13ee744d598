/*
 * A plain checked exception with only a message; callers act on its type, since it carries no
 * other data.
 */
package app.error;

/**
 * Thrown when the file system refuses a change; outside Phoenix OS it leads to the document-tree access prompt.
 */
public class FileOperationException extends Exception {
    public FileOperationException(String message) {
        super(message);
    }
}
