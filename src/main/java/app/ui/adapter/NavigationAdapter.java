/*
 * Shows a folder tree as one flat ArrayList of NavItem rows, where each row's children follow it
 * directly and have a greater depth. Depth-0 rows are group headers built from FileRepository
 * groups, depth-1 rows are browse entries, and deeper rows are folders listed through FileNode.
 * Expanding a row inserts rows after it and collapsing removes the deeper run that follows it, so
 * every index-based method depends on that ordering. Rows are also addressed as (group, child)
 * grid coordinates through gridPositionOf and findItemAt. Inline rename, folder creation and SMB
 * loading share editPosition, renamingItem, pendingCreate and creatingSmb, and calls made off the
 * main thread are re-posted through handler messages.
 */
package app.ui.adapter;

import app.browse.GarraDexFinder;
import app.browse.SmbServers;
import app.broadcast.LocalBroadcasts;
import app.classic.NavigationFragment;
import app.data.FileRepository;
import app.desktop2.DesktopShortcutFile;
import app.desktop2.FileNode;
import app.desktop2.MyDevice;
import app.dialog.CleanConfirmDialog;
import app.dialog.ConnectDialog;
import app.dialog.SetAliasDialog;
import app.drag.DragListener;
import app.error.ErrorInfo;
import app.error.FileOperationException;
import app.model.BrowseEntry;
import app.model.ClickEvent;
import app.model.HitResult;
import app.popup.DropDownMenu;
import app.storage.StorageConfig;
import app.tasks.CachedFileOpener;
import app.tasks.IntentLauncher;
import app.ui.callbacks.DialogActions;
import app.ui.callbacks.NavigationListener;
import app.ui.callbacks.PathDialogListener;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.SortUtils;
import app.util.StorageVolumes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.DirSelectionActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.views.PCustomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NavigationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, AbsListView.OnScrollListener, View.OnKeyListener,
        View.OnFocusChangeListener, PathDialogListener, NavigationListener,
        GarraDexFinder.FinderObserver, AdapterView.OnItemLongClickListener, DropDownMenu.ItemSelectListener {

    /**
     * Static entry point that clears the long-press highlight of the given adapter. The popup
     * dismiss listener in showContextMenu uses it.
     */
    public static void clearTouchedFor(NavigationAdapter adapter) {
        adapter.clearTouchedView();
    }

    /**
     * 长按目录时弹出窗口
     */
    public DropDownMenu popupMenu;
    public Context context;
    /**
     * Flattened tree in display order. removeChildren, gridPositionOf, findItemAt and addEntryAt
     * all depend on each row's descendants sitting directly below it with greater depth.
     */
    public ArrayList<NavItem> items;
    public EditText editor;
    /**
     * Index of the row being renamed inline, or -1 for none. getItemViewType and getView give this
     * row an EditText name view.
     */
    public int editPosition = -1;
    // 当前选中项
    public NavItem selectedItem;
    public PCustomListView listView;

    /**
     * Pixel sizes read once in the constructor. updateContentWidth adds them up to estimate the
     * width a row needs.
     */
    public int iconSize;
    public int arrowWidth;
    public int leftPadding;
    public int rightPadding;
    public int verticalPadding;
    public int folderIconMargin;
    public int contentWidth;

    public TextPaint textPaint;
    public NavigationFragment listener;
    /**
     * lastItem, clickTime and lastClickTime together let handleItemClick detect a second click on
     * the same row within 500 ms.
     */
    public NavItem lastItem;
    public long clickTime;
    public long lastClickTime;
    public DialogActions dragHandler;
    /**
     * True while an SMB folder creation is running or waiting for a listing. While it is set,
     * onCreateFolderClick refuses to start another creation. createSmbDir, resumePendingCreate and
     * clearLoadingFlags clear it.
     */
    public boolean creatingSmb;
    public int indentStep;
    /**
     * Cached result of getLocalRoot, built on the first call.
     */
    public NavItem localRootItem;
    /**
     * Widest row width measured so far by updateContentWidth. It only ever grows.
     */
    public int maxWidth;
    /**
     * The rename error dialog while it is showing. commitRename does nothing while this dialog is
     * visible, and the dialog's dismiss listener resets the field to null.
     */
    public Dialog dialog;
    public FileNode currentFile;
    /**
     * Extra key under which the volume id travels in the pull-out broadcast sent from
     * onItemSelected2.
     */
    public final String volumeIdExtra = "android.os.storage.extra.VOLUME_ID";
    public List<Integer> positions = new ArrayList<>();

    /**
     * Row marked selected by a long press in touch mode. It stays highlighted until
     * clearTouchedView runs.
     */
    public View touchedView;
 
    /**
     * When true, addChildNodes adds only directories as child rows.
     */
    public boolean dirsOnly = true;
    public boolean allowSmb = true;

    /**
     * position must be the entry's own index. removeChildren deletes only indices above position,
     * so the entry is still at savedPosition afterwards and is the row removed there.
     */
    public void removeItem(NavItem entry, int position) {
        int savedPosition = position;
        removeChildren(entry, position);
        items.remove(savedPosition);
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Any queued refresh is dropped first, so repeated calls from background threads collapse into
     * one message. That message makes the handler call this method again on its own thread, where
     * isMainThread decides whether to refresh directly.
     */
    @Override
    public void notifyDataSetChanged() {
        handler.removeMessages(MessageTypes.NOTIFY_DATA_CHANGED);
        if (isMainThread()) {
            super.notifyDataSetChanged();
        } else {
            handler.sendEmptyMessage(MessageTypes.NOTIFY_DATA_CHANGED);
        }
    }

    /**
     * Collapsed SMB row that createSmbDir expanded before it could create a folder.
     * resumePendingCreate finishes the creation once the children arrive, and collapseItem and
     * clearLoadingFlags drop it.
     */
    public NavItem pendingCreate;

    /**
     * Returns false here, so the observer callbacks below always act on their results.
     */
    public boolean isBusy() {
        return false;
    }

    public GarraDexFinder smbLoader = null;

    public NavItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * The grid argument must be a PCustomListView because it is cast to one. The list's left
     * padding is replaced with its scrollbar width, and the root groups are loaded straight away,
     * so items holds rows as soon as construction ends.
     */
    public NavigationAdapter(Context context, ListView grid, NavigationFragment listener,
                             DialogActions dragHandler, boolean allowSmb) {
        this.listener = listener;
        this.context = context;
        this.dragHandler = dragHandler;
        this.allowSmb = allowSmb;
        Resources res = context.getResources();
        popupMenu = new DropDownMenu(context, this, res.getDimensionPixelSize(R.dimen.navigation_drop_down_list_width));
        iconSize = res.getDimensionPixelSize(R.dimen.content_list_item_img);
        Drawable drawable = res.getDrawable(R.drawable.arrow_left_fat);
        arrowWidth = drawable.getIntrinsicWidth();
        leftPadding = res.getDimensionPixelSize(R.dimen.navigation_group_padding_left);
        rightPadding = res.getDimensionPixelSize(R.dimen.navigation_group_padding_right);
        verticalPadding = res.getDimensionPixelSize(R.dimen.navigation_padding_tb);
        int margin = res.getDimensionPixelSize(R.dimen.dir_selection_list_item_text_margin_left);
        folderIconMargin = res.getDimensionPixelSize(R.dimen.dir_selection_list_item_folder_icon_margin_left);
        // Base width of a depth-0 row without its text. updateContentWidth adds indentation and
        // text to it and removes the arrow or icon for rows that lack them.
        contentWidth = leftPadding * 2 + arrowWidth + margin + iconSize + folderIconMargin;
        textPaint = new TextPaint();
        textPaint.setTextSize(res.getDimensionPixelSize(R.dimen.text_size));
        indentStep = res.getDimensionPixelSize(R.dimen.navigation_selection_list_item_extra_left_padding_factor);
        this.listView = (PCustomListView) grid;
        grid.setPadding(grid.getVerticalScrollbarWidth(), grid.getPaddingTop(), grid.getPaddingRight(), grid.getPaddingBottom());
        loadRootItems();
    }

    /**
     * Message codes (what values) handled by handler. Each one lets a background caller defer UI
     * work to the handler's thread.
     */
    public interface MessageTypes {
        int COMMIT_RENAME = 1;
        int SHOW_KEYBOARD = 2;
        int NOTIFY_DATA_CHANGED = 3;
        int UPDATE_LISTVIEW_PRESS = 4;
        int SET_CHECKED_POSITION = 5;
        int SHOW_CREATE_ERROR_DIALOG = 6;
    }

    /**
     * The NOTIFY_DATA_CHANGED, UPDATE_LISTVIEW_PRESS and SET_CHECKED_POSITION cases call back into
     * the method that posted them; on the handler's thread those methods do the work instead of
     * posting again.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MessageTypes.COMMIT_RENAME:
                    commitRename(false, 0);
                    break;
                case MessageTypes.SHOW_KEYBOARD:
                    if (isEditing()) {
                        DeviceUtils.showKeyboard(editor);
                    }
                    break;
                case MessageTypes.NOTIFY_DATA_CHANGED:
                    notifyDataSetChanged();
                    break;
                case MessageTypes.UPDATE_LISTVIEW_PRESS:
                    scrollToChecked();
                    break;
                case MessageTypes.SET_CHECKED_POSITION:
                    setCheckedPosition(msg.arg1);
                    break;
                case MessageTypes.SHOW_CREATE_ERROR_DIALOG:
                    // createFolderOnDisk posts this case with the exception from a failed folder
                    // creation as msg.obj.
                    ErrorInfo errorInfo = ErrorInfo.create((Exception) msg.obj,
                            context.getString(R.string.error_create_fail),
                            3);
                    ErrorHandler.showError(context, errorInfo);
                    break;
            }
        }
    };

    /**
     * Uses the same main-thread redirect as notifyDataSetChanged. The position travels in arg1,
     * and only the latest pending request survives.
     */
    public void setCheckedPosition(int position) {
        handler.removeMessages(MessageTypes.SET_CHECKED_POSITION);
        if (isMainThread()) {
            listView.setItemChecked(position, true);
        } else {
            handler.sendMessage(Message.obtain(handler, MessageTypes.SET_CHECKED_POSITION, position, 0));
        }
    }

    /**
     * Scrolls when the checked row is the last visible one, or when it lies more than three times
     * as far from the top as from the bottom. For example, with rows 0 to 10 visible and row 9
     * checked, (9-0)/(10-9)=9 is above 3, so the list scrolls. With row 5 checked, 5/5=1 does not.
     */
    public void scrollToChecked() {
        handler.removeMessages(MessageTypes.UPDATE_LISTVIEW_PRESS);
        if (isMainThread()) {
            int checkedPosition = listView.getCheckedItemPosition();
            int firstVisible = listView.getFirstVisiblePosition();
            int lastVisible = listView.getLastVisiblePosition();
            // The equality test comes first and short-circuits, so the division never runs with a
            // zero divisor. A checked row outside the visible range gives a result of zero or less
            // and no scroll.
            if (lastVisible == checkedPosition || (checkedPosition - firstVisible) / (lastVisible - checkedPosition) > 3) {
                // Puts the checked row one fifth of the list height below the top.
                listView.smoothScrollToPositionFromTop(checkedPosition, listView.getHeight() / 5);
            }
        } else {
            handler.sendEmptyMessage(MessageTypes.UPDATE_LISTVIEW_PRESS);
        }
    }

    public BrowseEntry getSelectedEntry() {
        return selectedItem != null ? selectedItem.entry : null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any index outside the list, including -1 for "nothing checked". Callers
        // such as onItemLongClick test for that.
        if (items == null || position < 0 || position > items.size() - 1) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 2 for the row being edited, 3 for loading rows, 1 for the rest. Edit mode wins over
     * loading.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (editPosition == position) {
            viewType = 2;
        } else if (items.get(position).loading) {
            viewType = 3;
        } else {
            viewType = 1;
        }
        return viewType;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavItem entry = items.get(position);
        boolean edit = editPosition == position;
        View view = convertView;
        // A recycled view is reused only if its name view matches edit mode (EditText or not) and
        // its icon matches loading (ProgressBar or not). Any mismatch, or a tag that is not a
        // ViewHolder, forces a fresh inflate.
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;
                if ((edit && !(holder.nameView instanceof EditText)) ||
                        (!edit && holder.nameView instanceof EditText)) {
                    view = null;
                } else if ((entry.loading && !(holder.iconStub instanceof ProgressBar)) ||
                        (!entry.loading && holder.iconStub instanceof ProgressBar)) {
                    view = null;
                }
            } else {
                view = null;
            }
        }
        NavigationAdapter.ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.navigation_item, null);
            ImageView iconStub = view.findViewById(R.id.icon_stub);
            TextView nameStub = view.findViewById(R.id.name_stub);
            holder = new ViewHolder(
                    view.findViewById(R.id.ll_container),
                    view.findViewById(R.id.iv_expand_state),
                    iconStub,
                    nameStub,
                    view.findViewById(R.id.icon_behind)
            );
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Group headers show only the expand arrow. Deeper rows show the icon stub instead: a down
        // or right arrow when they can expand, otherwise the bound BrowseEntry's icon.
        if (entry.depth == 0) {
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.iconStub.setVisibility(View.GONE);
            if (entry.expanded)
                holder.expandIcon.setImageResource(R.drawable.down_disable);
            else
                holder.expandIcon.setImageResource(R.drawable.arrow_right_fat);
        } else {
            holder.expandIcon.setVisibility(View.GONE);
            holder.iconStub.setVisibility(View.VISIBLE);
            if (entry.expandable) {
                if (entry.expanded) {
                    ((ImageView) holder.iconStub).setImageResource(R.drawable.selector_side_icon_down);
                } else {
                    ((ImageView) holder.iconStub).setImageResource(R.drawable.selector_side_icon_right);
                }
            } else {
                ((ImageView) holder.iconStub).setImageResource(entry.entry.iconRes);
            }
        }
        // Records the row index so that updateItemColor can find the item for this view later.
        view.setTag(R.id.ll_top_container, position);
        TextView nameView = holder.nameView;
        if (entry.depth == 0) {
            nameView.setTextAppearance(context, R.style.text_navigation_group);
            nameView.
                    setTextColor(context.getResources().getColor(R.color.selector_nav_group_text_color));
        } else {
            nameView.setTextAppearance(context, R.style.text_navigation_child);
            nameView.
                    setTextColor(context.getResources().getColor(R.color.selector_nav_child_text_color));
        }
        nameView.setText(entry.title);
        // The editor is bound after the title is set, so bindEditor can select the title text it
        // just received.
        if (edit) {
            bindEditor((EditText) nameView, entry);
        }
        ViewGroup container = holder.container;
        // Indents by depth. For example, with indentStep 20 and leftPadding 16, a depth-2 row gets
        // 2*20+16 = 56 px of left padding.
        container.setPadding(items.get(position).depth * indentStep + leftPadding,
                verticalPadding,
                rightPadding,
                verticalPadding);
        // Only rows with a FileNode that is a drop target or can expand accept drags. A recycled
        // view must lose any listener it had from an earlier row.
        if (entry.file != null && (entry.file.isDropTarget() || entry.expandable)) {
            view.setOnDragListener(new DragListener(dragHandler, R.drawable.menu_focus,
                    entry.path, entry.file.isDropTarget()));
        } else {
            view.setOnDragListener(null);
        }
        // Runs last, so the checked state overrides the colour set by the text appearance above.
        updateItemColor(view);
        return view;
    }

    /**
     * Worked example: contentWidth 100, depth 2 and indentStep 20 give 140. A row that cannot
     * expand subtracts the arrow (24 px gives 116). An empty path also subtracts the icon and its
     * margin. The rounded text width plus 10 is then added. The method returns the running
     * maximum, not this row's width.
     */
    public int updateContentWidth(NavItem entry) {
        int width = contentWidth + entry.depth * indentStep;
        if (!entry.expandable) width -= arrowWidth;
        if (TextUtils.isEmpty(entry.path)) {
            width -= iconSize;
            width -= folderIconMargin;
        }
        width += (int) (textPaint.measureText(entry.title) + 0.5f);
        width += 10;
        if (width > maxWidth) maxWidth = width;
        return maxWidth;
    }

    /**
     * Builds a chain of a "local" group, a depth-1 row bound to FileRepository's local entry, and
     * a depth-2 row for the device, then caches and returns the depth-2 row. The group is built
     * first because the NavItem constructor reads the parent's title for level-1 rows.
     */
    public NavItem getLocalRoot() {
        if (localRootItem == null) {
            localRootItem = new NavItem(null, context.getString(R.string.local), "", 0, true, true, -1);
            BrowseEntry root = FileRepository.getInstance().getLocalEntry();
            NavItem clone = new NavItem(localRootItem, root.name, root.path, 1, true, false, root.iconRes);
            clone.bindEntry(root);
            FileNode localRoot = new MyDevice();
            localRootItem = new NavItem(clone, localRoot.getName2(), localRoot.getUri(), 2, true, false, -1);
        }
        return localRootItem;
    }

    /**
     * Rebuilds the rows in groupKeys order, with each header followed by its entries. When
     * allowSmb is false the network group is skipped and SMB entries are filtered from the rest.
     * If FileRepository reports no groups, items is left unchanged, and stays null on the first
     * call.
     */
    public void loadRootItems() {
        Map<String, List<BrowseEntry>> groups = FileRepository.getInstance().getGroups();
        List<BrowseEntry> entries;
        if (groups != null && groups.size() > 0) {
            if (items == null) items = new ArrayList<NavItem>();
            else items.clear();
            int idx = 0;
            for (String key : FileRepository.getInstance().groupKeys) {
                int layoutId;
                if (key.equals(FileRepository.getInstance().collectionKey)) {
                    layoutId = R.string.collection;
                } else if (key.equals(FileRepository.getInstance().networkKey)) {
                    if (!allowSmb)
                        continue;
                    layoutId = R.string.network;
                } else {
                    layoutId = R.string.local;
                }
                String title = context.getString(layoutId);
                // Headers are created already expanded, which addChildEntry requires before it
                // inserts any child rows.
                NavItem group = new NavItem(null, title, "", 0, true, true, -1);
                items.add(group);
                updateContentWidth(group);
                // idx is the insertion point: just after this header, and then just after the
                // entries it received.
                idx++;
                entries = new ArrayList<BrowseEntry>();
                if (!allowSmb) {
                    entries.addAll(filterSmbEntries(groups.get(key)));
                } else {
                    entries.addAll(groups.get(key));
                }
                addChildEntries(group, entries, idx);
                idx += entries.size();
            }
        }
    }

    public List<BrowseEntry> filterSmbEntries(List<BrowseEntry> entries) {
        List<BrowseEntry> chooseEntries = new ArrayList<>();
        for (BrowseEntry e : entries) {
            if(!e.path.startsWith("smb://") && !e.path.equals("#2"))
                chooseEntries.add(e);
        }
        return chooseEntries;
    }

    /**
     * Removes the run of rows after position whose depth exceeds the entry's depth. For example,
     * with the parent at 3 (depth 1), rows 4 and 5 at depth 2 and row 6 at depth 1, the scan stops
     * at 6 and removes 5, then 4. If row position+1 is not deeper, nothing is removed.
     */
    public void removeChildren(NavItem entry, int position) {
        ArrayList<NavItem> list = items;
        int parentDepth = entry.depth;
        int index = position + 1;
        if (index >= list.size())
            return;
        NavItem curr = list.get(index);
        int size = list.size();
        // find the first item after the children of entry
        for (; curr.depth > parentDepth && ++index < size; curr = list.get(index)) {
        }
        while (--index > position) {
            // Removing backwards keeps the lower indices valid. Clearing renamingItem stops a
            // later rename result from referring to a row that is gone.
            if (list.remove(index) == renamingItem) {
                renamingItem = null;
            }
        }
    }

    /**
     * Any position outside 0..size-1, including one equal to size, appends. Every inserted row
     * feeds maxWidth.
     */
    public void insertItem(NavItem entry, int position) {
        if (position < 0 || position > items.size() - 1) {
            items.add(entry);
        } else {
            items.add(position, entry);
        }
        updateContentWidth(entry);
    }

    /**
     * Returns true when there is nothing to commit or the commit finished at once. It returns
     * false when the commit was blocked or handed to a background task, and callers such as
     * onCreateFolderClick then stop. Only the SMB path uses actionAfterCommit; it runs after the
     * background rename.
     */
    public boolean commitRename(boolean keepEditor, int actionAfterCommit) {
        if (isEditing() && (dialog == null || !dialog.isShowing())) {
            final NavItem entry = items.get(editPosition);
            if (entry.isSmbPath()) {
                // A rename of this row is already running, so a second commit is refused.
                if (entry == renamingItem) return false;
                if (renameAsync(entry, keepEditor, actionAfterCommit)) {
                    endEdit(keepEditor);
                    return true;
                }
                return false;
            } else {
                if (renameItem()) {
                    endEdit(keepEditor);
                } else {
                    restoreCheckedPosition();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Text shown in the disabled editor while a background rename is pending (see bindEditor).
     */
    public String renameText;

    public NavItem renamingItem;

    /**
     * Returns true only when the name is unchanged, so the caller ends the edit at once. Otherwise
     * the row is marked loading and a task is started. The method returns false, and the editor
     * stays in place until onPostExecute ends the edit.
     */
    public boolean renameAsync(final NavItem item, final boolean keepEditor, final int actionAfterCommit) {
        final String newTitle = editor.getText().toString();
        // Stops the field from taking focus again while the commit proceeds.
        if (editor.isFocusable()) editor.setFocusable(false);
        if (item.title.equals(newTitle)) return true;
        if (!item.title.equals(newTitle)) {
            renamingItem = item;
            renameText = newTitle;
            item.loading = true;
            notifyDataSetChanged();
            new AsyncTask<Void, Void, CharSequence>() {

                public FileNode entry;

                @Override
                public CharSequence doInBackground(Void... params) {
                    NavItem parent = item.parent;
                    try {
                        FileNode dir = parent.file != null ? parent.file : FileNode.fromPath(parent.path);
                        // A sibling with the same name returns the "name exists" message, which
                        // onPostExecute shows as an error. Exceptions while listing are swallowed,
                        // and the rename is attempted anyway.
                        List<FileNode> candidates = dir.listChildren(true);
                        if (candidates != null) {
                            for (FileNode file : candidates) {
                                if (newTitle.equals(file.getName2())) {
                                    return context.getText(R.string.dir_selection_rename_dir_name_exists);
                                }
                            }
                        }
                    } catch (Exception e) {}
                    try {
                        FileNode file = item.file;
                        if(file == null) file = FileNode.fromPath(item.path);
                        entry = file;
                        file.rename(newTitle);
                        return null;
                    } catch (Exception e) {
                        return "";
                    }
                }

                @Override
                public void onPostExecute(CharSequence errorMessage) {
                    item.loading = false;
                    if (!TextUtils.isEmpty(errorMessage)) {
                        showRenameError(item, errorMessage);
                        restoreCheckedPosition();
                    } else {
                        // The renamed row is replaced by a new NavItem built from the renamed
                        // node's URI at the same index, because path is final in NavItem.
                        items.remove(editPosition);
                        NavItem temp = new NavItem(item.parent, newTitle, entry.getUri(), item.depth, true, false, -1);
                        temp.file = entry;
                        items.add(editPosition, temp);
                        endEdit(keepEditor);
                        // Follow-up chosen by the caller: 0 does nothing, 1 repeats the click
                        // handling, 2 resumes the folder creation that triggered the commit, and 3
                        // hands the new path to DirSelectionActivity, which context must then be.
                        switch (actionAfterCommit) {
                            case 0: {
                                break;
                            }
                            case 1: {
                                handleItemClick();
                                break;
                            }
                            case 2: {
                                try {
                                    onCreateFolderClick();
                                } catch (Exception e) {
                                    if(e instanceof FileOperationException)
                                        ErrorHandler.showError(context, e);
                                }
                                break;
                            }
                            case 3: {
                                ((DirSelectionActivity) context).returnSelectedDir(temp.path);
                                break;
                            }
                        }
                    }
                    // Cleared on both outcomes, which lets a new rename or folder creation start.
                    renamingItem  = null;
                    renameText = "";

                }

            }.execute();
        }

        return false;
    }

    /**
     * Synchronous rename for non-SMB rows. The clash check uses java.io.File on the row's path,
     * and the rename goes through the row's FileNode. On success the row is replaced with a new
     * row at the same index whose path is the new File path. An unchanged name counts as success.
     */
    public boolean renameItem() {
        final NavItem item = items.get(editPosition);
        final String newTitle = editor.getText().toString();

        if (editor.isFocusable()) editor.setFocusable(false);

        if (!item.title.equals(newTitle)) {
            File file = new File(item.path);
            File newFile = new File(file.getParentFile(), newTitle);
            if (newFile.exists()) {
                showRenameError(item, context.getText(R.string.dir_selection_rename_dir_name_exists));
                return false;
            } else {
                try {
                    item.file.rename(newTitle);
                    items.remove(editPosition);
                    NavItem newItem = new NavItem(item.parent, newTitle, newFile.getPath(), item.depth, true, false, -1);
                    insertItem(newItem, editPosition);
                    return true;
                } catch (Exception e) {
                    showRenameError(item, "");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows a rename-failed dialog with the given detail text. On dismiss it scrolls the edited
     * row back into view if it is at or beyond either visible edge, restores the old title
     * selected in the editor, and reopens the keyboard, so the user can try again.
     */
    public void showRenameError(final NavItem item, CharSequence message) {
        int layoutId = R.layout.dialog_error;
        String title = context.getString(R.string.error);
        final Dialog errorDialog = DialogUtils.createTitledDialog(context, layoutId, title);
        View view = errorDialog.getWindow().getDecorView();
        TextView msgView = view.findViewById(R.id.dialog_error_msg);
        msgView.setText(context.getText(R.string.dir_selection_rename_dir_failed));
        TextView subView = view.findViewById(R.id.dialog_error_sub_msg);
        subView.setText(message);
        ImageView iconView = view.findViewById(R.id.dialog_error_icon);
        iconView.setImageResource(R.drawable.ligm_wrong);
        TextView btn = view.findViewById(R.id.dialog_error_button);
        btn.setText(R.string.confirm);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
            }
        });
        btn.requestFocus();
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listView.getFirstVisiblePosition() >= editPosition
                        || listView.getLastVisiblePosition() <= editPosition) {
                    listView.setSelection(editPosition - 1);
                }
                editor.setText(item.title);
                editor.requestFocus();
                editor.setSelection(0, item.title.length());
                DeviceUtils.showKeyboard(editor);
                NavigationAdapter.this.dialog = null;
            }
        });
        errorDialog.show();
        // Stored so that commitRename ignores commits while this dialog is open.
        dialog = errorDialog;
    }

    /**
     * Re-checks the edited row if the check has moved away from it, then refreshes the list so it
     * is drawn again.
     */
    public void restoreCheckedPosition() {
        if (listView.getCheckedItemPosition() != editPosition) {
            listView.setItemChecked(editPosition, true);
            listView.setSelection(editPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * editPosition is reset first so the refresh draws the row as plain text. The editor reference
     * is dropped last because hideKeyboard still needs it. After this call isEditing is false.
     */
    public void endEdit(boolean keepFocus) {
        editPosition = -1;
        editor.setOnKeyListener(null);
        editor.setOnFocusChangeListener(null);
        listView.setOnScrollListener(null);
        notifyDataSetChanged();
        if (!keepFocus) {
            DeviceUtils.hideKeyboard(editor);
        }
        editor = null;
    }

    /**
     * While a background rename is pending for this row, the editor shows the pending text and is
     * disabled. Otherwise it is wired for key, focus and scroll events, focused, given the whole
     * title selected, and the keyboard is requested 100 ms later. The handler checks isEditing
     * again before showing it.
     */
    public void bindEditor(EditText view, final NavItem entry) {
        if (entry.loading && renamingItem != null) {
            view.setText(renameText);
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            view.setOnKeyListener(this);
            view.setOnFocusChangeListener(this);
            listView.setOnScrollListener(NavigationAdapter.this);
            // The row's name field takes focus only while it is edited.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setSelection(0, entry.title.length());
            handler.sendEmptyMessageDelayed(MessageTypes.SHOW_KEYBOARD, 100);
        }
        editor = view;
    }


    /**
     * Caches a row's child views. The runtime types of nameView and iconStub tell getView whether
     * the view suits edit or loading mode.
     */
    public static class ViewHolder {

        public final ViewGroup container;
        public final ImageView expandIcon;
        public final View iconStub;
        public final TextView nameView;
        public final ImageView iconBehind;

        public ViewHolder(ViewGroup container, ImageView expandIcon, View iconStub,
                   TextView nameView, ImageView behind) {
            this.container = container;
            this.expandIcon = expandIcon;
            this.iconStub = iconStub;
            this.nameView = nameView;
            this.iconBehind = behind;
        }

    }

    /**
     * One row of the flattened tree. depth, parent and path are fixed, while title, file, entry
     * and the expand flags can change after creation.
     */
    public static class NavItem {

        public final int depth;
        public final NavItem parent;
        public FileNode file;
        public BrowseEntry entry;
        public boolean expandable;
        public String title;
        public final String path;
        public int iconRes;
        public int iconFocusRes;
        public boolean expanded;
        public boolean loading = false;

        /**
         * The BrowseEntry is inherited from the parent until bindEntry replaces it. Level-1 rows
         * need a non-null parent, because its title is read to decide whether the row can expand.
         * Rows at any other level can always expand.
         */
        public NavItem(NavItem parent, String title, String path, int level,
                boolean expandable, boolean expand, int iconid) {
            this.parent = parent;
            this.entry = parent == null ? null : parent.entry;
            this.title = title;
            this.path = path;
            depth = level;
            expanded = expand;
            file = FileNode.createFromPath(path, null, true);
            // at level 1 only the children of the expandable group can be expanded
            this.expandable = level != 1 || parent.title.equals(FileRepository.getInstance().expandableGroupKey);
            this.iconRes = R.drawable.side_icon_folder;
            this.iconFocusRes = R.drawable.side_icon_folder_focus;

        }

        /**
         * Always false for NavItem. createFolderOnDisk checks it before dropping the row that
         * follows an SMB parent.
         */
        public boolean isLoadingPlaceholder() {
            return false;
        }

        /**
         * Only depth-1 rows that cannot expand take their icons from the entry. Other rows keep
         * the folder icons set by the constructor.
         */
        public void bindEntry(BrowseEntry other) {
            entry = other;
            if (depth == 1 && !expandable) {
                iconRes = entry.iconRes;
                iconFocusRes = entry.focusIconRes;
            }
        }

        /**
         * Two rows are equal when depth, title, path and entry match. Parent, file and the expand
         * or loading flags are ignored. items.indexOf and the double-click test in handleItemClick
         * rely on this.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            NavItem item = (NavItem) obj;
            if (depth != item.depth) {
                return false;
            }
            if (title == null) {
                if (item.title != null) {
                    return false;
                }
            } else if (!title.equals(item.title)) {
                return false;
            }
            if (path == null) {
                if (item.path != null) {
                    return false;
                }
            } else if (!path.equals(item.path)) {
                return false;
            }
            if (entry == null) {
                if (item.entry != null) {
                    return false;
                }
            } else if (!entry.equals(item.entry)) {
                return false;
            }
            return true;
        }

        /**
         * Always false for NavItem. attachChildren and onCreateFolderClick test it on the row that
         * follows a parent.
         */
        public boolean isSelectableFile() {
            return false;
        }

        public boolean isFavorite() {
            return FileRepository.getInstance().isCollected(entry);
        }

        public boolean isSmbPath() {
            return path.startsWith("smb://");
        }

        /**
         * Copies the bound entry's current name into depth-1 rows and reports whether it changed,
         * so the caller knows to redraw.
         */
        public boolean refreshTitle() {
            if (depth == 1) {
                if (entry != null && !title.equals(entry.name)) {
                    title = entry.name;
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Returns the first row whose path equals the argument, or null if there is none.
     */
    public NavItem findItemByPath(String path) {
        NavItem result = null;

        for (NavItem entry : items) {
            if (entry.path.equals(path)) {
                result = entry;
                break;
            }
        }

        return result;
    }

    /**
     * Finder callback with a loaded listing. It fills the matching expanded rows, then completes
     * any folder creation that was waiting for them.
     */
    @Override
    public void onTargetChosen(FileNode file, String parentPath, List<FileNode> result, FileNode parentNode) {
        if (!isBusy()) {
            attachChildren(0, file, parentPath, result);
            resumePendingCreate();
        }
    }

    /**
     * Opens a connect dialog when the renamed path belongs to a row that is currently expanded.
     */
    @Override
    public void onNameChanged(String path) {
        if (!isBusy()) {
            NavItem entry = findItemByPath(path);
            if (entry != null && entry.expanded) {
                new ConnectDialog(context, this, null, path).show3();
            }
        }
    }

    @Override
    public void onConfirm(boolean dirsOnly) { }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    @Override
    public void onItemClick(AdapterView<?> p, View v, int position, long id) {
        handleItemClick();
    }

    /**
     * Acts on the checked row, not on the position of the click. Group headers toggle on each
     * click. Other rows open, but a second click on an equal row within 500 ms toggles expansion
     * instead. For example, clicks at 1000 ms and 1300 ms are 300 ms apart, so the second one
     * expands or collapses. The "smb:##" row starts the Wi-Fi transfer instead of opening.
     */
    public void handleItemClick() {
        int position = listView.getCheckedItemPosition();
        NavItem entry = (NavItem) getItem(position);
        lastClickTime = clickTime;
        clickTime = System.currentTimeMillis();
        if (entry.depth != 0) {
            selectedItem = entry;
            if (lastItem != null && entry.equals(lastItem) && (clickTime - lastClickTime) < 500) {
                toggleExpand(entry, position);
                lastClickTime = 0;
            } else if(entry.path.equals("smb:##")) {
                listener.startWifiTransfer();
                notifyDataSetChanged();
            } else {
                listener.openNavItem(entry);
                notifyDataSetChanged();
            }
        } else {
            toggleExpand(entry, position);
        }
        lastItem = entry;
    }

    /**
     * Toggles expandable non-group rows when x falls inside the icon's hit rectangle widened by 50
     * px to the left and 10 px to the right. For example, a rect from 100 to 140 accepts x
     * strictly between 50 and 150.
     */
    public boolean onIconTouch(HitResult hit, float x, float y) {
        NavItem entry = (NavItem) getItem(hit.position);
        if (entry != null && entry.depth != 0 && entry.expandable) {
            ImageView icon = (ImageView) hit.view.findViewById(R.id.icon_stub);
            if (icon == null) {
                return false;
            }
            Rect rect = new Rect();
            icon.getHitRect(rect);
            if (x > rect.left - 50 && x < rect.right + 10) {
                toggleExpand(entry, hit.position);
                return true;
            }
        }
        return false;
    }

    /**
     * Re-checks the selected row after the toggle, because inserting or removing rows shifts its
     * index.
     */
    public void toggleExpand(NavItem entry, int position) {
        if (entry != null) {
            if (position >= 0 && entry.expandable) {
                if (entry.expanded) {
                    collapseItem(entry, position);
                } else {
                    expandNode(entry, position);
                }
                reselectCurrent();
            }
        }
    }

    /**
     * Dropping pendingCreate here stops resumePendingCreate from creating a folder under a row
     * that is now collapsed.
     */
    public void collapseItem(NavItem entry, int position) {
        entry.expanded = false;
        removeChildren(entry, position);
        if (entry == pendingCreate)
            pendingCreate = null;
        notifyDataSetChanged();
    }

    /**
     * Group headers reload their entries from FileRepository, looked up by the header's title. SMB
     * rows get a loading placeholder and load in the background. Other rows list synchronously
     * ("#" through getExtraChildren), sorted by name ascending. A listing exception leaves the row
     * marked expanded with no children.
     */
    public void expandNode(NavItem entry, int position) {
        entry.expanded = true;
        if (entry.depth == 0) {
            List<BrowseEntry> cates = FileRepository.getInstance().getGroups().get(entry.title);
            List<BrowseEntry> tempCates = new ArrayList<>();
            if (!allowSmb) {
                tempCates.addAll(filterSmbEntries(cates));
            } else {
                tempCates.addAll(cates);
            }
            // Group children start at position+1, whereas addChildNodes takes the parent's own
            // index and moves past it before each insert.
            addChildEntries(entry, tempCates, position + 1);

        } else {
            if (entry.isSmbPath()) {
                addLoadingPlaceholder(entry, position);
            } else {
                FileNode file = FileNode.fromPath(entry.path);
                try {
                    List<FileNode> children;
                    if(entry.path.equals("#")) {
                        children = file.getExtraChildren();
                    } else {
                        children = file.listChildren(false);
                    }
                    SortUtils.sortFiles(children, SortUtils.SortType.NAME, SortUtils.SortOrder.ASCENDING);
                    addChildNodes(children, entry, position, dirsOnly);
                } catch (Exception e) { }
            }
        }
        notifyDataSetChanged();
        scrollToChecked();
    }

    public void addLoadingPlaceholder(NavItem entry, int position) {
        NavItem placeholder = new NavItem(entry, context.getString(R.string.loading),
                entry.path, entry.depth + 1, false, false, -1);
        placeholder.loading = true;
        insertItem(placeholder, position + 1);
        if (entry.path.equals("smb://")) {

            if(smbLoader == null) {
               smbLoader = GarraDexFinder.getInstance();
            }
        } else {
            CachedFileOpener.executeLoad(context, entry.file, entry.path, this, null);
        }

    }

    /**
     * Rows without a BrowseEntry get no menu. The row index and its grid coordinates are saved for
     * onItemSelected2. Unlocked depth-1 rows get items that depend on the group index x and the
     * recycle-bin path, and phoenix mode adds further items. The menu appears at the list's last
     * touch point when x is positive, otherwise below the anchor view. An empty menu just clears
     * the highlight.
     */
    public void showContextMenu(View view, int position, float x, float y) {
        Point gridPosition = gridPositionOf(position);
        NavItem clickedEntry = items.get(position);
        BrowseEntry clickedBrowseEntry = clickedEntry.entry;
        if (clickedBrowseEntry == null)
            return;
        popupPosition = position;
        popupX = gridPosition.x;
        popupY = gridPosition.y;
        popupMenu.clearItems();
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearTouchedFor(NavigationAdapter.this);
            }
        });
        boolean phoenixMode = DeviceUtils.isPhoenixMode();
        if (clickedEntry.depth == 1 && !clickedBrowseEntry.locked) {
            if (clickedBrowseEntry.path.equals(StorageConfig.recycleBinDir)) {
                popupMenu.addItem(new ClickEvent(R.id.add_to_desktop, R.string.add_to_desktop,
                        false, false, !DesktopShortcutFile.hasSymbolicLink(clickedBrowseEntry.path)));
                popupMenu.addItem(new ClickEvent(R.id.clean_recycle, R.string.clean_recycle, false,
                        phoenixMode, FileUtils.hasRecycleBinFiles()));
            } else if (gridPosition.x == 0) {
                popupMenu.addItem(new ClickEvent(R.id.set_alias, R.string.set_alias, false,
                        false, !StorageConfig.allDirs.contains(clickedBrowseEntry.path)));
                popupMenu.addItem(new ClickEvent(R.id.remove_collection, R.string.remove_collection, false,
                        phoenixMode, clickedBrowseEntry.removable));
            } else if (gridPosition.x == 1){
                popupMenu.addItem(new ClickEvent(R.id.add_to_desktop, R.string.add_to_desktop, false,
                        false, !DesktopShortcutFile.hasSymbolicLink(clickedBrowseEntry.path)));
                popupMenu.addItem(new ClickEvent(R.id.device_info, R.string.device_info, false,
                        phoenixMode, true));
            } else {
                popupMenu.addItem(new ClickEvent(R.id.set_alias, R.string.set_alias, false,
                        false, true));
                popupMenu.addItem(new ClickEvent(R.id.remove_net, R.string.remove_net, false,
                        phoenixMode, true));
            }
        }
        if(phoenixMode) {
            popupMenu.addItem(new ClickEvent(R.id.open_in_new_window, R.string.open_in_new_window));

            // The pull-out item needs a mounted, removable volume with a non-empty volume id,
            // because onItemSelected2 sends that id.
            if (clickedBrowseEntry.volume != null && clickedBrowseEntry.volume.mounted && clickedBrowseEntry.volume.removable && !TextUtils.isEmpty(clickedBrowseEntry.volume.volumeId)) {
                popupMenu.addItem(new ClickEvent(R.id.safety_pull_out, R.string.menu_safe_pull_out));
            }
        }

        if (popupMenu.getItemCount() > 0) {
            popupMenu.updateWidth();
            if (x > 0) {
                popupMenu.showWithAdapterRefresh(listView, (int) listView.downX, (int) listView.downY);
            } else {
                popupMenu.showAsDropDown(view);
            }
        } else {
            clearTouchedView();
        }
    }

    /**
     * Refreshes the title of the depth-1 row at (x, y). The listener's path is refreshed only when
     * that row is also the selected one.
     */
    public void onItemFlagChanged(int x, int y) {
        NavItem entry = findItemAt(x, y);
        if (entry.refreshTitle()) {
            notifyDataSetChanged();
            Point pos = gridPositionOf(items.indexOf(selectedItem));
            if (pos.x == x && pos.y == y) {
                listener.refreshPath();
            }
        }
    }

    /**
     * Counts headers and depth-1 rows up to the given index. Deeper rows keep their depth-1
     * ancestor's child number. For example, with rows [G0, A, A/sub, B, G1], index 3 gives (0,1),
     * index 2 gives (0,0) and index 4 gives (1,-1). An index outside the list gives (0,0).
     */
    public Point gridPositionOf(int position) {
        int group = -1;
        int child = -1;
        int offset = -1;
        Point point = new Point(0, 0);
        for (NavItem entry : items) {
            if (entry.depth == 0) {
                group++;
                child = -1;
            } else if (entry.depth == 1) {
                child++;
            }
            offset++;
            if (offset == position) {
                point.x = group;
                point.y = child;
                break;
            }
        }
        return point;
    }

    /**
     * Re-checks the selected row at whatever index it now has after rows moved.
     */
    public void reselectCurrent() {
        int position = items.indexOf(selectedItem);
        listView.setItemChecked(position, true);
    }

    /**
     * If the row is not in the list, the method asks FileRepository for the entry's grid
     * coordinates and selects the depth-1 row found there. Index 0 and a missing row are never
     * scrolled to, because scrollToPosition ignores positions of 0 or less.
     */
    public void selectItem(NavItem item) {
        if (item == null) {
            return;
        }
        selectedItem = item;
        int position = items.indexOf(item);
        if (position >= 0) {
            listView.setItemChecked(position, true);
        } else {
            BrowseEntry entry = item.entry;
            if (entry == null) {
                return;
            }
            Point point = FileRepository.getInstance().positionOf(entry);
            if (point.x < 0) {
                return;
            }
            NavItem found = findItemAt(point.x, point.y);
            if (found == null) {
                return;
            }
            position = items.indexOf(found);
            if (position >= 0) {
                selectedItem = found;
                listView.setItemChecked(position, true);
            }
        }
        scrollToPosition(position);
    }

    /**
     * Selects and opens the depth-1 row at the grid coordinates.
     */
    public void selectAt(int x, int y) {
        NavItem item = findItemAt(x, y);
        selectItem(item);
        listener.openNavItem(item);
    }

    /**
     * Like selectItem, but with no fallback lookup and no scrolling.
     */
    public void checkItem(NavItem item) {
        if (item == null) {
            return;
        }
        selectedItem = item;
        int position = items.indexOf(item);
        if (position >= 0) {
            listView.setItemChecked(position, true);
        }
    }

    /**
     * Scrolls only when the target is above 0 and sits on or beyond the first or last visible row.
     */
    public void scrollToPosition(int position) {
        if (position > 0 && (position <= listView.getFirstVisiblePosition()
                || position >= listView.getLastVisiblePosition())) {
            listView.smoothScrollToPosition(position);
        }
    }

    /**
     * Row index and grid coordinates captured by showContextMenu for the action chosen later.
     */
    public int popupPosition;
    public int popupX;
    public int popupY;

    /**
     * The menu is dismissed before the disabled check, so a disabled item still closes it. Actions
     * apply to the row captured when the menu opened. Collection removal passes both coordinates,
     * while network removal passes only the child index.
     */
    @Override
    public void onItemSelected2(ClickEvent event) {
        popupMenu.dismiss();
        if (!event.enabled)
            return;
        NavItem entry = items.get(popupPosition);
        BrowseEntry collection = entry.entry;
        int index = popupX;
        int itemSerialNumber = popupY;
        switch (event.getId()) {
            case R.id.add_to_desktop:
                if(DesktopShortcutFile.createSymbolicLink(collection.path)) {
                    IntentLauncher.sendRefreshBroadcast(context);
                }
                break;
            case R.id.clean_recycle:
                new CleanConfirmDialog((MainActivity) context).show();
                break;
            case R.id.device_info:
                IntentLauncher.openDeviceInfoSettings(context);
                break;
            case R.id.set_alias:
                new SetAliasDialog(context, collection.name, new SetAliasDialog.AliasListener() {
                    @Override
                    public void onAliasSet(String newAlias) {
                        // The new alias is written to the entry, then a navigation refresh is
                        // broadcast with the popup coordinates, so the row at that grid position
                        // can be refreshed.
                        collection.name = newAlias;
                        FileRepository.getInstance().updateEntry(collection);
                        LocalBroadcasts.sendNavigationRefresh(3,
                                popupX, popupY);
                    }
                }).show();
                break;
            case R.id.set_cloud_alias:
                new SetAliasDialog(context, collection.name, new SetAliasDialog.AliasListener() {
                    @Override
                    public void onAliasSet(String newAlias) {
                        collection.name = newAlias;
                        SmbServers.saveAlias(context, collection.path, newAlias);
                        LocalBroadcasts.sendNavigationRefresh(3,
                                popupX, popupY);
                    }
                }).show();
                break;
            case R.id.safety_pull_out:
                // Explicit broadcast to the system settings' storage unmount receiver, carrying
                // the volume id of the entry's volume.
                Intent safePullOutIntent = new Intent();
                safePullOutIntent.setClassName("com.android.settings",
                        "com.android.settings.deviceinfo.StorageUnmountReceiver");
                safePullOutIntent.putExtra(volumeIdExtra, collection.volume.volumeId);
                context.sendBroadcast(safePullOutIntent);
                break;
            case R.id.open_in_new_window:
                IntentLauncher.openUriInMainActivity(context, Uri.parse(entry.path));
                break;
            case R.id.remove_collection:
                listener.removeCollectionAt(index, itemSerialNumber);
                break;
            case R.id.remove_net:
                listener.removeCollectionAt(itemSerialNumber);
                break;
        }

    }

    /**
     * Removes the depth-1 row at (x, y) together with its children. If the selected row was among
     * them, the listener jumps to the first collection. If the selected row only moved, the check
     * follows it to its new index.
     */
    public void removeEntryAt(int x, int y) {
        NavItem entry = findItemAt(x, y);
        if (entry != null) {
            int selection = items.indexOf(selectedItem);
            removeItem(entry, items.indexOf(entry));
            if (selection >= 0) {
                int newSelection = items.indexOf(selectedItem);
                if (newSelection < 0) {
                    listener.jumpToCollectionFirst();
                } else if (newSelection != selection) {
                    setCheckedPosition(newSelection);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the index-th group header, counting from 0, or null when there are fewer headers.
     */
    public NavItem findRootByIndex(int index) {
        int row = -1;
        for (NavItem entry : items) {
            if (entry.depth == 0 && ++row == index) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Inverse of gridPositionOf for depth-1 rows. The scan stops with null as soon as it passes
     * group x. For example, with [G0, A, B, G1, C], (0,1) gives B and (1,0) gives C.
     */
    public NavItem findItemAt(int x, int y) {
        int group = -1;
        int child = -1;
        for (NavItem entry : items) {
            if (entry.depth == 0) {
                group++;
                if (group > x) {
                    return null;
                }
                child = -1;
            } else if (entry.depth == 1){
                child++;
                if (group == x && child == y) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Finds where the new depth-1 entry for (x, y) belongs: before the y-th child of group x, or
     * after its last row. For example, with [G0, A, B, G1, C], (0,1) stops at index 2 (before B),
     * and (0,5) stops at G1 (index 3). If x is past the last group, the last group becomes the
     * parent and the row is appended.
     */
    public void addEntryAt(int x, int y) {
        if (items == null) {
            return;
        }
        int position = 0;
        int group = -1;
        int child = -1;
        NavItem parent = null;
        for (NavItem entry : items) {
            if (entry.depth == 0) {
                if (++group > x) {
                    break;
                }
                parent = entry;
                child = -1;
            }
            else if (entry.depth == 1 && group == x && ++child >= y) {
                break;
            }
            position++;
        }
        // An insertion can shift the selected row. When it does, the checked position is moved
        // with it.
        int oldPosition = items.indexOf(selectedItem);
        BrowseEntry entry = FileRepository.getInstance().getEntry(x, y);
        addChildEntry(parent, entry, position);
        int newPosition = items.indexOf(selectedItem);
        if (newPosition != oldPosition) {
            setCheckedPosition(newPosition);
        }
        notifyDataSetChanged();
    }

    /**
     * Only an expanded parent receives the row. A collapsed parent reloads its entries from
     * FileRepository when it is expanded.
     */
    public void addChildEntry(NavItem parent, BrowseEntry entry, int position){
        if (parent != null && parent.expanded) {
            NavItem placeholder = new NavItem(parent, entry.name, entry.path, 1, true, false, entry.iconRes);
            placeholder.bindEntry(entry);
            insertItem(placeholder, position);
        }
    }

    /**
     * Inserts the entries one after another starting at position, keeping their list order.
     */
    public void addChildEntries(NavItem parent, List<BrowseEntry> entries, int position) {
        for (BrowseEntry entry : entries) {
            addChildEntry(parent, entry, position);
            position++;
        }
    }

    /**
     * position is the parent's index, and it is incremented before each insert, so children follow
     * the parent in the order given. SmbNode children keep their node as file. Other children rely
     * on the FileNode the NavItem constructor builds from the URI.
     */
    public void addChildNodes(List<FileNode> files, NavItem parent, int position, boolean dirsOnly) {
        if (files != null && files.size() > 0) {
            NavItem child;
            int depth = parent.depth + 1;
            for (FileNode file : files) {
                if(dirsOnly) {
                    if (file.getDirectory()) {
                        child = new NavItem(parent, file.getName2(), file.getUri(), depth, true, false, -1);
                        if(file instanceof SmbNode)
                            child.file = file;
                        position++;
                        insertItem(child, position);
                    }
                } else {
                    child = new NavItem(parent, file.getName2(), file.getUri(), depth, true, false, -1);
                    if(file instanceof SmbNode)
                        child.file = file;
                    position++;
                    insertItem(child, position);
                }
            }
        }
    }

    /**
     * Walks the rows from position, records the loaded node on every expanded row whose path
     * matches, and restarts after each match so that duplicates are handled too. Once the walk
     * reaches the end of the list it refreshes the list and scrolls to the checked row.
     */
    public void attachChildren(int position, FileNode file, String parentPath, List<FileNode> result) {
        NavItem entry;
        int size = items.size();
        for (; position < size; position++) {
            entry = items.get(position);
            if (entry.path.equals(parentPath) && entry.expanded) {
                entry.file = file;
                NavItem next = items.get(position + 1);
                if (next.parent == entry && next.isSelectableFile()) {
                    removeChildren(entry, position);
                    addChildNodes(result, entry, position, dirsOnly);
                    break;
                }
            }
        }
        if (position < size - 1) {
            attachChildren(position + 1, file, parentPath, result);
        } else {
            notifyDataSetChanged();
            scrollToChecked();
        }
    }



    /**
     * Allows one SMB creation at a time. A collapsed parent is first expanded and remembered as
     * pendingCreate; the load callbacks call resumePendingCreate to continue. An expanded parent
     * gets a "creating" placeholder, and the folder is created in the background. On failure the
     * parent is collapsed, which also removes the placeholder.
     */
    public void createSmbDir(final NavItem entry, final int position) {
        if (pendingCreate != null) {
            Toast.makeText(context, context.getString(R.string.smb_dir_being_created),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        creatingSmb = true;
        if (!entry.expanded) {
            pendingCreate = entry;
            expandNode(entry, position);
        } else {
            NavItem placeholder = new NavItem(entry,
                    context.getString(R.string.dir_selection_creating_smb_dir), entry.path, entry.depth + 1, false, false, -1);
            placeholder.loading = true;
            insertItem(placeholder, position + 1);
            notifyDataSetChanged();
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                public void onPostExecute(Boolean result) {
                    if (!result) {
                        collapseItem(entry, items.indexOf(entry));
                    }
                    creatingSmb = false;
                }

                @Override
                public Boolean doInBackground(Void... params) {
                    return createFolderOnDisk(entry, position);
                }

            }.execute();
        }
    }

    /**
     * pendingCreate is cleared before createSmbDir runs, otherwise its one-at-a-time check would
     * reject the call. Without a pending expanded row the creating flag is simply released.
     */
    public void resumePendingCreate() {
        if (pendingCreate != null && pendingCreate.expanded) {
            final NavItem entry = pendingCreate;
            pendingCreate = null;
            int position = items.indexOf(entry);
            createSmbDir(entry, position);
        } else {
            creatingSmb = false;
        }
    }

    /**
     * The checks run in order: an SMB creation in progress, an SMB rename pending, then no row
     * checked. A pending inline edit is committed with follow-up action 2. If that commit goes to
     * a background task, this call stops and the rename's onPostExecute calls it again. A
     * non-writable local folder on a known mount throws FileOperationException after recording the
     * folder in currentFile.
     */
    public void onCreateFolderClick() throws FileOperationException {
        if(creatingSmb) {
            Toast.makeText(context, R.string.dir_selection_error_wait_creating_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (renamingItem != null) {
            Toast.makeText(context, R.string.dir_selection_error_wait_commiting_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        final int position = listView.getCheckedItemPosition();
        if (position < 0 || position >= items.size()) {
            Toast.makeText(context, R.string.dir_selection_error_select_dir_first,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        NavItem entry = items.get(position);
        if (!entry.expanded) {
            expandNode(entry, listView.getCheckedItemPosition());
        }
        NavItem child = items.get(position + 1);
        if (entry.isSelectableFile() || (child.parent == entry && child.isSelectableFile())) {
            Toast.makeText(context, R.string.dir_selection_error_wait_loading_smb_dir_name,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (isEditing() && !commitRename(true, 2)) {
            return;
        }

        if (entry.expandable) {
            if(entry.isSmbPath()) {
                createSmbDir(entry, position);
            } else {
                FileNode parentFile = entry.file;
                if(parentFile instanceof ProxyLocalFile) {
                    if (StorageVolumes.startsWithKnownMount(parentFile.getUri())
                            && !((ProxyLocalFile) entry.file).isWritable()) {
                        setCurrentFile(entry.file);
                        // 禁止新建
                        throw new FileOperationException("");
                    }
                }
                createFolderOnDisk(entry, position);
            }
        }

    }

    /**
     * Records the folder whose creation was refused, just before onCreateFolderClick throws.
     */
    public void setCurrentFile(FileNode file) {
        currentFile = file;
    }

    /**
     * Can run on a background thread when called from createSmbDir, so all row changes are posted
     * to the UI thread. The new row is inserted below the parent and put into edit mode, so the
     * default name can be renamed at once. The method returns true once the folder is prepared and
     * false when the parent is not writable or preparing fails; a failure also posts the error
     * dialog.
     */
    public boolean createFolderOnDisk(final NavItem parent, final int position) {
        FileNode parentFile = parent.file;
        if(parentFile == null)
            parentFile = FileNode.fromPath(parent.path);
        if (!CachedFileOpener.checkWritable(context, parentFile))
            return false;

        final boolean isSmbPath = parent.isSmbPath();
        if (!isSmbPath && !parent.expanded) {
            expandNode(parent, position);
        }
        String newFolderName = context.getString(R.string.new_folder_name);
        try {
            String parentPath = parent.file == null ? parent.path : parent.file.getUri();
            // Appends the default name with exactly one separator. For example, "/sdcard/" and
            // "/sdcard" both give "/sdcard/" followed by the name. FileUtils.getUniqueFileName then
            // picks the final path.
            final String availablePath = FileUtils.getUniqueFileName(parentPath.endsWith(File.separator) ?
                    (parentPath + newFolderName) : (parentPath + File.separator + newFolderName));
            FileNode file = FileNode.resolveChild(parentFile, availablePath);
            file.prepare();
            final FileNode newFile = file;
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rows may have shifted before this runs, so the parent is located again.
                        // The insert is abandoned if the parent is gone or collapsed.
                        int insertPos = position + 1;
                        if (items.get(position) != parent) {
                            int parentPos = items.indexOf(parent);
                            if (parentPos < 0 || !parent.expanded) {
                                return;
                            }
                            insertPos = parentPos + 1;
                        }
                        if (isSmbPath) {
                            NavItem child = items.get(insertPos);
                            if (child.parent == parent && child.isLoadingPlaceholder()) {
                                items.remove(insertPos);
                            }
                        }

                        final NavItem entry = new NavItem(parent, availablePath, newFile.getUri(),
                                parent.depth + 1, true, false, -1);
                        if (isSmbPath) {
                            entry.file = newFile;
                        }

                        insertItem(entry, insertPos);
                        // Setting editPosition makes getView bind the editor to the new row on the
                        // refresh that follows.
                        editPosition = insertPos;
                        setCheckedPosition(insertPos);
                        notifyDataSetChanged();
                        scrollToChecked();
                    }
                });
            }
            return true;
        } catch (Exception e) {
            handler.sendMessage(Message.obtain(handler, MessageTypes.SHOW_CREATE_ERROR_DIALOG, e));
        }
        return false;
    }

    public void openItemAt(int x, int y) {
        openItem(findItemAt(x, y));
    }

    /**
     * Ignores rows not in the list. Otherwise it checks the row, opens it through the listener and
     * scrolls to it.
     */
    public void openItem(NavItem item) {
        int position = items.indexOf(item);
        if (position < 0) {
            return;
        }
        listView.setItemChecked(position, true);
        selectedItem = item;
        listener.openNavItem(item);
        scrollToPosition(position);
    }

    /**
     * Group headers and invalid positions consume the long press without a menu. Returning true in
     * every case stops a click from also firing. In touch mode the row stays highlighted until the
     * menu is dismissed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        NavItem entry = (NavItem) getItem(position);
        if (entry == null || entry.depth == 0) {
            return true;
        }
        if (view.isInTouchMode()) {
            view.setSelected(true);
            touchedView = view;
        }
        Object tag = view.getTag();
        if (tag != null && tag instanceof NavigationAdapter.ViewHolder) {
            NavigationAdapter.ViewHolder holder = (NavigationAdapter.ViewHolder) tag;
            showContextMenu(holder.nameView, position, listView.downX, listView.downY);
        } else {
            showContextMenu(view, position, listView.downX, listView.downY);
        }
        return true;
    }

    /**
     * Only clears a highlight made in touch mode, matching onItemLongClick.
     */
    public final void clearTouchedView() {
        if(touchedView != null && touchedView.isInTouchMode()) {
            touchedView.setSelected(false);
            touchedView = null;
        }
    }

    /**
     * Commits the rename on key-up of Enter or D-pad center. Returning false lets the editor
     * handle the key as well.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int action = event.getAction();
        if(action == KeyEvent.ACTION_UP) {
            if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                commitRename(false, 0);
            }
        }
        return false;
    }

    /**
     * Both parts are needed: createFolderOnDisk sets editPosition before getView has bound an
     * editor to the row.
     */
    public boolean isEditing() {
        return editPosition >= 0 && editor != null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) { }

    /**
     * Commits the edit once the edited row scrolls out of the visible window. For example, with
     * first visible 10 and edit row 8, 10 > 8 triggers the commit. bindEditor attaches this
     * listener and endEdit removes it.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isEditing()) {
            if (firstVisibleItem > editPosition || (firstVisibleItem + visibleItemCount) < editPosition) {
                commitRename(false, 0);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    /**
     * Expands a collapsed, expandable row found in the list. Rows not in the list are ignored.
     */
    public void expandItem(NavItem entry) {
        if (entry != null && entry.expandable && !entry.expanded) {
            int position = items.indexOf(entry);
            if (position >= 0)
                expandNode(entry, position);
        }
    }

    /**
     * Both finder results collapse the matching rows, which removes their loading placeholders.
     */
    @Override
    public void onDirectory(String uri) {
        if (!isBusy()) {
            clearLoadingFlags(0, uri);
        }
    }

    @Override
    public void onFile(String uri) {
        if (!isBusy()) {
            clearLoadingFlags(0, uri);
        }
    }

    /**
     * Collapses every expanded row with this URI, restarting the scan after each one. At the end
     * it drops pendingCreate, releases creatingSmb and refreshes the list, so a pending folder
     * creation does not survive a failed or redirected load.
     */
    public void clearLoadingFlags(int position, String uri) {
        int size = items.size();
        for (; position < size; position++) {
            NavItem entry = items.get(position);
            if (entry.path.equals(uri) && entry.expanded) {
                entry.expanded = false;
                removeChildren(entry, position);
                break;
            }
        }
        if (position < size - 1) {
            clearLoadingFlags(position + 1, uri);
        } else {
            pendingCreate = null;
            creatingSmb = false;
            notifyDataSetChanged();
        }

    }

    /**
     * Lists the opened SMB node and attaches the children to the matching rows, then resumes a
     * waiting creation. A null node or a listing error collapses the rows and shows a load-failure
     * toast.
     */
    @Override
    public void onOpen(SmbNode file, boolean shallow, String uri) {
        if(!isBusy()) {
            if(file != null) {
                try {
                    List<FileNode> children = file.listChildren(false);
                    attachChildren(0, file, uri, children);
                    resumePendingCreate();
                    return;
                } catch (Exception e) { }
            }
            clearLoadingFlags(0, uri);
            Toast.makeText(context,
                    context.getString(R.string.load_smb_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs the position tag set in getView. Checked rows get the selected colour, headers the
     * assist colour and all other rows the normal colour.
     */
    public final void updateItemColor(View selectedView) {
        if (selectedView == null) return;
        Object tag = selectedView.getTag();
        if (tag == null) return;
        if (!(tag instanceof NavigationAdapter.ViewHolder)) return;
        NavigationAdapter.ViewHolder holder = (NavigationAdapter.ViewHolder) tag;
        int position = (int) selectedView.getTag(R.id.ll_top_container);
        NavItem item = items.get(position);
        if (item == null) return;
        Resources resource = context.getResources();
        if (listView.isItemChecked(position)) {
            holder.nameView.setTextColor(resource.getColor(R.color.color_text_selected));
        } else if (item.depth == 0) {
            holder.nameView.setTextColor(resource.getColor(R.color.color_text_assist));
        } else {
            holder.nameView.setTextColor(resource.getColor(R.color.color_text_nomal));
        }
    }

}
