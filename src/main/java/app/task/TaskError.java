/*
 * Records task failures and keeps them across restarts in a single preference string. Records are
 * joined with an outer separator, and each record's fields with an inner one, in the fixed order
 * written by toString. saveError appends one record, loadErrors splits the string and parses every
 * record, and clearErrors empties the store.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.R;

import app.error.ErrorInfo;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class TaskError {
    public final String path;
    public final String taskName;
    public final int taskId;
    public final int extraValue;
    public int iconResId;

    public TaskError(String taskName, String path, int taskId, int extraValue, int iconResId) {
        this.taskName = taskName;
        this.path = path;
        this.taskId = taskId;
        this.extraValue = extraValue;
        this.iconResId = iconResId;
    }

    public TaskError(BaseTask task, Exception e, int iconResId) {
        this(e instanceof ErrorInfo ? ((ErrorInfo) e).getDetail() : e.getMessage(), task
                .getErrorMessage(), task.getProgress2(), e instanceof ErrorInfo ?
                ((ErrorInfo) e).getLevel() : 0, iconResId);
    }

    /**
     * Returns null, not an empty list, when nothing is stored; empty or unparseable records are
     * skipped.
     */
    public static List<TaskError> loadErrors(Context c) {
        String errors = PreferenceStore.getString2(c, "pref_key_task_erros");
        if (!TextUtils.isEmpty(errors)) {
            String[] errorDetailsList = errors.split("#TE-OUTER_SEP#");
            if (errorDetailsList != null && errorDetailsList.length > 0) {
                ArrayList<TaskError> result = new ArrayList<>(errorDetailsList.length);
                for (String cur : errorDetailsList) {
                    if (TextUtils.isEmpty(cur)) {
                        continue;
                    }
                    TaskError taskError = parseError(cur);
                    if (taskError != null) {
                        result.add(taskError);
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Needs at least three fields; the fourth and fifth are optional and fall back to 0 and the
     * large folder icon when they are missing or not numbers. Example:
     * "Copy#TE-INNER_SEP#/a#TE-INNER_SEP#5" gives taskId 5, extraValue 0 and the folder icon. The
     * third field is parsed outside any try, so a non-number there throws.
     */
    public static TaskError parseError(String s) {
        if (!TextUtils.isEmpty(s)) {
            String[] errorFields = s.split("#TE-INNER_SEP#");
            if (errorFields != null && errorFields.length > 2) {
                int extraValue = 0;
                if (errorFields.length > 3) {
                    try {
                        extraValue = Integer.valueOf(errorFields[3]);
                    } catch (Exception e) {
                    }
                }
                int iconResId = R.drawable.folder_large;
                if (errorFields.length > 4) {
                    try {
                        iconResId = Integer.valueOf(errorFields[4]);
                    } catch (Exception e) {
                    }
                }
                return new TaskError(errorFields[0], errorFields[1], Integer.valueOf
                        (errorFields[2]), extraValue, iconResId);
            }
        }
        return null;
    }

    /**
     * Appends to the records already stored, with no limit on how many accumulate.
     */
    public static void saveError(Context c, TaskError error) {
        StringBuilder sb = new StringBuilder();
        String errors = PreferenceStore.getString2(c, "pref_key_task_erros");
        if (!TextUtils.isEmpty(errors)) {
            sb.append(errors).append("#TE-OUTER_SEP#");
        }
        sb.append(error.toString());
        PreferenceStore.putString(c, "pref_key_task_erros", sb.toString());
    }

    public static void clearErrors(Context c) {
        PreferenceStore.putString(c, "pref_key_task_erros", "");
    }

    public int getIconResId() {
        return iconResId;
    }

    /**
     * A field that contains either separator text is split apart when it is read back.
     */
    @Override
    public String toString() {
        // Fields are read back by position, so extraValue is always written; iconResId is last.
        return taskName + "#TE-INNER_SEP#" +
                path + "#TE-INNER_SEP#" +
                taskId + "#TE-INNER_SEP#" + extraValue + "#TE-INNER_SEP#" +
                iconResId;
    }
}
