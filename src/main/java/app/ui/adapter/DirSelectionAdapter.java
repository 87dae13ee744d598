/*
 * Builds a tree-shaped directory picker inside a ListView by flattening the tree into one list of
 * DirItem rows, where a row's depth sets its indent and its descendants follow it directly until a
 * row of equal or lower depth appears. Root rows come from FileRepository categories. Expanding a
 * local row lists its children at once, while an SMB row gets a loading placeholder that the open
 * and finder callbacks later replace. New folders are created under the checked row and put
 * straight into inline rename through editingPosition and nameEditor; SMB renames run in an
 * AsyncTask and then resume the action that triggered them. List updates made off the main thread
 * are posted through uiHandler.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.FileProvider;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;

import app.browse.GarraDexFinder;
import app.browse.GarraDexFinder.FinderObserver;
import app.browse.StorageListCache;
import app.data.FileRepository;
import app.desktop2.FileNode;
import app.dialog.ConnectDialog;
import app.error.ErrorInfo;
import app.error.FileOperationException;
import app.model.BrowseEntry;
import app.model.StorageVolume;
import app.tasks.CachedFileOpener;
import app.ui.callbacks.NavigationListener;
import app.ui.callbacks.PathDialogListener;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.RequestHandler;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import app.util.SortUtils;
import app.util.StorageVolumes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 目录选择适配器
 */
