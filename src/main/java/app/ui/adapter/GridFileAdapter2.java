/*
 * Renders desktop-style file entries in a grid. Each cell shows an icon, a white shadowed name, a
 * selection radio, an optional download badge and an optional busy spinner. A cell becomes a drop
 * target when its node is a directory, or when a shortcut's parent is a directory. addItem and
 * getView share the inherited selectionState.nodes list and cooperate on its EmptyItem
 * placeholder. Selection and in-place rename state come from selectionState and pendingPosition.
 */
package app.ui.adapter;

import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PEditTextName;

import app.browse.AppIconCache;
import app.classic.SelectionController;
import app.desktop2.DesktopShortcutFile;
import app.desktop2.DocumentShortcutFile;
import app.desktop2.DownloadShortcutFile;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.desktop2.HomeFolder;
import app.desktop2.ShortcutFile;
import app.drag.DragListener;
import app.thumb.ThumbnailCache;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.DialogActions;
import app.util.CalendarIconHelper;
import app.util.DeviceUtils;
import app.util.ResourceUtils;

/**
 * Grid adapter for desktop-style items. Rows live in selectionState.nodes, and a list holding only
 * an EmptyItem marks an empty grid.
 */
public class GridFileAdapter2 extends FileListAdapter {

    /**
     * Reset to false at the start of every getView call, and set true only while binding the
     * selected cell at pendingPosition, so it reflects the most recently bound cell.
     */
    public boolean editing = false;

    public GridFileAdapter2(Context context, DialogActions actions, BrowserView browserView, ViewGroup viewGroup, SelectionController selectionController) {
        super(context, actions, browserView, viewGroup, selectionController);
    }

