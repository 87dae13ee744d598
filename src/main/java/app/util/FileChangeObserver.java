/*
 * Watches one path for entries created, deleted or moved in or out, and hands each raw event code
 * and entry name to a listener that may be null.
 */
package app.util;

import android.os.FileObserver;

public class FileChangeObserver extends FileObserver
{
    public FileEventListener listener;

    public interface FileEventListener
    {
        public void onFileEvent(int event, String file);
    }

    public FileChangeObserver(String path, FileEventListener call)
    {
        super(path, CREATE | DELETE | MOVED_FROM | MOVED_TO);
        listener = call;
    }

    @Override
    public void onEvent(int event, String path)
    {
        if (listener != null)
            listener.onFileEvent(event, path);
    }
}
