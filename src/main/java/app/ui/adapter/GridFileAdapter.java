/*
 * Binds file nodes from the shared selection state to grid cells. getView returns a blank cell for
 * an out-of-range position or an empty node list. A node flagged dirty inflates its own view on
 * every call. Other nodes are bound into a recycled cell whose GridViewHolder caches child views
 * and records whether the album or the plain-file layout was inflated. Binding sets the name, the
 * thumbnail or icon, the selection highlight, the rename editor and a drag listener, and it reads
 * selectedPositions, lastSelectedPositions and pendingPosition from the base class.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.melsavio.filemanager.views.PEditTextName;

import app.classic.SelectionController;
import app.desktop2.AlbumNode;
import app.desktop2.DesktopShortcutFile;
import app.desktop2.DocumentShortcutFile;
import app.desktop2.FileNode;
import app.desktop2.HomeFolder;
import app.desktop2.SystemAppFolder;
import app.drag.DragListener;
import app.storage.StorageConfig;
import app.thumb.ThumbnailCache;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.DialogActions;
import app.util.DeviceUtils;
import app.util.FileUtils;

/**
 * Grid adapter over selectionState.nodes. Dirty nodes build their own view; the rest reuse a
 * GridViewHolder, with separate layouts for albums and plain files.
 */
public class GridFileAdapter extends FileListAdapter {

    /**
     * Caches a cell's child lookups so a recycled view skips findViewById. isAlbum records which
     * of the two layouts the cell came from, and droppable is recomputed on every bind.
     */
    public class GridViewHolder {
        public boolean droppable;
        public ImageView icon;
        public LinearLayout iconRoot;
        public TextView nameText;
        public EditText fileNameEdit;
        public RelativeLayout container;
        public RadioButton selectBox;
        /**
         * May be null; getView checks it before touching it, so a cell layout can omit the
         * progress view.
         */
        public DonutProgress progress;
        public boolean isAlbum;
    }

    /**
     * Shared across calls and rewritten on each non-dirty bind, so it reflects only the cell bound
     * most recently. It is true only when that cell is selected and sits at pendingPosition. Dirty
     * nodes and blank cells leave it unchanged.
     */
    public boolean editingSelected = false;