    /**
     * Inflates an unattached grid item and measures it with spec 0 (unspecified), which gives the
     * cell's natural width and height.
     */
    @SuppressLint("InflateParams")
    public Point measureItemSize() {
        View v = inflater.inflate(R.layout.content_grid_item, null);
        v.measure(0, 0);
        return new Point(v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    /**
     * Appends at the end and returns the new index. If the list held only the EmptyItem
     * placeholder, it is cleared first, so the first real item gets index 0 rather than 1.
     */
    @Override
    public int addItem(FileNode item, boolean processing) {
        if (selectionState.nodes.size() == 1 && (selectionState.nodes.get(0) instanceof EmptyItem)) {
            selectionState.nodes.clear();
        }
        selectionState.nodes.add(item);
        return selectionState.nodes.size() - 1;
    }

    @Override
    @SuppressLint({"InflateParams", "ViewHolder"})
    public View getView(int position, View convertView, final ViewGroup viewGroup) {
        // Invalid positions and the empty-grid placeholder both yield a blank Space, and no holder
        // is bound.
        if (!isValidPosition(position)) {
            return new Space(context);
        }
        if (selectionState.nodes.size() == 1 && (selectionState.nodes.get(0) instanceof EmptyItem)) {
            return new Space(context);
        }
        View v = null;
        GridViewHolder gridViewHolder = null;
        FileNode item = (FileNode) getItem(position);
        // A Space, or any view whose tag is not a GridViewHolder, cannot be rebound, so a new cell
        // is inflated.
        if (convertView == null
                || (convertView instanceof Space)
                || !(convertView.getTag() instanceof GridViewHolder)) {
            v = inflater.inflate(R.layout.content_grid_item, viewGroup, false);
            gridViewHolder = new GridViewHolder();
            gridViewHolder.icon = (ImageView) v.findViewById(R.id.icon_img);
            gridViewHolder.iconRoot = (LinearLayout) v.findViewById(R.id.icon_img_root);
            gridViewHolder.nameText = (TextView) v.findViewById(R.id.name_text);
            gridViewHolder.fileNameEdit = (EditText) v.findViewById(R.id.file_name_edit);
            gridViewHolder.container = (RelativeLayout) v.findViewById(R.id.container);
            gridViewHolder.selectRadio = (RadioButton) v.findViewById(R.id.is_select_rb);
            // Starts as the node's URI; for download shortcuts it is replaced by the package name
            // further down.
            gridViewHolder.path = item.getUri();
            gridViewHolder.downloadIcon = (ImageView) v.findViewById(R.id.download_icon);
            gridViewHolder.progressContainer = (FrameLayout) v.findViewById(R.id.icon_framelayout);
            // A new view only switches the badge on here. The recycled branch below also switches
            // it off, because the view may still show a badge from an earlier download item.
            if (item instanceof DownloadShortcutFile) {
                gridViewHolder.downloadIcon.setVisibility(View.VISIBLE);
            }
            v.setTag(gridViewHolder);
        } else {
            v = convertView;
            gridViewHolder = (GridViewHolder) convertView.getTag();
            if (item instanceof DownloadShortcutFile) {
                gridViewHolder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                gridViewHolder.downloadIcon.setVisibility(View.GONE);
            }
        }
        if (item instanceof DownloadShortcutFile) {
            DownloadShortcutFile downloadShortcutFile = (DownloadShortcutFile) item;
            gridViewHolder.path = downloadShortcutFile.getPackageName();
            // The spinner is shown while the package name is in the activity's pathSet. The child
            // scan prevents a second ProgressBar from being stacked when a recycled cell is
            // rebound.
            if (selectionState.activityWithTmp.pathSet.contains(downloadShortcutFile.getPackageName())) {
                boolean addProgress = true;
                for (int i = 0; i < gridViewHolder.progressContainer.getChildCount(); i++) {
                    if (gridViewHolder.progressContainer.getChildAt(i) instanceof ProgressBar) {
                        addProgress = false;
                    }
                }
                if (addProgress) {
                    ProgressBar progressBar = new ProgressBar(context);
                    progressBar.setIndeterminate(true);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER
                    );
                    progressBar.setLayoutParams(layoutParams);
                    progressBar.setAlpha(0.8f);
                    gridViewHolder.progressContainer.addView(progressBar);
                }
            } else {
                // Removes any spinner left from an earlier binding, so a recycled cell does not
                // keep showing a download in progress.
                for (int i = 0; i < gridViewHolder.progressContainer.getChildCount(); i++) {
                    if (gridViewHolder.progressContainer.getChildAt(i) instanceof ProgressBar) {
                        gridViewHolder.progressContainer.removeView(gridViewHolder.progressContainer.getChildAt(i));
                    }
                }
            }
        } else {
            // Same spinner cleanup for items that are not download shortcuts.
            for (int i = 0; i < gridViewHolder.progressContainer.getChildCount(); i++) {
                if (gridViewHolder.progressContainer.getChildAt(i) instanceof ProgressBar) {
                    gridViewHolder.progressContainer.removeView(gridViewHolder.progressContainer.getChildAt(i));
                }
            }
        }
        String title = item.getName2();
        // Ellipsizes with the TextView's own paint, so the shortened width matches the text as it
        // is drawn.
        gridViewHolder.nameText.setText(DeviceUtils.ellipsizeGridText(context, gridViewHolder.nameText.getPaint(), title));
        gridViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
        gridViewHolder.nameText.setShadowLayer(2, 1, 1, context.getResources().getColor(R.color.color_alpha_black2));

        // Both views are tagged with the URI. The image branch sets the icon tag again, and the
        // shortcut cache-miss branch replaces both tags with the shortcut key before loading.
        gridViewHolder.icon.setTag(item.getUri());
        gridViewHolder.nameText.setTag(item.getUri());
        // using ThumbnailCache for IMAGES
        if (item.getSummary().equals(ResourceUtils.getString3(R.string.IMAGE))) {
            // Items whose summary equals the IMAGE string get their icon from ThumbnailCache,
            // which also receives the item's icon resource id.
            final String path = item.getUri();
            gridViewHolder.icon.setTag(path);
            ThumbnailCache.getInstance().loadResourceThumbnail(context, path, gridViewHolder.icon, item.getIconResId());
        } else if (item.getVisible()) {


            // Only ShortcutFile items look up an app icon and label, keyed by getKey2(). On a
            // cache hit, the cached label replaces the ellipsized name. The calendar package uses
            // CalendarIconHelper's resource instead of the cached drawable.
            boolean hasName = item instanceof ShortcutFile;
            if (hasName) {
                String key = item.getName2();
                if (item instanceof ShortcutFile) {
                    key = ((ShortcutFile) item).getKey2();
                }
                if (AppIconCache.entries.containsKey(key)) {
                    if (key.equals(CalendarIconHelper.calendarPackage)) {
                        gridViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, CalendarIconHelper.getCalendarIconRes()));
                    } else {
                        gridViewHolder.icon.setImageDrawable(AppIconCache.entries.get(key).icon);
                    }
                    gridViewHolder.nameText.setText(AppIconCache.entries.get(key).label);
                } else {
                    // On a cache miss the views are retagged with the key and the async load is
                    // started, with the item's static icon shown in the meantime.
                    gridViewHolder.icon.setTag(key);
                    gridViewHolder.nameText.setTag(key);
                    AppIconCache.loadInfoAsync(context, key, gridViewHolder.icon, gridViewHolder.nameText);
                    gridViewHolder.icon.setImageResource(item.getIconResId());
                }
            } else {
                gridViewHolder.icon.setImageResource(item.getIconResId());
            }
        } else {
            gridViewHolder.icon.setImageResource(item.getIconResId());
        }


