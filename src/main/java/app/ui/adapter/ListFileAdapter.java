/*
 * Binds file nodes from the shared selection state to rows of a column list that shows name, type,
 * date and size. getView returns one of three results: a blank view for an invalid position, a
 * single no-file or loading message when the only node is an EmptyItem, or a row whose
 * ListViewHolder is reused through the view tag. Name truncation and the column LayoutParams come
 * from the ColumnListFragment in layoutConfig. That field is dereferenced for truncation without a
 * null check, so it must be non-null when rows are bound. Each bind also applies the selection
 * highlight, the rename editor at pendingPosition and a drag listener for directory targets.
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

import java.util.Date;

import app.classic.ColumnListFragment;
import app.classic.SelectionController;
import app.desktop2.DesktopShortcutFile;
import app.desktop2.DocumentShortcutFile;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.desktop2.HomeFolder;
import app.drag.DragListener;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.DialogActions;
import app.util.FileUtils;

public class ListFileAdapter extends FileListAdapter {

    /**
     * Supplies compactNameMode, the column widths and the LayoutParams objects that every row
     * shares.
     */
    public ColumnListFragment layoutConfig;

    public ListFileAdapter(Context context, DialogActions callback, BrowserView provider, ColumnListFragment layoutConfig, ViewGroup parentView, SelectionController selctionController) {
        super(context, callback, provider, parentView, selctionController);
        this.layoutConfig = layoutConfig;
    }

    /**
     * Row cache. path and droppable describe the drop target, which for shortcuts may be the
     * parent folder's, and size mirrors the node size.
     */
    public class ListViewHolder {
        public boolean droppable;
        public ImageView icon;
        public LinearLayout itemLayout;
        public TextView nameText;
        public TextView typeText;
        public EditText nameEdit;
        public TextView dateText;
        public TextView sizeText;
        public String path;
        public long size;
        public RadioButton selectBox;
        public DonutProgress progress;
    }

    @SuppressLint("InflateParams")
    public final View inflateItemView(ListViewHolder viewHolder, View rootView) {
        View view = inflater.inflate(R.layout.content_list_item, null);
        viewHolder.icon = (ImageView) view.findViewById(R.id
                .icon);
        viewHolder.nameText = (TextView) view
                .findViewById(R.id.file_name);
        viewHolder.nameEdit = (EditText) view
                .findViewById(R.id.file_name_edit);
        viewHolder.sizeText = (TextView) view
                .findViewById(R.id.file_size);
        viewHolder.dateText = (TextView) view
                .findViewById(R.id.file_date);
        viewHolder.typeText = (TextView) view
                .findViewById(R.id.file_type);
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
        // A list holding only an EmptyItem shows one message row: the loading text while
        // selectionState.dragging is set, and the no-file text otherwise.
        if (selectionState.nodes.size() == 1 &&
                selectionState.nodes.get(0) instanceof EmptyItem) {
            TextView noFileText = (TextView) LayoutInflater.from(context).inflate(R.layout.no_file, null);
            if (selectionState.dragging)
                noFileText.setText(R.string.content_loading);
            else
                noFileText.setText(R.string.no_file);
            // Setting a click listener makes the message clickable, so taps are consumed here and
            // do nothing.
            noFileText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The message view carries no tag, so if it is recycled later the tag check below
            // inflates a fresh row instead of casting it.
            return noFileText;
        }

        // A holder is allocated up front and discarded when a tagged recycled row supplies its
        // own. The cast assumes any tagged row came from inflateItemView.
        ListViewHolder viewHolder = new ListViewHolder();
        View view;
        if (rootView == null || rootView.getTag() == null) {
            view = inflateItemView(viewHolder, rootView);
        } else {
            view = rootView;
            viewHolder = (ListViewHolder) rootView.getTag();
        }
        FileNode fileNode = selectionState.nodes.get(position);

        if (provider != null && provider.setSortAscending(fileNode.getDirectory())) {
            viewHolder.selectBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the box's space in the row layout.
            viewHolder.selectBox.setVisibility(View.INVISIBLE);
        }

        String fileName = fileNode.getName2();
        viewHolder.path = fileNode.getUri();
        viewHolder.droppable = fileNode.getDirectory();
        viewHolder.size = fileNode.getSize();

        // Pixels taken from the name column by the icon, the icon-to-name padding and the text
        // padding; what remains is the room for text. For example, 48 + 8 + 16 = 72 px subtracted
        // from a 320 px column leaves 248 px, and a longer name is cut in the middle to fit.
        int nameWidth = context.getResources().getDimensionPixelSize(R.dimen.content_list_item_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_name_padding_left_img)
                + context.getResources().getDimensionPixelSize(R.dimen.content_list_item_other_text_padding_rl);
        // compactNameMode measures against smallestNameParams.width; otherwise the measure is
        // getNameWidth().
        if (layoutConfig.compactNameMode) {
            fileName = (String) TextUtils.ellipsize(fileName,
                    viewHolder.nameText.getPaint(), layoutConfig.smallestNameParams.width - nameWidth,
                    TextUtils.TruncateAt.MIDDLE);
        } else {
            fileName = (String) TextUtils.ellipsize(fileName,
                    viewHolder.nameText.getPaint(), layoutConfig.getNameWidth() - nameWidth,
                    TextUtils.TruncateAt.MIDDLE);
        }
        viewHolder.nameText.setText(fileName);
        viewHolder.typeText.setText(fileNode.getSummary());


        // Rows in the current or previous selection get the list highlight and white text in all
        // four columns. Only the current selection checks the box and, at pendingPosition, swaps
        // the label for the rename editor bound to this node.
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
            viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
            viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
            viewHolder.sizeText.setTextColor(context.getResources().getColor(R.color.color_white_bg));
        } else {
            // Unselected rows reset the label, editor, check state, background and all four text
            // colors that a recycled row may carry.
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
            viewHolder.dateText.setTextColor(context.getResources().getColor(R.color.color_text_normal));
            viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.color_text_normal));
            viewHolder.sizeText.setTextColor(context.getResources().getColor(R.color.color_text_normal));
        }

        // Icon and progress binding is handed to the base class bindView.
        bindView(fileNode, context, viewHolder.nameText, viewHolder.icon, viewHolder.progress, position);
        // Directories show an empty size; files show FileUtils.formatFileSize of the node size.
        if (fileNode.getDirectory()) {
            viewHolder.sizeText.setText("");
        } else {
            viewHolder.sizeText.setText(FileUtils
                    .formatFileSize(fileNode.getSize()));
        }

        // A last-modified value of 0 is shown as a blank date rather than as the epoch. Any other
        // value is passed to Date as milliseconds.
        if (fileNode.getLastModified() == 0) {
            viewHolder.dateText.setText("");
        } else {
            Date date = new Date(fileNode.getLastModified());
            viewHolder.dateText.setText(FileUtils.formatDateTime(date));
        }


        // For shortcuts, the drop target becomes the parent folder's directory flag and URI. If
        // the parent is a HomeFolder, the shortcut keeps its own flag and URI.
        if (fileNode instanceof DesktopShortcutFile
                || fileNode instanceof DocumentShortcutFile) {
            fileNode = fileNode.getParent();
            if (!(fileNode instanceof HomeFolder)) {
                viewHolder.droppable = fileNode.getDirectory();
                viewHolder.path = fileNode.getUri();
            }
        }

        // Droppable rows carry the target path as the item layout's tag and get a new
        // DragListener. Other rows lose any listener a recycled row had.
        if (viewHolder.droppable) {
            viewHolder.itemLayout.setTag(viewHolder.path);
            viewHolder.itemLayout.setOnDragListener(new DragListener(callback, R.drawable.icon_choose_l_forcus));
        } else {
            viewHolder.itemLayout.setOnDragListener(null);
        }

        // Column params by precedence: explicit nameParams when its width is positive, otherwise
        // compact or wide params chosen by compactNameMode when isWeightsApplied() is false,
        // otherwise the defaults. The same LayoutParams objects are set on every row.
        if (layoutConfig != null && layoutConfig.nameParams.width > 0) {
            view.findViewById(R.id.file_name_container).setLayoutParams(layoutConfig.nameParams);
            view.findViewById(R.id.file_date).setLayoutParams(layoutConfig.dateParams);
            view.findViewById(R.id.file_size).setLayoutParams(layoutConfig.sizeParams);
            view.findViewById(R.id.file_type).setLayoutParams(layoutConfig.typeParams);
        } else if (layoutConfig != null && !layoutConfig.isWeightsApplied()) {
            if (layoutConfig.compactNameMode) {
                view.findViewById(R.id.file_name_container).setLayoutParams(layoutConfig.smallestNameParams);
                // Sets the already truncated name again; the compact truncation above measured
                // against this same smallestNameParams width.
                viewHolder.nameText.setText(fileName);
                view.findViewById(R.id.file_date).setLayoutParams(layoutConfig.dateDefaultParams);
                view.findViewById(R.id.file_size).setLayoutParams(layoutConfig.sizeDefaultParams);
                view.findViewById(R.id.file_type).setLayoutParams(layoutConfig.typeDefaultParams);
            } else {
                view.findViewById(R.id.file_name_container).setLayoutParams(layoutConfig.nameMinParams);
                view.findViewById(R.id.file_date).setLayoutParams(layoutConfig.wideWeightParams);
                view.findViewById(R.id.file_size).setLayoutParams(layoutConfig.weightParams);
                view.findViewById(R.id.file_type).setLayoutParams(layoutConfig.weightParams);
            }
        } else {
            view.findViewById(R.id.file_name_container).setLayoutParams(layoutConfig.nameDefaultParams);
            view.findViewById(R.id.file_date).setLayoutParams(layoutConfig.dateDefaultParams);
            view.findViewById(R.id.file_size).setLayoutParams(layoutConfig.sizeDefaultParams);
            view.findViewById(R.id.file_type).setLayoutParams(layoutConfig.typeDefaultParams);
        }
        return view;
    }


}