public class DirSelectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, AbsListView.OnScrollListener, View.OnKeyListener,
        View.OnFocusChangeListener, PathDialogListener, NavigationListener, FinderObserver {

    /**
     * One row of the flattened tree. parent links back to the owning row, and depth drives both
     * the indent and the subtree bounds used by removeChildren. The constructor resolves a
     * FileNode from the path.
     */
    public class DirItem {
        public final DirItem parent;

        public final String name;
        public final String path;
        public final int depth;
        public final boolean expandable;
        /**
         * Mutable because SMB flows replace the node resolved from the path with the live node
         * returned by a listing or creation.
         */
        public FileNode file;
        public boolean expanded;
        /**
         * Set for placeholder rows and also for a real row while its SMB rename runs, which makes
         * getView show a progress icon for it.
         */
        public boolean loading = false;

        public DirItem(DirItem parent, String name, String path, int depth, boolean expandable, boolean expanded) {
            this.parent = parent;
            this.name = name;
            this.path = path;
            this.depth = depth;
            this.expanded = expanded;

            // When the path resolves to a node, its directory flag overrides the expandable
            // argument, so callers' true for file entries becomes false.
            file = FileNode.fromPath(path);
            if (file != null) {
                this.expandable = file.getDirectory();
            } else {
                this.expandable = expandable;
            }
        }

        /**
         * Recognises the placeholder inserted by createDirAt by its loading flag plus its
         * localized label; a real folder with that name never matches, because its loading flag is
         * not set.
         */
        public boolean isCreatingSmbDir() {
            return loading
                    && name.equals(activity.getString(R.string.dir_selection_creating_smb_dir));
        }

        /**
         * Recognises the placeholder inserted by showLoadingItem, again by loading flag plus
         * localized label.
         */
        public boolean isLoadingSmb() {
            return loading && name.equals(activity.getString(R.string.loading));
        }

        public boolean isSmbPath() {
            return path.startsWith("smb://");
        }
    }

    /**
     * Caches a row's child views. iconView is either an ImageView or a ProgressBar and nameView
     * either a TextView or an EditText, fixed at inflation, which is why getView checks their
     * types before reusing a view.
     */
    public static class ViewHolder {
        public final ViewGroup container;
        public final ImageView expandIcon;
        public final View iconView;
        public final TextView nameView;

        public ViewHolder(ViewGroup container, ImageView expandIcon, View iconView, TextView nameView) {
            this.container = container;
            this.expandIcon = expandIcon;
            this.iconView = iconView;
            this.nameView = nameView;
        }

    }

    /**
     * uiHandler message codes. The first three also serve as saveMode values for renameItem,
     * telling a finished SMB rename which action to resume: expand, create a folder, or return the
     * path.
     */
    private static final int MSG_COMMIT_PENDING_EDIT = 1;
    private static final int MSG_REQUEST_FOCUS = 2;
    private static final int MSG_NOTIFY_DATASET_CHANGED = 3;
    private static final int MSG_SCROLL_TO_CHECKED = 4;
    private static final int MSG_SHOW_ERROR_DIALOG = 6;
    private static final int MSG_SET_CHECKED = 5;

    public Activity activity;
    public ArrayList<DirItem> items;
    public TextPaint textPaint;
    /**
     * Fixed pixel width of a row before indent and text; updateWidth adds depth indent and
     * measured text to it.
     */
    public int baseItemWidth;
    public int paddingHori;
    public int paddingVert;
    public int arrowWidth;
    public int folderIconMargin;
    public int contentImgSize;
    public int extraLeftPadding;
    /**
     * Only ever grows (updateWidth, updateMaxWidth); every row container is given this width so
     * all rows line up.
     */
    public int maxItemWidth;

    public View selectedView;
    public ListView listView;
    /**
     * -1 when no row is being edited; editing also needs nameEditor to be non-null, as checked by
     * isEditing.
     */
    public int editingPosition = -1;
    public EditText nameEditor;

    /**
     * committingItem is the row whose SMB rename is in flight and blocks the confirm and create
     * actions. creatingItem is a row waiting to finish expanding before a folder is created under
     * it.
     */
    public DirItem committingItem;
    public DirItem creatingItem;
    public String editingText;

    /**
     * True from the start of an SMB folder creation until it completes, fails, or the row is
     * reset.
     */
    public boolean creatingSmbDir = false;
    public boolean pickerMode;
    /**
     * Volume root paths, filled only by the four-argument constructor in non-picker mode;
     * updateButtonState makes the bottom button unclickable when the checked file's URI is one of
     * them.
     */
    public List<String> existingNames;

    public Button confirmButton;
    public View bottomView;
    public GarraDexFinder smbRoot = null;
    /**
     * Non-null while a rename error dialog is open; commitPendingEdit returns early during that
     * time, so no second commit starts.
     */
    public Dialog errorDialog;
    public boolean showAllEntries = false;
    /**
     * Set just before selectCurrentDir throws FileOperationException for an unwritable mount, so
     * the catcher can read the target through getPendingFile.
     */
    public FileNode pendingFile;

    /**
     * Measures row geometry from resources, wires the list's click, selection and focus listeners
     * to this adapter, and builds the initial tree.
     */
    public DirSelectionAdapter(Activity activity, ListView listView) {
        this.activity = activity;

        Resources res = activity.getResources();

        contentImgSize = res.getDimensionPixelSize(R.dimen.content_list_item_img);

        Drawable folderArrow = res.getDrawable(R.drawable.arrow_left_fat);
        arrowWidth = folderArrow.getIntrinsicWidth();

        paddingHori = res.getDimensionPixelSize(R.dimen.dir_selection_list_item_padding_hori);
        paddingVert = res.getDimensionPixelSize(R.dimen.dir_selection_list_item_padding_vert);

        int textMarginLeft = res.getDimensionPixelSize(R.dimen.dir_selection_list_item_text_margin_left);
        folderIconMargin = res.getDimensionPixelSize(R.dimen.dir_selection_list_item_folder_icon_margin_left);
        // Width of a depth-0 row that shows both arrow and icon but no text: two horizontal
        // paddings, arrow, text margin, icon and icon margin.
        baseItemWidth = paddingHori * 2 + arrowWidth + textMarginLeft + contentImgSize + folderIconMargin;

        textPaint = new TextPaint();
        textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.text_size));

        // Indent per depth level; getView and updateWidth multiply it by the row depth.
        extraLeftPadding = res.getDimensionPixelSize(R.dimen.dir_selection_list_item_extra_left_padding_factor);

        this.listView = listView;
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemSelectedListener(this);
        this.listView.setOnFocusChangeListener(this);
        // 左内边距设为竖直滚动条的宽度
        this.listView.setPadding(listView.getVerticalScrollbarWidth(), listView.getPaddingTop(), listView.getPaddingRight(), listView.getPaddingBottom());
        // This runs before the four-argument constructor assigns showAllEntries, which then
        // builds the tree again with its own value.
        loadRoots(showAllEntries);
    }

    /**
     * isSelectDir becomes showAllEntries, which keeps SMB entries and the network category;
     * loadRoots then replaces the list built by the two-argument constructor.
     */
    public DirSelectionAdapter(Activity activity, ListView listView,boolean isPicker,boolean isSelectDir) {
        this(activity,listView);
        pickerMode = isPicker;
        showAllEntries= isSelectDir;
        loadRoots(showAllEntries);
        if(!pickerMode){
            // Collects the mount paths so volume roots themselves cannot be confirmed as the
            // choice.
            List<StorageVolume> volumes = StorageListCache.listVolumes(this.activity);
            existingNames = new ArrayList<>();
            for (int i = 0; i < volumes.size(); i++)
                existingNames.add(volumes.get(i).path);
        }
    }

    public FileNode getPendingFile() {
        return pendingFile;
    }

    public void setPendingFile(FileNode file) {
        pendingFile = file;
    }

    public void setConfirmButton(Button button) {
        confirmButton = button;
    }

    public void setBottomView(View view) {
        bottomView = view;
    }

    /**
     * Enables or disables the action button for the row at position. Non-picker mode styles
     * bottomView as a Button and requires a readable file that is not a volume root. Picker mode
     * styles confirmButton on readability alone. The matching setter must have been called first.
     */
    public final void updateButtonState(int position) {
        if(!pickerMode) {
            if (((DirItem) getItem(position)).file != null && ((DirItem) getItem(position)).file.getReadable()
                    && !existingNames.contains(((DirItem) getItem(position)).file.getUri())){
                ((Button) bottomView).setTextColor(activity.getResources().getColor(R.color.color_white_text));
                bottomView.setClickable(true);
                // Moves focus to the now usable button after a valid row is picked.
                DeviceUtils.requestFocusFromTouchDelayed(bottomView);
            }else {
                ((Button) bottomView).setTextColor(activity.getResources().getColor(R.color.color_text_assist));
                bottomView.setClickable(false);
            }
        }else {
            if (((DirItem) getItem(position)).file != null && ((DirItem) getItem(position)).file.getReadable()) {
                confirmButton.setFocusable(true);
                confirmButton.setTextColor(activity.getResources().getColor(R.color.color_text_dialog_nodefault_button));
                confirmButton.setClickable(true);
            } else {
                confirmButton.setTextColor(activity.getResources().getColor(R.color.color_text_assist));
                confirmButton.setClickable(false);
                confirmButton.setFocusable(false);
            }
        }
    }

    @Override
    public int getCount() {
        // items stays null only when loadRoots found no repository entries.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 2 for the row being edited, 3 for loading rows, 1 for the rest; getView also rechecks
     * recycled views against these same states.
     */
    @Override
    public int getItemViewType(int position) {
        if (editingPosition == position) {
            return 2;
        }
        if (items.get(position).loading) {
            return 3;
        }
        return 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Binds a row. A recycled view is reused only when its name and icon widgets match the
        // row's editing and loading state; otherwise fresh stubs are inflated. The method then
        // sets icons, arrow, text, width and depth indent.
        DirItem item = items.get(position);
        final boolean editing = editingPosition == position;

        // 仅复用名称控件和图标控件与当前状态一致的视图
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // An EditText row cannot display a plain row, and the reverse, because the stub choice
            // is permanent once inflated.
            if (editing && !(holder.nameView instanceof EditText) || !editing && holder.nameView instanceof EditText) {
                convertView = null;
            } else if (item.loading && !(holder.iconView instanceof ProgressBar) || !item.loading
                    && holder.iconView instanceof ProgressBar) {
                convertView = null;
            }
        }
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.dir_selection_item, null);
            ViewStub iconStub = (ViewStub) convertView.findViewById(R.id.icon_stub);
            // ViewStubs can inflate only once, so the loading or editing state picks the icon and
            // name layouts here.
            iconStub.setLayoutResource(item.loading ? R.layout.dir_selection_item_icon_loading : R.layout.dir_selection_item_icon_folder);
            View iconView = iconStub.inflate();
            ViewStub nameStub = (ViewStub) convertView.findViewById(R.id.name_stub);
            nameStub.setLayoutResource(editing ? R.layout.dir_selection_item_edittext : R.layout.dir_selection_item_textview);
            TextView nameView = (TextView) nameStub.inflate();
            viewHolder = new ViewHolder((ViewGroup) convertView.findViewById(R.id.ll_container),
                    (ImageView) convertView.findViewById(R.id.iv_expand_state), iconView, nameView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Placeholders keep their progress bar. Real rows get the folder icon when they are
        // directories and the file's own icon otherwise.
        if (!item.loading) {
            if (item.file != null) {
                if (item.file.getDirectory()) {
                    ((ImageView) viewHolder.iconView).setImageResource(ResourceUtils.getDrawableIdByName(MimeTypeHelper.getIconName("folder")));
                }else {
                    ((ImageView) viewHolder.iconView).setImageResource(item.file.getIconResId());
                }
            }
        }

        if(!item.expandable){
            // INVISIBLE keeps the arrow's space, so leaf rows stay aligned with their expandable
            // siblings.
            viewHolder.expandIcon.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.expandIcon.setVisibility(View.VISIBLE);
            if (item.expanded) {
                viewHolder.expandIcon.setImageResource(R.drawable.down_disable);
            } else {
                viewHolder.expandIcon.setImageResource(R.drawable.arrow_right_fat);
            }
        }

        // Root rows have an empty path and no icon; GONE removes its space, matching updateWidth,
        // which subtracts the icon width for them.
        if(!TextUtils.isEmpty(item.path)){
            viewHolder.iconView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.iconView.setVisibility(View.GONE);
        }
        // Stores the position under this id so updateItemBackground can tell which row a view
        // currently shows.
        convertView.setTag(R.id.ll_top_container, position);
        TextView nameView = viewHolder.nameView;
        nameView.setText(item.name);
        if (editing) {
            bindEditor((EditText) nameView, item);
        }
        viewHolder.container.getLayoutParams().width = maxItemWidth;
        // Indent grows with depth. For example, depth 2 with extraLeftPadding 20 and paddingHori 8
        // gives a left padding of 48.
        viewHolder.container.setPadding(extraLeftPadding * item.depth + paddingHori, paddingVert, paddingHori, paddingVert);
        updateItemBackground(convertView);
        return convertView;
    }

    /**
     * A row locked by an in-flight SMB rename shows the pending text, disabled. Otherwise the key,
     * focus and scroll listeners point at this adapter so Enter, focus loss or scrolling away
     * commit the edit; the whole name is selected and the keyboard request is posted after 100 ms.
     */
    public final void bindEditor(EditText nameView, DirItem item) {
        if (item.loading && committingItem != null) {
            nameView.setText(editingText);
            nameView.setEnabled(false);
        } else {
            nameView.setEnabled(true);
            nameView.setOnKeyListener(this);
            nameView.setOnFocusChangeListener(this);
            listView.setOnScrollListener(this);
            nameView.requestFocus();
            nameView.setSelection(0, item.name.length());
            uiHandler.sendEmptyMessageDelayed(MSG_REQUEST_FOCUS, 100);
        }
        nameEditor = nameView;
    }

    public final void updateItemBackground(View view) {
        if (view != null) {
            // Relies on the position tag set in getView. A checked and selected row gets the focus
            // drawable, a checked row alone the light background, and any other row the default
            // selector.
            final int position = (Integer) view.getTag(R.id.ll_top_container);
            view.setBackgroundResource(listView.isItemChecked(position) ? (listView.getSelectedItemPosition() == position
                    ? R.drawable.menu_focus_select : R.color.color_selected_light_bg)
                    : R.drawable.selector_dir_selection_item_bg);
        }
    }

    /**
     * Finishes any open edit first, passing MSG_COMMIT_PENDING_EDIT so an async SMB rename re-runs
     * expandSelected when it completes. A false result means the edit is still pending or failed,
     * so the click stops there.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isEditing()) {
            if (!commitPendingEdit(false, MSG_COMMIT_PENDING_EDIT)) {
                return;
            }
        }
        // Placeholder rows cannot be clicked.
        if (((DirItem) getItem(position)).loading) {
            return;
        }
        if(!((DirItem) getItem(position)).expandable){
            notifyDataSetChanged();
        }
        updateButtonState(position);
        // expandSelected works from the list's checked position rather than the click argument.
        expandSelected();
    }

    public final void expandSelected() {
        // Despite its name, count holds the checked row's position.
        int count = listView.getCheckedItemPosition();
        DirItem item = (DirItem) getItem(count);
        if (item.expandable) {
            if (item.expanded) {
                collapseItem(item, count);
            } else {
                expandItem(item, count);
            }
        }
    }

    /**
     * Removing the subtree also cancels any folder creation that was waiting for this row to
     * expand.
     */
    public final void collapseItem(DirItem item, int position) {
        item.expanded = false;
        removeChildren(item, position);
        if (item == creatingItem) {
            creatingItem = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Three branches. Depth-0 roots insert repository entries looked up under the row's name. SMB
     * rows insert a placeholder and load asynchronously. Other rows are listed on the calling
     * thread, sorted by name in ascending order, and inserted after the row, with only directories
     * kept in picker mode. A listing exception leaves the row expanded with no children.
     */
    public final void expandItem(DirItem item, int position) {
        item.expanded = true;
        if (item.depth == 0) {
            addEntries(item, showAllEntries? FileRepository.getInstance().getEntries().get(item.name) : filterVisible(FileRepository.getInstance().getEntries().get(item.name)), position + 1);
        } else if (item.isSmbPath()) {
            showLoadingItem(item, position);
        } else {
            FileNode fileNode = FileNode.fromPath(item.path);
            try {
                List<FileNode> childList = null;
                // A row whose path equals "#" takes its children from getExtraChildren instead of
                // a normal listing.
                if(item.path.equals("#")){
                    childList = fileNode.getExtraChildren();
                }else{
                    childList = fileNode.listChildren(false);
                }
                SortUtils.sortFiles(childList, SortUtils.SortType.NAME, SortUtils.SortOrder.ASCENDING);
                addChildNodes(childList, item, position, pickerMode);
            } catch (Exception e) {
            }
        }
        notifyDataSetChanged();
        // Keeps the checked row in view after the list grows below it.
        scrollToChecked();
    }

    public final void showLoadingItem(DirItem item, int position) {
        DirItem loadingItem = new DirItem(item, activity.getString(R.string.loading), item.path, item.depth + 1,
                false, false);
        loadingItem.loading = true;
        insertItem(loadingItem, position + 1);
        if(item.path.equals("smb://")){
            if (smbRoot == null) {
                smbRoot = GarraDexFinder.getInstance();
            }
        }else{
            CachedFileOpener.executeLoad(activity, item.file, item.path, this, null);
        }
    }

    /**
     * Drops SMB entries and the "#2" entry; used whenever showAllEntries is false. The input list
     * must be non-null.
     */
    public final List<BrowseEntry> filterVisible(List<BrowseEntry> entries) {
        List<BrowseEntry> ret = new ArrayList<BrowseEntry>();
        for (BrowseEntry e : entries) {
            if (e.path.startsWith("smb://") || e.path.equals("#2")) {
                continue;
            }
            ret.add(e);
        }
        return ret;
    }

    public final boolean isActivityGone() {

        // Callbacks that arrive after the activity has started finishing return without touching
        // the list.
        return activity == null || activity.isFinishing();
    }

    /**
     * Synchronous rename for local rows. An unchanged name returns true without touching the disk.
     * A clash is checked with java.io.File in the same parent; for example, renaming /a/New to
     * Docs tests /a/Docs. On success the row is replaced at the same position by a collapsed row
     * with the new path.
     */
    public final boolean commitRename() {
        DirItem rename = items.get(editingPosition);
        String newName = nameEditor.getText().toString();
        if (nameEditor.isFocusable()) {
            // Clearing focusability here means showRenameError's dismiss handler has to restore
            // it.
            nameEditor.setFocusable(false);
        }

        if (!rename.name.equals(newName)) {
            File srcfile = new File(rename.path);
            File file = new File(srcfile.getParentFile(), newName);
            if (file.exists()) {
                // Returns false while editingPosition is still set, so the editor stays open
                // behind the dialog.
                showRenameError(rename, activity.getText(R.string.dir_selection_rename_dir_name_exists));
                return false;
            }
            try {
                rename.file.rename(newName);
                items.remove(editingPosition);
                DirItem dirItem = new DirItem(rename.parent, newName, file.getPath(), rename.depth, true, false);
                insertItem(dirItem, editingPosition);
                return true;
            } catch (Exception e) {
                showRenameError(rename, "");
                return false;
            }
        }
        return true;
    }

    /**
     * Opens a ConnectDialog only when a row with this path exists and is expanded.
     */
    @Override
    public void onNameChanged(String name) {
        if (isActivityGone()) {
            return;
        }

        DirItem item = findItemByPath(name);
        if (item != null && item.expanded) {
            new ConnectDialog(activity, this, null, name).show3();
        }
    }

    /**
     * Returns the first row in list order; a placeholder shares its parent's path but comes after
     * it, so the parent is found.
     */
    public final DirItem findItemByPath(String path) {
        for (DirItem item : items) {
            if (item.path.equals(path)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Every insertion goes through here so that maxItemWidth always covers the widest row.
     */
    public final void insertItem(DirItem item, int index) {
        items.add(index, item);
        updateWidth(item);
    }

    /**
     * Example: base 100, depth 1 with indent 20 gives 120 for an expandable row with a path. Text
     * measuring 60.2 px gives (int)(120 + 60.7) = 180, plus 10 makes 190. That raises maxItemWidth
     * if it was below 190. Leaf rows subtract the arrow width; root rows subtract the icon and its
     * margin.
     */
    public final int updateWidth(DirItem item) {
        int w = baseItemWidth + item.depth * extraLeftPadding;
        if (!item.expandable) {
            w -= arrowWidth;
        }
        if (TextUtils.isEmpty(item.path)) {
            w -= contentImgSize + folderIconMargin;
        }
        int total = (int) (w + (textPaint.measureText(item.name) + 0.5f)) + 10;
        if (total > maxItemWidth) {
            maxItemWidth = total;
        }
        return maxItemWidth;
    }

    /**
     * Removes every descendant of the row at pos. It scans forward past rows deeper than the
     * parent to find the subtree's end, then deletes backwards so the remaining indexes stay
     * valid. Example: parent at 3 with depth 1, rows 4 and 5 at depth 2, row 6 at depth 1: the
     * scan stops at 6, then removes 5 and 4.
     */
    public final void removeChildren(DirItem parent, int pos) {
        final ArrayList<DirItem> collection = this.items;
        final int depth = parent.depth;
        int count = pos + 1;
        if (count == collection.size()) {
            return;
        }
        DirItem item = collection.get(count);
        int size = collection.size();
        // If the scan runs off the end, count equals size and the removal starts from the last
        // row.
        while (item.depth > depth) {
            count++;
            if (count >= size) {
                break;
            }
            item = collection.get(count);
        }
        while (--count > pos) {
            DirItem removed = collection.remove(count);
            // A removed row with a rename in flight stops blocking the confirm and create actions.
            if (removed == committingItem) {
                committingItem = null;
            }
        }
    }

    /**
     * Inserts repository entries one after another from start, all at depth 1 whatever the parent.
     * ProxyLocalFile entries that no longer exist are skipped, and the skip count is returned so
     * loadRoots can correct its running index.
     */
    public final int addEntries(DirItem parent, List<BrowseEntry> list, int start) {
        int skipped = 0;
        for (BrowseEntry e : list) {
            DirItem item = new DirItem(parent, e.name, e.path, 1, true, false);
            FileNode file = item.file;
            if (file != null && file instanceof ProxyLocalFile && !file.getExists()) {
                skipped++;
                continue;
            }
            insertItem(item, start++);
        }
        return skipped;
    }

    /**
     * Inserts children directly after the row at start, since ++start places the first child at
     * start + 1; callers pass the parent's own position. A null or empty list does nothing, and
     * directoryOnly skips non-directories.
     */
    public final void addChildNodes(List<FileNode> list, DirItem parent, int start, boolean directoryOnly) {
        if (list != null && list.size() > 0) {
            int depth = parent.depth + 1;
            for (FileNode node : list) {
                if (directoryOnly) {
                    if (!node.getDirectory()) {
                        continue;
                    } else {
                        DirItem dirItem = new DirItem(parent, node.getName2(), node.getUri(), depth, true, false);
                        // 只针对SMB，需要增加文件信息
                        if (node instanceof SmbNode) {
                            // Keeps the live SMB node instead of one re-resolved from its URI.
                            dirItem.file = node;
                        }
                        insertItem(dirItem, ++start);
                    }
                }else{
                    DirItem dirItem = new DirItem(parent, node.getName2(), node.getUri(), depth, true, false);
                    // 只针对SMB，需要增加文件信息
                    if (node instanceof SmbNode) {
                        dirItem.file = node;
                    }
                    insertItem(dirItem, ++start);
                }

            }
        }
    }

    /**
     * Repaints the previously selected view so it loses the focus background. Moving the selection
     * off the edited row commits the edit with saveMode 0, which resumes nothing afterwards.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (selectedView != null) {
            updateItemBackground(selectedView);
        }
        selectedView = view;

        if (isEditing() && position >= 0 && position != editingPosition) {
            commitPendingEdit(false, 0);
        } else {
            if (position >= 0) {
                updateItemBackground(view);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (selectedView != null) {
            updateItemBackground(selectedView);
        }
        selectedView = null;
    }

    public final boolean isEditing() {
        return editingPosition >= 0 && nameEditor != null;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the adapter, so the
     * off-main-thread branches below reach the UI thread only when the adapter is built there.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_COMMIT_PENDING_EDIT:
                    commitPendingEdit(false, 0);
                    return;
                case MSG_REQUEST_FOCUS:
                    if (isEditing()) {
                        DeviceUtils.showKeyboard(nameEditor);
                    }
                    return;
                case MSG_NOTIFY_DATASET_CHANGED:
                    notifyDataSetChanged();
                    return;
                case MSG_SCROLL_TO_CHECKED:
                    scrollToChecked();
                    return;
                case MSG_SET_CHECKED:
                    setCheckedPosition(msg.arg1);
                    return;
                case MSG_SHOW_ERROR_DIALOG:
                    // The exception arrives in msg.obj, sent by createNewFolder, which may run on
                    // a background thread.
                    ErrorInfo error = ErrorInfo.create((Exception) msg.obj,
                            activity.getString(R.string.error_create_fail), 3);
                    ErrorHandler.showError(activity, error);
                    return;
                default:
                    return;
            }
        }

    };

    public final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public final void setCheckedPosition(int position) {
        // Dropping queued requests means only the latest position is applied; the position travels
        // in arg1.
        uiHandler.removeMessages(MSG_SET_CHECKED);
        if (isMainThread()) {
            listView.setItemChecked(position, true);
        } else {
            uiHandler.sendMessage(Message.obtain(uiHandler, MSG_SET_CHECKED, position, 0));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Collapses repeated refresh requests into one.
        uiHandler.removeMessages(MSG_NOTIFY_DATASET_CHANGED);
        if (isMainThread()) {
            super.notifyDataSetChanged();
        } else {
            uiHandler.sendEmptyMessage(MSG_NOTIFY_DATASET_CHANGED);
        }
    }

    /**
     * Scrolls only when the checked row is the last visible row, or when its distance from the top
     * is more than three times its distance to the bottom, using integer division. Example:
     * visible 0 to 10 with row 9 checked gives 9/1 = 9, so the list scrolls; row 5 gives 5/5 = 1,
     * so it does not. The first test short-circuits the zero divisor, and the row ends up one
     * fifth of the list height from the top.
     */
    public final void scrollToChecked() {
        uiHandler.removeMessages(MSG_SCROLL_TO_CHECKED);
        if (isMainThread()) {
            ListView listView = this.listView;
            int count = listView.getCheckedItemPosition();
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (lastVisiblePosition == count
                    || (count - firstVisiblePosition) / (lastVisiblePosition - count) > 3) {
                listView.smoothScrollToPositionFromTop(count, listView.getHeight() / 5);
            }
        } else {
            uiHandler.sendEmptyMessage(MSG_SCROLL_TO_CHECKED);
        }
    }

    /**
     * Must be called when selection is changed, ensure previous edit is done
     */
    public final boolean commitPendingEdit(boolean fromKey, int saveMode) {
        // Returns true when nothing is being edited or the edit finished. Returns false while an
        // SMB rename is still running, in which case its completion calls finishEditing and
        // resumes saveMode, or when a local rename failed.
        if (isEditing()) {
            if (errorDialog != null && errorDialog.isShowing()) {
                return true;
            }
            DirItem item = items.get(editingPosition);
            if (item.isSmbPath()) {

                // The same row already has a rename in flight.
                if (item == committingItem) {
                    return false;
                }
                if (!renameItem(item, fromKey, saveMode)) {
                    return false;
                }
            } else if (!commitRename()) {
                // Keeps the failed row checked and visible so the user can correct the name.
                restoreSelection();
                return false;
            }
            finishEditing(fromKey);
            return true;
        }
        return true;
    }

    /**
     * Clears the edit state and detaches the listeners installed by bindEditor. With removeFocus
     * false the keyboard is hidden and focus moves to bottomView. nameEditor must be non-null and
     * is cleared last because the steps above still use it.
     */
    public final void finishEditing(boolean removeFocus) {
        editingPosition = -1;
        nameEditor.setOnKeyListener(null);
        nameEditor.setOnFocusChangeListener(null);
        listView.setOnScrollListener(null);
        notifyDataSetChanged();
        if (!removeFocus) {
            DeviceUtils.hideKeyboard(nameEditor);
            if (bottomView != null) {
                bottomView.requestFocus();
            }
        }
        nameEditor = null;
    }

    public final void restoreSelection() {
        if (listView.getCheckedItemPosition() != editingPosition) {
            listView.setItemChecked(editingPosition, true);
            listView.setSelection(editingPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * A path that opened as a file, or reported back as a directory here, gets its rows collapsed
     * and the loading state reset.
     */
    @Override
    public void onFile(String name) {
        if (isActivityGone()) {
            return;
        }

        resetLoadingState(0, name);
    }

    @Override
    public void onDirectory(String name) {
        if (isActivityGone()) {
            return;
        }

        resetLoadingState(0, name);
    }

    // 收起所有路径为 name 的已展开项
    public final void resetLoadingState(int index, String name) {
        // After collapsing a match, the recursive call rescans from the next index with a size
        // read after the removal, so every expanded row with this path collapses. Only the final
        // pass clears the creation state and refreshes.
        int count = items.size();
        for (; index < count; index++) {
            DirItem item = items.get(index);
            if (item.path.equals(name) && item.expanded) {
                item.expanded = false;
                removeChildren(item, index);
                break;
            }
        }
        if (index < --count) {
            resetLoadingState(index + 1, name);
        } else {
            creatingItem = null;
            creatingSmbDir = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onOpen(SmbNode node, boolean zip, String name) {
        if (isActivityGone()) {
            return;
        }

        // On success the children replace the placeholder and any waiting folder creation
        // continues. A null node or a listing failure collapses the rows and shows a toast.
        if (node != null) {
            try {
                List<FileNode> list = node.listChildren(false);
                attachChildren(0, node, name, list);
                continuePendingCreate();
                return;
            } catch (Exception e) {
            }
        }
        resetLoadingState(0, name);
        Toast.makeText(activity, activity.getString(R.string.load_smb_fail), Toast.LENGTH_SHORT).show();
    }

    // 用加载到的子项替换路径为 name 的项下的“加载中”占位项
    public final void attachChildren(int index, FileNode node, String name, List<FileNode> list) {
        // Gives each expanded row with this path the loaded node. Children are attached only when
        // the next row is that row's own loading placeholder, so a row already filled is not
        // filled twice. The recursion then continues after the match.
        final List<DirItem> collection = this.items;
        int count = collection.size();
        for (; index < count; index++) {
            DirItem item = collection.get(index);
            if (item.path.equals(name) && item.expanded) {
                item.file = node;
                DirItem loadingItem = index + 1 < count ? collection.get(index + 1) : null;
                if (loadingItem != null && loadingItem.parent == item && loadingItem.isLoadingSmb()) {
                    removeChildren(item, index);
                    addChildNodes(list, item, index, pickerMode);
                    break;
                }
            }
        }
        if (index < --count) {
            attachChildren(++index, node, name, list);
        } else {
            notifyDataSetChanged();
            scrollToChecked();
        }
    }

    /**
     * Renames an SMB row in an AsyncTask. It returns true only for an unchanged name; otherwise it
     * returns false at once, marking the row loading and setting committingItem so getView shows a
     * progress icon and a disabled editor with the new text.
     */
    public final boolean renameItem(final DirItem item, final boolean removeFocus, final int saveMode) {
        String newName = nameEditor.getText().toString();
        if (nameEditor.isFocusable()) {
            nameEditor.setFocusable(false);
        }
        if (item.name.equals(newName)) {
            return true;
        }
        committingItem = item;
        editingText = newName;
        item.loading = true;
        notifyDataSetChanged();
        new AsyncTask<Void, Void, CharSequence>() {

            private FileNode node;

            @Override
            protected CharSequence doInBackground(Void... params) {
                DirItem parent = item.parent;
                try {
                    // Uses the parent's live node when known, else resolves its path; listing
                    // errors are ignored and the rename is still tried.
                    FileNode fileNode = parent.file != null ? parent.file : FileNode.fromPath(parent.path);
                    List<FileNode> list = fileNode.listChildren(true);
                    if (list != null) {
                        for (FileNode n : list) {
                            // A sibling with the new name aborts before renaming, with the
                            // name-exists message as the result.
                            if (newName.equals(n.getName2())) {
                                return activity.getText(R.string.dir_selection_rename_dir_name_exists);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    node = item.file != null ? item.file : FileNode.fromPath(item.path);
                    node.rename(newName);
                } catch (Exception e) {
                    return "";
                }
                return null;
            }

            @Override
            protected void onPostExecute(CharSequence result) {
                item.loading = false;
                // A non-empty result is shown as the error and the row stays selected; otherwise
                // the renamed row replaces the one at editingPosition.
                if (!TextUtils.isEmpty(result)) {
                    showRenameError(item, result);
                    restoreSelection();
                } else {
                    final ArrayList<DirItem> collection = items;
                    collection.remove(editingPosition);
                    DirItem newItem = new DirItem(item.parent, newName, node.getUri(), item.depth, true, false);
                    newItem.file = node;
                    collection.add(editingPosition, newItem);
                    finishEditing(removeFocus);

                    // 重命名完成后，继续执行触发提交的操作
                    switch (saveMode){
                        // Resumes what triggered the commit: a row click expands, selectCurrentDir
                        // creates the folder, and the confirm actions return the new path to the
                        // activity. saveMode 0 resumes nothing.
                        case MSG_COMMIT_PENDING_EDIT:
                            expandSelected();
                            break;
                        case MSG_REQUEST_FOCUS:
                            try {
                                selectCurrentDir();
                            } catch (Exception e) {
                                if(e instanceof FileOperationException){
                                    ErrorHandler.showError(activity, e);
                                }
                            }
                            break;
                        case MSG_NOTIFY_DATASET_CHANGED:
                            ((DirSelectionActivity)activity).returnSelectedDir(newItem.path);
                            break;
                    }
                }

                // Cleared on both branches so the actions blocked by committingItem work again.
                committingItem = null;
                editingText = "";
            }

        }.execute();

        return false;
    }

    // 展开完成后，继续等待中的新建文件夹操作
    public final void continuePendingCreate() {
        // If the row was collapsed in the meantime, no folder is created and only the creating
        // flag is dropped.
        DirItem item = creatingItem;
        if (item != null && item.expanded) {
            creatingItem = null;
            createDirAt(item, items.indexOf(item));
        } else {
            creatingSmbDir = false;
        }
    }

    @Override
    public void onTargetChosen(FileNode node, String name, List<FileNode> list, FileNode parent) {
        if (isActivityGone()) {
            return;
        }
        attachChildren(0, node, name, list);
        continuePendingCreate();
    }

    @Override
    public void onConfirm(boolean confirmed) {

    }

    /**
     * Creates a folder under an SMB row, one at a time. A collapsed row is recorded as
     * creatingItem and expanded; continuePendingCreate calls back here once its children arrive.
     * An expanded row gets a placeholder, then createNewFolder runs in the background, and a false
     * result collapses the row.
     */
    public final void createDirAt(final DirItem item, final int position) {
        if (creatingItem != null) {
            Toast.makeText(activity, activity.getString(R.string.smb_dir_being_created), Toast.LENGTH_SHORT).show();
            return;
        }
        creatingSmbDir = true;
        if (!item.expanded) {
            creatingItem = item;
            expandItem(item, position);
        } else {
            final DirItem loadingItem = new DirItem(item,
                    activity.getString(R.string.dir_selection_creating_smb_dir), item.path, item.depth + 1, false,
                    false);
            loadingItem.loading = true;
            insertItem(loadingItem, position + 1);
            notifyDataSetChanged();

            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPostExecute(Boolean result) {
                    if (!result) {
                        collapseItem(item, items.indexOf(item));
                    }
                    creatingSmbDir = false;
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    return createNewFolder(item, position);
                }

            }.execute();
        }
    }

    /**
     * Runs on a background thread for SMB and on the caller's thread for local rows. It checks
     * writability, expands a collapsed local row so the new row lands among its children, and
     * makes a unique path. For example, parent /sdcard/Docs gives /sdcard/Docs plus the separator
     * plus the localized new-folder name; a parent already ending in the separator gets no second
     * one.
     */
    public final boolean createNewFolder(final DirItem item, final int position) {
        FileNode node = item.file;
        if (node == null) {
            node = FileNode.fromPath(item.path);
        }
        if (!CachedFileOpener.checkWritable(activity, node)) {
            return false;
        }
        final boolean smb = item.isSmbPath();
        if (!smb && !item.expanded) {
            // 没有展开，先展开再加
            expandItem(item, position);
        }

        String rawName = activity.getString(R.string.new_folder_name);
        try {
            String parentPath = item.file != null ? item.file.getUri() : item.path;
            if (parentPath.endsWith(File.separator)) {
                parentPath = parentPath + rawName;
            } else {
                parentPath = parentPath + File.separator + rawName;
            }

            final String targetPath = FileUtils.getUniqueFileName(parentPath);
            final FileNode newFolder = FileNode.resolveChild(node, targetPath);
            newFolder.prepare();
            // List changes are posted to the UI thread; the new row becomes the first child, is
            // checked, and enters edit mode through editingPosition.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int count = position + 1;
                    DirItem oldItem = items.get(position);
                    // The list may have changed while the folder was prepared, so the row is found
                    // again; the method gives up if the row is gone or collapsed.
                    if (oldItem != item) {
                        count = items.indexOf(item);
                        if (count < 0 || !item.expanded) {
                            return;
                        }
                        count++;
                    }

                    // The SMB placeholder sits where the new row goes and is replaced by it.
                    if (smb) {
                        DirItem child = items.get(count);
                        if (child.parent == item && child.isCreatingSmbDir()) {
                            items.remove(count);
                        }
                    }
                    DirItem dirItem = new DirItem(item, targetPath, newFolder.getUri(), item.depth + 1, true, false);
                    if (smb) {
                        dirItem.file = newFolder;
                    }
                    insertItem(dirItem, count);
                    // Setting this makes getView render an EditText here and bindEditor start the
                    // rename.
                    editingPosition = count;

                    setCheckedPosition(count);
                    notifyDataSetChanged();
                    scrollToChecked();
                }
            });
        } catch (final Exception e1) {
            // Exceptions may surface off the main thread, so the error dialog is posted through
            // uiHandler.
            uiHandler.sendMessage(Message.obtain(uiHandler, MSG_SHOW_ERROR_DIALOG, e1));
            return false;
        }
        return true;
    }

    /**
     * Shows the rename failure with a sub-message. errorDialog keeps commitPendingEdit from
     * starting another commit while the dialog is open. Dismissing restores the old name,
     * refocuses the editor and shows the keyboard.
     */
    public final void showRenameError(final DirItem item, CharSequence extMessage) {
        final Dialog dialog = DialogUtils.createTitledDialog(activity, R.layout.dialog_error,
                activity.getString(R.string.error));
        View view = dialog.getWindow().getDecorView();
        final TextView message = (TextView) view.findViewById(R.id.dialog_error_msg);
        message.setText(activity.getText(R.string.dir_selection_rename_dir_failed));
        TextView extMessageView = (TextView) view.findViewById(R.id.dialog_error_sub_msg);
        extMessageView.setText(extMessage);
        ((ImageView) view.findViewById(R.id.dialog_error_icon)).setImageResource(R.drawable.ligm_wrong);
        final TextView button = (TextView) view.findViewById(R.id.dialog_error_button);
        button.setText(R.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        button.requestFocus();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // 用户没有看见正在修改的item,定位到该item的前一项
                if (listView.getFirstVisiblePosition() >= editingPosition
                        || listView.getLastVisiblePosition() <= editingPosition) {
                    listView.setSelection(editingPosition - 1);
                }
                nameEditor.setText(item.name);
                // The commit paths made the editor unfocusable, so editing is re-enabled here.
                nameEditor.setFocusable(true);
                nameEditor.setFocusableInTouchMode(true);
                nameEditor.requestFocus();
                nameEditor.setSelection(0, item.name.length());
                DeviceUtils.showKeyboard(nameEditor);
                errorDialog = null;
            }
        });
        dialog.show();
        errorDialog = dialog;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Focus loss commits after 100 ms, and regaining focus cancels the pending commit, so a brief
     * focus hop does not commit.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == nameEditor) {
            uiHandler.removeMessages(MSG_COMMIT_PENDING_EDIT);
            if (!hasFocus) {
                uiHandler.sendEmptyMessageDelayed(MSG_COMMIT_PENDING_EDIT, 100);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Commits on key-up of center or Enter; returning false lets the editor still handle the
        // key.
        boolean isEnter = event.getAction() == KeyEvent.ACTION_UP
                && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER);
        if (isEnter) {
            commitPendingEdit(false, 0);
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isEditing()) {
            // Commits once the edited row scrolls out of view, for example editing row 12 while
            // the first visible row is 13.
            if (firstVisibleItem > editingPosition || firstVisibleItem + visibleItemCount < editingPosition) {
                commitPendingEdit(false, 0);
            }
        }
    }

    /**
     * Grows maxItemWidth to fill the list's inner width, excluding paddings and the scrollbar, so
     * short rows still span the list; it never shrinks.
     */
    public void updateMaxWidth(View view, int l, int t, int r, int b) {
        ListView listView = this.listView;
        int width = r - l - view.getPaddingLeft() - view.getPaddingRight() - listView.getPaddingLeft() - listView.getPaddingRight() - listView.getVerticalScrollbarWidth();
        if (width > maxItemWidth) {
            maxItemWidth = width;
        }
    }

    //编辑状态下隐藏键盘
    public void hideKeyboard() {
        if (isEditing()) {
            DeviceUtils.hideKeyboard(nameEditor);
        }
    }

    //在当前选中的目录下新建文件夹
    public void selectCurrentDir() throws FileOperationException {
        // Refused while an SMB creation or rename is running, when no valid row is checked, or
        // while the row's children are loading.
        if (creatingSmbDir) {
            Toast.makeText(activity, R.string.dir_selection_error_wait_creating_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if(committingItem != null){
            Toast.makeText(activity, R.string.dir_selection_error_wait_commiting_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        int checkedPosition = listView.getCheckedItemPosition();
        if (checkedPosition < 0 || checkedPosition >= items.size()) {
            Toast.makeText(activity, activity.getString(R.string.dir_selection_error_select_dir_first),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        DirItem currentItem = items.get(checkedPosition);
        // For an unexpanded SMB row this inserts the loading placeholder, so the check below stops
        // this call; a later call proceeds once the children have arrived.
        if (!currentItem.expanded) {
            expandItem(currentItem, listView.getCheckedItemPosition());
        }
        DirItem loadingItem = checkedPosition + 1 < items.size() ? items.get(checkedPosition + 1) : null;
        if (currentItem.isLoadingSmb() || (loadingItem != null && loadingItem.parent == currentItem && loadingItem.isLoadingSmb())) {
            Toast.makeText(activity, R.string.dir_selection_error_wait_loading_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        //保存之前，完成编辑
        if (isEditing() && !commitPendingEdit(true, MSG_REQUEST_FOCUS)) {
            return;
        }
        if(currentItem.expandable) {
            if(currentItem.isSmbPath()) {
                createDirAt(currentItem, checkedPosition);
            }else {
                // An unwritable ProxyLocalFile on a known mount records the file and throws,
                // leaving the caller to handle it through getPendingFile.
                if(currentItem.file instanceof ProxyLocalFile && StorageVolumes.startsWithKnownMount(currentItem.file.getUri())) {
                    ProxyLocalFile proxyLocalFile = (ProxyLocalFile) currentItem.file;
                    if(!proxyLocalFile.isWritable()) {
                        setPendingFile(currentItem.file);
                        throw new FileOperationException("");
                    }
                }
                createNewFolder(currentItem, checkedPosition);
            }
        }
    }

    //确定选择当前文件夹
    public void chooseCurrentDir() {
        // Returns the checked row's path to DirSelectionActivity, after any open edit finishes; an
        // async SMB rename returns the renamed path itself through MSG_NOTIFY_DATASET_CHANGED.
        if(committingItem != null){
            Toast.makeText(activity, R.string.dir_selection_error_wait_commiting_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        //保存之前，完成编辑
        if (isEditing() && !commitPendingEdit(false, MSG_NOTIFY_DATASET_CHANGED)) {
            return;
        }
        if (listView.getCheckedItemPosition() < 0 || listView.getCheckedItemPosition() >= items.size()) {
            return;
        }
        DirItem currentItem = items.get(listView.getCheckedItemPosition());
        ((DirSelectionActivity)activity).returnSelectedDir(currentItem.path);
    }

    // 上传当前文件
    public void uploadCurrentFile() {
        // Only an existing local file that is not a directory can be returned. Its URI comes from
        // RequestHandler.findMediaUri when found, otherwise from the FileProvider, and the
        // activity finishes with RESULT_OK.
        if(committingItem != null){
            Toast.makeText(activity, R.string.dir_selection_error_wait_commiting_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        //保存之前，完成编辑
        if (isEditing() && !commitPendingEdit(false, MSG_NOTIFY_DATASET_CHANGED)) {
            return;
        }
        if (listView.getCheckedItemPosition() < 0 || listView.getCheckedItemPosition() >= items.size()) {
            return;
        }
        FileNode file = items.get(listView.getCheckedItemPosition()).file;
        Intent result = new Intent();
        if (!(file instanceof ProxyLocalFile) || file.getDirectory()) {
            ErrorInfo error = new ErrorInfo(activity.getString(R.string.error_unsupport_to_upload_folder),
                    activity.getString(R.string.error_option_fail), 3);
            ErrorHandler.showError(activity, error);
            return;
        } else {
            ContentResolver resolver = activity.getContentResolver();
            File reallFile = ((ProxyLocalFile) file).getFile();
            Uri uri = RequestHandler.findMediaUri(resolver, reallFile);
            if (uri == null) {
                // A file:// result may not leave the app (API 24+), so the file goes out through
                // the app's FileProvider with read access granted.
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", reallFile);
                result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            result.setData(uri);
        }
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /**
     * Rebuilds items from scratch in categoryOrder. Each category becomes an expanded depth-0 root
     * with an empty path, followed by its entries. selectAllType only decides whether the network
     * category appears, while the showAllEntries field decides SMB filtering. If the repository
     * has no entries, items keeps its previous value.
     */
    public final void loadRoots(boolean selectAllType) {
        Map<String, List<BrowseEntry>> entries = FileRepository.getInstance().getEntries();
        if (entries != null && entries.size() > 0) {
            items = new ArrayList<DirItem>();

            String[] list = FileRepository.getInstance().categoryOrder;
            int index = 0;
            for (String category : list) {
                int textResId = R.string.local;
                if (category.equals(FileRepository.getInstance().collectionKey)) {
                    textResId = R.string.collection;
                } else if (category.equals(FileRepository.getInstance().networkKey)) {
                    if (selectAllType) {
                        textResId = R.string.network;
                    } else {
                        continue;
                    }
                }
                String name = activity.getString(textResId);

                // Categories other than collection and network are labelled as local.
                DirItem rootItem = new DirItem(null, name, "", 0, true, true);
                insertItem(rootItem, items.size());
                index = items.size();
                List<BrowseEntry> favoriteEntries = new ArrayList<BrowseEntry>();
                if(!showAllEntries) {
                    List<BrowseEntry> categoryEntries = entries.get(category);
                    categoryEntries = filterVisible(categoryEntries);
                    favoriteEntries.addAll(categoryEntries);
                }else {
                    favoriteEntries.addAll(entries.get(category));
                }
                int unexistsNum = addEntries(rootItem, favoriteEntries, index);
                // Example: root inserted at 0 gives index 1; four entries with one missing give 1
                // + 4 - 1 = 4, which equals items.size().
                index = index + favoriteEntries.size() - unexistsNum;
            }
        }

    }

}
