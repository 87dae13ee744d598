/*
 * A static logging fan-out. forest forwards each call to every Tree in a volatile snapshot array,
 * and tag sets a thread-local tag on each of those trees before returning forest.
 */
package app.log;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;

public final class Logger2 {

    public static final Tree[] EMPTY_TREES = new Tree[0];

    public static final List<Tree> trees = new ArrayList<>();

    /**
     * Readers copy this volatile reference once and loop over the copy, so replacing the array
     * does not disturb a loop already running.
     */
    public static volatile Tree[] treesSnapshot = EMPTY_TREES;

    public static final Tree forest = new Tree() {
        @Override
        public void log(String message, Object... args) {
            Tree[] snapshot = treesSnapshot;
            int i = snapshot.length;
            for (int j = 0;; j++) {
                if (j >= i)
                    return;
                snapshot[j].log(message, args);
            }
        }
    };

    /**
     * The tag is stored per thread, so it affects only calls made later from the same thread.
     */
    public static Tree tag(String tag) {
        Tree[] snapshot = treesSnapshot;
        int i = snapshot.length;
        for (int j = 0;; j++) {
            if (j >= i)
                return forest;
            snapshot[j].explicitTag.set(tag);
        }
    }

    public static void log(@NonNls String message, Object... args) {
        forest.log(message, args);
    }

    public static abstract class Tree {
        public final ThreadLocal<String> explicitTag = new ThreadLocal<>();

        public abstract void log(String message, Object... args);
    }
}
