/*
 * Binds file nodes from the shared selection state to single-column rows showing only an icon and
 * a name. getView returns a blank view for an invalid position, a no-file or loading message when
 * the only node is an EmptyItem, and otherwise a row whose SimpleViewHolder is reused through the
 * view tag. The name is cut in the middle to fit the width reported by the SimpleListFragment in
 * layoutConfig. That field is dereferenced on every row bind, so it must be non-null. Each bind
 * then applies the selection highlight, the rename editor at pendingPosition, base-class icon
 * binding and a drag listener for directory targets.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.melsavio.filemanager.views.PEditTextName;

import app.classic.SelectionController;
import app.classic.SimpleListFragment;
import app.desktop2.DesktopShortcutFile;
import app.desktop2.DocumentShortcutFile;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.desktop2.HomeFolder;
import app.drag.DragListener;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.DialogActions;

public class SimpleFileAdapter extends FileListAdapter {

    /**
     * Row cache. path and droppable hold the drop target, which for shortcuts may be the parent
     * folder's.
     */
    public class SimpleViewHolder {
        public boolean droppable;
        public ImageView icon;
        public LinearLayout itemLayout;
        public TextView nameText;
        public EditText nameEdit;
        public String path;
        public long size;
        public RadioButton selectBox;
        public DonutProgress progress;
    }

    /**
     * Source of the list width that names are fitted to.
     */
    public SimpleListFragment layoutConfig;

    public SimpleFileAdapter(Context context, DialogActions callback, BrowserView provider, SimpleListFragment layoutConfig, ViewGroup parentView, SelectionController selctionController) {
        super(context, callback, provider, parentView, selctionController);
        this.layoutConfig = layoutConfig;
    }

    @SuppressLint("InflateParams")
    public final View inflateItemView(SimpleViewHolder viewHolder, View rootView) {
        View view = inflater.inflate(R.layout.content_simple_list_item, null);
        viewHolder.icon = (ImageView) view.findViewById(R.id
                .icon);
        viewHolder.nameText = (TextView) view
                .findViewById(R.id.file_name);
        viewHolder.nameEdit = (EditText) view
                .findViewById(R.id.file_name_edit);
        viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id
                .file_item_layout);
        viewHolder.selectBox = (RadioButton) view.findViewById(R.id
                .is_select_rb);
        viewHolder.progress = (DonutProgress) view.findViewById(R.id.progress);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public View getView(int position, View rootView, ViewGroup parent) {
        // Out-of-range positions get an untagged blank view.
        if (!isValidPosition(position)) {
            // invalid position: return a blank view
            return new View(context);
        }
        // A list holding only an EmptyItem shows one message row: the loading text while dragging
        // is set, and the no-file text otherwise.
        if (selectionState.nodes.size() == 1
                && selectionState.nodes.get(0) instanceof EmptyItem) {
            TextView noFileText = (TextView) LayoutInflater.from(context).inflate(R.layout.no_file, null);
            if (selectionState.dragging) {
                noFileText.setText(R.string.content_loading);
            } else {
                noFileText.setText(R.string.no_file);
            }
            // The click listener makes the message clickable, so taps stop here with no action.
            noFileText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // This view has no tag, so if it is recycled the check below inflates a proper row
            // instead of casting it.
            return noFileText;
        }
        // The new holder is dropped when a tagged recycled row provides one; any tagged row is
        // assumed to come from inflateItemView.
        SimpleViewHolder viewHolder = new SimpleViewHolder();
        View view;
        if (rootView == null || rootView.getTag() == null) {
            view = inflateItemView(viewHolder, rootView);
        } else {
            view = rootView;
            viewHolder = (SimpleViewHolder) rootView.getTag();
        }
        FileNode fileNode = selectionState.nodes.get(position);

        if (provider != null && provider.setSortAscending(fileNode.getDirectory())) {
            viewHolder.selectBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the box's space in the row, unlike GONE.
            viewHolder.selectBox.setVisibility(View.INVISIBLE);
        }

        String fileName = fileNode.getName2();
        viewHolder.path = fileNode.getUri();
        viewHolder.droppable = fileNode.getDirectory();
        viewHolder.size = fileNode.getSize();

        // Width consumed beside the name: the icon, four times the row side padding, the text
        // padding and the icon-to-name padding. For example, 48 + 4 × 8 + 16 + 8 = 104 px, so a
        // 400 px list leaves 296 px for text.
        int nameWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_item_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_padding_rl) * 4
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_other_text_padding_rl)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_name_padding_left_img);
        fileName = (String) TextUtils.ellipsize(fileName,
                viewHolder.nameText.getPaint(), layoutConfig.getListWidth() - nameWidth,
                TextUtils.TruncateAt.MIDDLE);
        viewHolder.nameText.setText(fileName);

        // Rows in the current or previous selection get the highlight and a white name. Only the
        // current selection checks the box and, at pendingPosition, swaps the label for the rename
        // editor.
        if (selectionState.selectedPositions.contains(position) ||
                selectionState.lastSelectedPositions.contains(position)) {

            if (selectionState.selectedPositions.contains(position)) {
                viewHolder.selectBox.setChecked(true);
                if (position == pendingPosition) {
                    viewHolder.nameText.setVisibility(View.GONE);
                    ((PEditTextName) viewHolder.nameEdit).bind(callback, fileNode);
                } else {
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.nameEdit.setVisibility(View.GONE);
                }
            } else {
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.nameEdit.setVisibility(View.GONE);
                viewHolder.selectBox.setChecked(false);
            }

            //set frame layout padding
            int paddingBottom = viewHolder.itemLayout.getPaddingBottom();
            int paddingTop = viewHolder.itemLayout.getPaddingTop();
            int paddingRight = viewHolder.itemLayout.getPaddingRight();
            int paddingLeft = viewHolder.itemLayout.getPaddingLeft();
            viewHolder.itemLayout.setBackgroundResource(R.drawable.icon_choose_l_list);
            viewHolder.itemLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
        } else {
            // Unselected rows undo any label, editor, check, background and color state left by a
            // recycled row.
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.nameEdit.setVisibility(View.GONE);
            viewHolder.selectBox.setChecked(false);

            //set frame layout padding
            int paddingBottom = viewHolder.itemLayout.getPaddingBottom();
            int paddingTop = viewHolder.itemLayout.getPaddingTop();
            int paddingRight = viewHolder.itemLayout.getPaddingRight();
            int paddingLeft = viewHolder.itemLayout.getPaddingLeft();
            viewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            viewHolder.itemLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.color_text_normal));
        }

        // Icon and progress binding is handed to the base class bindView.
        bindView(fileNode, context, viewHolder.nameText, viewHolder.icon, viewHolder.progress, position);

        // Shortcuts use their parent's directory flag and URI as the drop target unless that
        // parent is a HomeFolder.
        if (fileNode instanceof DesktopShortcutFile
                || fileNode instanceof DocumentShortcutFile) {
            fileNode = fileNode.getParent();
            if (!(fileNode instanceof HomeFolder)) {
                viewHolder.droppable = fileNode.getDirectory();
                viewHolder.path = fileNode.getUri();
            }
        }

        // Droppable rows get the target path as a tag and a new DragListener; other rows have any
        // old listener removed.
        if (viewHolder.droppable) {
            viewHolder.itemLayout.setTag(viewHolder.path);
            viewHolder.itemLayout.setOnDragListener(new DragListener(callback, R.drawable.icon_choose_l_forcus));
        } else {
            viewHolder.itemLayout.setOnDragListener(null);
        }
        return view;
    }


}
