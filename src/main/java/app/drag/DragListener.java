/*
 * Handles drag events for one view acting as a drop target for file paths. getTargetPath picks the
 * destination on every event. Entering a target switches the view to a focus background and
 * signals DialogActions; leaving or ending the drag restores the background. A drop checks the
 * dragged text items before passing them on with a copy or move code. The instance remembers the
 * replaced background between the enter and exit events.
 */
package app.drag;

import android.content.ClipData;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;

import app.storage.StorageConfig;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.DialogActions;
import app.util.FileUtils;

/**
 * Drop target for dragged file items (FileListFragment.onItemClick3). The target folder is the given
 * path, else the view's tag (an item's uri), else the browser's current folder. A drop hands the
 * dragged uris to DialogActions.onChoiceSelected: 1 copies (Ctrl held at drag start, or another
 * volume), 0 moves. Entering a target sets the copy or move pointer the same way as DesktopFragment.
 */
public class DragListener implements View.OnDragListener {
    public DialogActions actions;
    public int focusDrawable;
    public String path;
    public boolean droppable = true;
    public BrowserView browserView;
    public Drawable oldBackground;
    /**
     * This is set only after the background was swapped, so an exit or end without an earlier
     * enter never restores a stale drawable.
     */
    private boolean backgroundSaved;

    public DragListener(DialogActions actions, int focusDrawable) {
        this.actions = actions;
        this.focusDrawable = focusDrawable;
    }

    public DragListener(DialogActions actions, int focusDrawable, String path, boolean droppable) {
        this(actions, focusDrawable);
        this.path = path;
        this.droppable = droppable;
    }

    public void setBrowserView(BrowserView browserView) {
        this.browserView = browserView;
    }

    public String getTargetPath(View v) {
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        if (v.getTag() instanceof String) {
            return (String) v.getTag();
        }
        if (browserView != null && browserView.getRootItem() != null) {
            return browserView.getRootItem().getUri();
        }
        return null;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        String target = getTargetPath(v);
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning false means this view gets no further events for this drag, so a view
                // that is not droppable or has no target never highlights.
                return droppable && !TextUtils.isEmpty(target);
            case DragEvent.ACTION_DRAG_ENTERED:
                if (focusDrawable != 0) {
                    oldBackground = v.getBackground();
                    backgroundSaved = true;
                    v.setBackgroundResource(focusDrawable);
                }
                // When a current path is set, a target on the same volume calls onShowDialog and a
                // target on another volume calls onDismiss.
                if (!TextUtils.isEmpty(StorageConfig.currentPath)) {
                    if (FileUtils.isSameVolume(StorageConfig.currentPath, target)) {
                        actions.onShowDialog();
                    } else {
                        actions.onDismiss();
                    }
                }
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
            case DragEvent.ACTION_DRAG_ENDED:
                if (focusDrawable != 0 && backgroundSaved) {
                    v.setBackground(oldBackground);
                    backgroundSaved = false;
                }
                // ENDED reaches every view that accepted the drag, so onShowDialog runs once for
                // each such view when the drag finishes.
                if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    actions.onShowDialog();
                }
                return true;
            case DragEvent.ACTION_DROP:
                ClipData data = event.getClipData();
                // Returning false reports the drop as not handled.
                if (data == null || data.getItemCount() <= 0 || TextUtils.isEmpty(target)) {
                    return false;
                }
                String[] paths = new String[data.getItemCount()];
                for (int i = 0; i < paths.length; i++) {
                    // Each clip item must carry text holding a dragged path; a single item without
                    // text rejects the whole drop.
                    CharSequence itemText = data.getItemAt(i).getText();
                    if (itemText == null) {
                        return false;
                    }
                    paths[i] = itemText.toString();
                    // A folder is never dropped into itself.
                    if (paths[i].equals(target)) {
                        return false;
                    }
                }
                // The drop copies when StorageConfig.storageReady is set or when the first path
                // lies on a different volume from the target. Only the first path is checked, and
                // the result applies to all items.
                boolean copy = StorageConfig.storageReady || !FileUtils.isSameVolume(paths[0], target);
                // A move back into the folder the items came from changes nothing.
                if (!copy && FileUtils.stripTrailingSlashes(FileUtils.getParentPath(paths[0]))
                        .equals(FileUtils.stripTrailingSlashes(target))) {
                    // Trailing slashes are stripped on both sides, so a parent of "/sdcard/a/"
                    // matches a target of "/sdcard/a" and the drop is refused.
                    return false;
                }
                // Code 1 copies and 0 moves; onChoiceSelected receives it together with all paths
                // and the target.
                actions.onChoiceSelected(paths, target, copy ? 1 : 0);
                return true;
            default:
                return true;
        }
    }
}
