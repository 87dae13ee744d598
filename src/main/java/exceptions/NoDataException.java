package exceptions;

/**
 * Reported when a list loads with no entries.
 */
public class NoDataException extends Exception {
}