    public GridFileAdapter(Context context, DialogActions callback,
                           BrowserView provider, ViewGroup parentView, SelectionController selectionController) {
        super(context, callback, provider, parentView, selectionController);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // An invalid position or an empty node list yields a plain View with no tag, so if it
        // comes back as a recycled view the holder check below inflates a real cell.
        if (!isValidPosition(position) || FileUtils.isEmpty(selectionState.nodes)) {
            // invalid position or no items: return a blank placeholder view
            View emptyView = new View(context);
            // Below API 22 the selected state is copied by hand from the GridView's selected item.
            // The cast requires the parent to be a GridView on those versions, or it throws
            // ClassCastException.
            if (Build.VERSION.SDK_INT < 22) {
                if (position == ((GridView) viewGroup).getSelectedItemPosition())
                    emptyView.setSelected(true);
            }
            return emptyView;
        } else {
            FileNode fileNode = (FileNode) getItem(position);
            // Dirty nodes ignore the recycled view and build a fresh one each call, so no holder
            // is created or updated on this path.
            if (fileNode.dirty) {
                // the node inflates its own view
                view = fileNode.createViewWithInflater(context, inflater, viewGroup);

                if (selectionState.selectedPositions.contains(position)) {
                    //set frame layout padding
                    int paddingBottom = view.getPaddingBottom();
                    int paddingTop = view.getPaddingTop();
                    int paddingRight = view.getPaddingRight();
                    int paddingLeft = view.getPaddingLeft();
                    view.setBackgroundResource(R.drawable.icon_choose_l_list);
                    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    // Only selected dirty nodes get onViewCreated, and only after the highlight
                    // background is in place.
                    fileNode.onViewCreated(view, context);
                    view.findFocus();
                } else {
                    //set frame layout padding
                    int paddingBottom = view.getPaddingBottom();
                    int paddingTop = view.getPaddingTop();
                    int paddingRight = view.getPaddingRight();
                    int paddingLeft = view.getPaddingLeft();
                    view.setBackgroundResource(android.R.color.transparent);
                    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
                if (Build.VERSION.SDK_INT < 22) {
                    if (position == ((GridView) viewGroup).getSelectedItemPosition())
                        view.setSelected(true);
                }
            } else {
                GridViewHolder viewHolder = null;
                boolean isAlbumItem = fileNode instanceof AlbumNode;
                Object tag = view != null ? view.getTag() : null;
                // A new holder and layout are needed in three cases: there is no recycled view,
                // the recycled view's tag is not a GridViewHolder (such as the untagged blank
                // cell), or the recycled cell's album flag differs from this node's, since albums
                // and plain files use different layouts.
                if (tag == null || !(tag instanceof GridViewHolder) || isAlbumItem != ((GridViewHolder) tag).isAlbum) {
                    viewHolder = new GridViewHolder();
                    if (!isAlbumItem) {
                        view = inflater.inflate(R.layout.content_grid_item, viewGroup, false);
                        viewHolder.isAlbum = false;
                    } else {
                        view = inflater.inflate(R.layout.content_album_item, viewGroup, false);
                        viewHolder.isAlbum = true;
                    }
                    viewHolder.icon = (ImageView) view.findViewById(R.id.icon_img);
                    viewHolder.iconRoot = (LinearLayout) view.findViewById(R.id.icon_img_root);
                    viewHolder.nameText = (TextView) view.findViewById(R.id.name_text);
                    viewHolder.fileNameEdit = (EditText) view.findViewById(R.id.file_name_edit);
                    viewHolder.container = (RelativeLayout) view.findViewById(R.id.container);
                    viewHolder.selectBox = (RadioButton) view.findViewById(R.id.is_select_rb);
                    // findViewById returns null when the inflated layout lacks an id; in this
                    // method only progress is null-checked before use.
                    viewHolder.progress = (DonutProgress) view.findViewById(R.id.progress);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (GridViewHolder) tag;
                }

                // Select box visibility follows provider.setSortAscending for the node's directory
                // flag. When there is no provider the box is hidden with GONE.
                if (provider != null && provider.setSortAscending(fileNode.getDirectory())) {
                    viewHolder.selectBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectBox.setVisibility(View.GONE);
                }

                // Album names carry their item count before being shortened to the cell by
                // DeviceUtils.ellipsizeGridText. For example, the name "Trip" with itemCount 12 is
                // shown as "Trip(12)".
                String fileName = fileNode.getName2();
                if (isAlbumItem) {
                    fileName += "(" + ((AlbumNode) fileNode).itemCount + ")";
                }

                TextPaint paint = viewHolder.nameText.getPaint();
                viewHolder.nameText.setText(DeviceUtils.ellipsizeGridText(context, paint, fileName));

                // Scale type, tags, visibility and progress state are reset on every bind because
                // a recycled cell may still hold another node's values. The URI tags mark which
                // node the icon and progress views now show.
                viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                viewHolder.icon.setTag(fileNode.getUri());
                viewHolder.icon.setVisibility(View.VISIBLE);
                if (viewHolder.progress != null) {
                    viewHolder.progress.setTag(fileNode.getUri());
                    viewHolder.progress.setVisibility(View.GONE);
                }

                // Media-type icons and all albums load through ThumbnailCache with a fallback
                // drawable. Every other node goes through the base class bindView.
                if (StorageConfig.mediaTypes.contains(fileNode.getIconType())
                        || isAlbumItem) {
                    String loadPath = fileNode.getUri();
                    // A second tag, keyed by view_tag_key, holds the icon type's enum name and is
                    // separate from the plain URI tag.
                    viewHolder.icon.setTag(R.id.view_tag_key, fileNode.getIconType().name());
                    if (isAlbumItem) {
                        // An album shows its cover when coverPath is set and otherwise its own
                        // URI. The plain tag is replaced with whichever path is loaded, and
                        // CENTER_CROP crops the image to fill the icon bounds.
                        String coverPath = ((AlbumNode) fileNode).coverPath;
                        if (coverPath != null) {
                            loadPath = coverPath;
                        }
                        viewHolder.icon.setTag(loadPath);
                        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ThumbnailCache.getInstance().loadResourceThumbnail(context, loadPath, viewHolder.icon, R.drawable.pic_image_large);
                    } else {
                        ThumbnailCache.getInstance().loadResourceThumbnail(context, loadPath, viewHolder.icon, fileNode.getIconResId());
                    }
                } else {
                    bindView(fileNode, context, viewHolder.nameText, viewHolder.icon, viewHolder.progress, position);
                }

                // Drop-target status starts as the node's directory flag and may be replaced for
                // shortcuts further down.
                viewHolder.droppable = fileNode.getDirectory();

                // Reset before the selection check so that a cell which is not the pending rename
                // cell never inherits true from an earlier call.
                editingSelected = false;
                // Cells in either the current or the previous selection get the highlight, but
                // only the current selection checks the select box.
                if (selectionState.selectedPositions.contains(position) ||
                        selectionState.lastSelectedPositions.contains(position)) {

                    if (selectionState.selectedPositions.contains(position)) {
                        viewHolder.selectBox.setChecked(true);
                        if (position == pendingPosition) {
                            editingSelected = true;
                            // At position 0 this holds only when the grid has no child views yet
                            // (childCount == 0); any other pending position always passes. When it
                            // fails, neither this block nor the reset after the selection branches
                            // changes the name and editor visibility.
                            if (position != 0 || viewGroup.getChildCount() == position) {
                                viewHolder.nameText.setVisibility(View.GONE);
                                ((PEditTextName) viewHolder.fileNameEdit).bind(callback, fileNode);
                            }
                        }
                    } else
                        viewHolder.selectBox.setChecked(false);
                    // Under a SystemAppFolder root, the whole container gets the desktop highlight
                    // and the name turns white. Elsewhere, the highlight goes on the icon frame
                    // and the name text separately, and the container background is cleared.
                    if (provider != null && provider.getRootItem() instanceof SystemAppFolder) {
                        //set frame layout padding
                        int paddingBottom = viewHolder.container.getPaddingBottom();
                        int paddingTop = viewHolder.container.getPaddingTop();
                        int paddingRight = viewHolder.container.getPaddingRight();
                        int paddingLeft = viewHolder.container.getPaddingLeft();

                        viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_white_bg));

                        viewHolder.container.setBackgroundResource(R.drawable.icon_choose_l_desktop);
                        viewHolder.container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    } else {
                        //set frame layout padding，焦点为图片
                        int paddingBottom = viewHolder.iconRoot.getPaddingBottom();
                        int paddingTop = viewHolder.iconRoot.getPaddingTop();
                        int paddingRight = viewHolder.iconRoot.getPaddingRight();
                        int paddingLeft = viewHolder.iconRoot.getPaddingLeft();
                        viewHolder.iconRoot.setBackgroundResource(R.drawable.icon_choose_l_forcus);
                        viewHolder.iconRoot.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                        //set name text padding
                        viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
                        paddingBottom = viewHolder.nameText.getPaddingBottom();
                        paddingTop = viewHolder.nameText.getPaddingTop();
                        paddingRight = viewHolder.nameText.getPaddingRight();
                        paddingLeft = viewHolder.nameText.getPaddingLeft();
                        viewHolder.nameText.setBackgroundResource(R.drawable.icon_choose_l_text);
                        viewHolder.nameText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                        viewHolder.container.setBackgroundResource(android.R.color.transparent);
                    }
                } else {
                    // Unselected cells clear every highlight a recycled view might carry. The name
                    // is white under a SystemAppFolder root and uses the normal text color
                    // elsewhere.
                    viewHolder.selectBox.setChecked(false);

                    //set frame layout padding
                    int paddingBottom = viewHolder.iconRoot.getPaddingBottom();
                    int paddingTop = viewHolder.iconRoot.getPaddingTop();
                    int paddingRight = viewHolder.iconRoot.getPaddingRight();
                    int paddingLeft = viewHolder.iconRoot.getPaddingLeft();
                    viewHolder.iconRoot.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
                    viewHolder.iconRoot.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    if (provider != null && provider.getRootItem() instanceof SystemAppFolder) {
                        viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
                    } else {
                        viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_text_normal));
                    }

                    paddingBottom = viewHolder.nameText.getPaddingBottom();
                    paddingTop = viewHolder.nameText.getPaddingTop();
                    paddingRight = viewHolder.nameText.getPaddingRight();
                    paddingLeft = viewHolder.nameText.getPaddingLeft();
                    viewHolder.nameText.setBackgroundResource(android.R.color.transparent);
                    viewHolder.nameText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                    viewHolder.container.setBackgroundResource(android.R.color.transparent);
                }

