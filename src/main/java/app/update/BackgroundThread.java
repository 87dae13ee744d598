/*
 * A lazily started, process-wide handler thread at background priority. getHandler starts it on
 * first use and returns a Handler bound to its looper, so work posted there runs off the calling
 * thread.
 */
package app.update;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public final class BackgroundThread extends HandlerThread {
    public static BackgroundThread instance;
    public static Handler handler;

    public static void ensureStarted() {
        if(instance == null) {
            instance = new BackgroundThread();
            instance.start();
            // getLooper waits until the started thread has created its looper, so the Handler is
            // always bound to a live looper.
            handler = new Handler(instance.getLooper());
        }
    }

    public BackgroundThread() {
        super("android.bg", Process.THREAD_PRIORITY_BACKGROUND);
    }


    public static Handler getHandler() {
        // Locking on the class lets only one caller create and start the thread when several ask
        // at once.
        synchronized (BackgroundThread.class) {
            ensureStarted();
            return handler;
        }
    }
}