        // Here selected means the node is a directory, which decides whether the cell accepts
        // drops. It is not the selection highlight.
        gridViewHolder.selected = item.getDirectory();
        // Name and edit visibility are reset on every bind, so a recycled cell that was being
        // renamed returns to normal display.
        gridViewHolder.container.setBackgroundResource(R.drawable.selector_desktop_item_bg);
        gridViewHolder.nameText.setVisibility(View.VISIBLE);
        gridViewHolder.fileNameEdit.setVisibility(View.GONE);
        // The radio button is shown only when a provider exists and reports the empty-view or
        // scrolling state.
        if (provider != null && (provider.isEmptyView() || provider.isScrolling())) {
            gridViewHolder.selectRadio.setVisibility(View.VISIBLE);

        } else {
            gridViewHolder.selectRadio.setVisibility(View.GONE);
        }


        editing = false;
        // A position found only in lastSelectedPositions keeps the highlighted container but has
        // its radio unchecked. Only a currently selected position can enter rename mode.
        if (selectionState.selectedPositions.contains(position) || selectionState.lastSelectedPositions.contains(position)) {
            if (selectionState.selectedPositions.contains(position)) {
                gridViewHolder.selectRadio.setChecked(true);
                // In rename mode the name label is hidden, and the edit field gets a white
                // background and is bound to the callback and the item.
                if (position == pendingPosition) {
                    editing = true;
                    gridViewHolder.nameText.setVisibility(View.GONE);
                    gridViewHolder.fileNameEdit.setBackgroundResource(R.color.white);
                    ((PEditTextName) gridViewHolder.fileNameEdit).bind(callback, item);
                }
            } else {
                gridViewHolder.selectRadio.setChecked(false);
            }

            gridViewHolder.container.setSelected(true);
        } else {
            gridViewHolder.selectRadio.setChecked(false);
            gridViewHolder.container.setSelected(false);
        }

        // shortcuts use their parent for the drop target
        if (item instanceof DesktopShortcutFile
                || item instanceof DocumentShortcutFile) {
            item = item.getParent();
            // When the parent is a HomeFolder, the shortcut's own directory flag is kept. Because
            // item now refers to the parent, the container tag below uses the parent's URI.
            if (!(item instanceof HomeFolder)) {
                gridViewHolder.selected = item.getDirectory();
            }
        }

        // Drop-capable cells get a DragListener with the focus drawable, and the container is
        // tagged with the URI. Other cells clear any listener left on a recycled view.
        if (gridViewHolder.selected) {
            gridViewHolder.container.setTag(item.getUri());
            gridViewHolder.container.setOnDragListener(
                    new DragListener(callback, R.drawable.icon_choose_l_forcus));
        } else {
            gridViewHolder.container.setOnDragListener(null);
        }

        return v;
    }

    /**
     * Child views of one grid cell, stored as the root view's tag. selected holds the drop-target
     * flag, and path holds the URI or, for download shortcuts, the package name.
     */
    public class GridViewHolder {
        public TextView nameText;
        public EditText fileNameEdit;
        public ImageView icon;
        public boolean selected;
        public RadioButton selectRadio;
        public RelativeLayout container;
        public LinearLayout iconRoot;
        public String path;
        public FrameLayout progressContainer;
        public ImageView downloadIcon;
    }
}
