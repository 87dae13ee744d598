/*
 * Static, unsynchronized shared state: a map of tasks by key and the key last set, both read and
 * written by other classes.
 */
package registry;

import app.task.CacheTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The cache tasks by key: CacheTask registers itself under currentKey when it is built, and
 * CacheProgressDialog shows and cancels the task registered there.
 */
public class TaskRegistry {
    public static Map<String, CacheTask> tasks = new HashMap<>();
    public static String currentKey;
}
