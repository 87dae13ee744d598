/*
 * Gives code a five-level logging interface, from verbose up to error with a throwable, that
 * produces no output; callers still build every argument before each call.
 */
package app.util;

// All log calls are no-ops.
public class Logger2 {

    public static void verbose(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void info(String tag, String message) {
    }

    public static void warn(String tag, String message) {
    }

    public static void error(String tag, String message, Throwable ex) {
    }
}