                // Outside rename mode the label is shown and the editor hidden, which undoes a
                // rename binding left on a recycled cell.
                if (editingSelected == false) {
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.fileNameEdit.setVisibility(View.GONE);
                }
                // Shortcuts take their drop target from their parent. fileNode is replaced by the
                // parent even when the parent is a HomeFolder, but droppable follows the parent's
                // directory flag only when it is not one. So a shortcut under a HomeFolder keeps
                // its own flag while the container tag below gets the HomeFolder's URI.
                if (fileNode instanceof DesktopShortcutFile
                        || fileNode instanceof DocumentShortcutFile) {
                    fileNode = fileNode.getParent();
                    if (!(fileNode instanceof HomeFolder)) {
                        viewHolder.droppable = fileNode.getDirectory();
                    }
                }

                // Droppable cells get a new DragListener each bind, with the target URI as the
                // container tag. Other cells have any listener left from a previous bind removed.
                if (viewHolder.droppable) {
                    viewHolder.container.setTag(fileNode.getUri());
                    viewHolder.container.setOnDragListener(new DragListener(callback, R.drawable.icon_choose_l_forcus));
                } else {
                    viewHolder.container.setOnDragListener(null);
                }

                // Selection is set in both directions here because a recycled cell may still be
                // marked selected from another position.
                if (Build.VERSION.SDK_INT < 22) {
                    if (position == ((GridView) viewGroup).getSelectedItemPosition()) {
                        view.setSelected(true);
                    } else {
                        view.setSelected(false);
                    }
                }
            }
            return view;
        }
    }
}
