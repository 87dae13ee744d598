/*
 * Undo entry titled undo_recycle that keeps its own copy of the paths given at construction. On
 * undo it passes them as the source array to IntentLauncher.launchTaskWithSourceArray, and context
 * must be a MainActivity.
 */
package app.undo;

import android.content.Context;

import app.tasks.IntentLauncher;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class UndoRecycleAction implements UndoManager.UndoAction {

    public List<String> paths = new ArrayList<>();

    public UndoRecycleAction(List<String> files) {
        paths.clear();
        paths.addAll(files);
    }

    @Override
    public int getTitleRes() {
        return R.string.undo_recycle;
    }

    @Override
    public void undo(Context context) {
        IntentLauncher.launchTaskWithSourceArray(
                (MainActivity) context,
                paths.toArray(new String[paths.size()]));
    }

}
