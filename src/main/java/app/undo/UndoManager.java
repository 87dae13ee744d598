/*
 * Holds the app-wide undo and redo history as static lists used as stacks, with the last element
 * as the top. Callers pop an action and run it with undo(Context). The suspended flag blocks
 * pushing and popping redo entries only; the undo stack keeps working while it is set.
 */
package app.undo;

import android.content.Context;

import com.melsavio.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class UndoManager {

    /**
     * One reversible step: undo performs the reversal with the given context, and getTitleRes
     * gives a string resource describing it.
     */
    public interface UndoAction {
        void undo(Context context);

        int getTitleRes();
    }

    public static boolean suspended;

    public static List<UndoAction> undoStack = new ArrayList<>();
    public static List<UndoAction> redoStack = new ArrayList<>();

    public static int getUndoTitleRes() {
        if (undoStack.size() == 0) {
            return R.string.undo;
        } else {
            // Gives the title of the action popUndo would return next, or the generic undo title
            // when the stack is empty.
            return undoStack.get(undoStack.size() - 1).getTitleRes();
        }
    }

    public static UndoAction popUndo() {
        if (undoStack.size() == 0) {
            return null;
        }
        UndoAction action = undoStack.get(undoStack.size() - 1);
        undoStack.remove(undoStack.size() - 1);

        return action;
    }

    public static UndoAction popRedo() {
        if (UndoManager.isSuspended()) {
            return null;
        }
        if (redoStack.size() == 0) {
            return null;
        }
        UndoAction action = redoStack.get(redoStack.size() - 1);
        redoStack.remove(redoStack.size() - 1);
        return action;
    }

    public static void pushUndo(UndoAction action) {
        // Drops the oldest entry once more than ten are held, so the stack tops out at 11. At size
        // 11 one entry is removed and the new one brings it back to 11.
        if (undoStack.size() > 10) {
            undoStack.remove(0);
        }
        undoStack.add(action);
    }

    public static void pushRedo(UndoAction action) {
        if (UndoManager.isSuspended()) {
            return;
        }
        redoStack.add(action);
    }

    public static void clearUndoStack() {
        undoStack.clear();
    }

    public static boolean isUndoStackEmpty() {
        return undoStack == null || undoStack.isEmpty();
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static void suspend() {
        suspended = true;
    }

    public static void resume() {
        suspended = false;
    }
}
