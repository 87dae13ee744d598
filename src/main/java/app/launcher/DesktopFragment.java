/*
 * A home-screen page that lays file nodes out as icons in fixed grid cells and lets the user move
 * or drop items into them by drag and drop. computeGridSize works out row and column counts and
 * cell sizes for both orientations from the screen and item sizes. The getters pick the set for
 * the current isPortrait, and moveItem, addShortcut and onDrag use them to turn pixel positions
 * into cells. Changes go to the DesktopGrid model and are saved per orientation through
 * DesktopItemStore, then the root is shown again so the grid rebuilds. onCreateView must create
 * the adapter and gridLayout before computeGridSize runs. The package receiver lives from onCreate
 * to onDestroy.
 */
package app.launcher;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.views.PGridLayout;

import app.browse.AppIconCache;
import app.classic.GridContentFragment;
import app.desktop.DesktopItemStore;
import app.desktop2.DownloadShortcutFile;
import app.desktop2.FileNode;
import app.desktop2.ShortcutFile;
import app.storage.StorageConfig;
import app.tasks.IntentLauncher;
import app.ui.adapter.FileListAdapter;
import app.ui.adapter.GridFileAdapter2;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import desktop.grid.DesktopGrid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DesktopFragment extends GridContentFragment implements View.OnDragListener {
    public final int fixedCount = 1;
    /**
     * Sizes for both orientations are computed together, so a rotation only has to apply the other
     * set through setGridDimensions.
     */
    public int portraitRows;
    public int portraitColumns;
    public int portraitCellWidth;
    public int portraitCellHeight;
    public int landscapeRows;
    public int landscapeColumns;
    public int landscapeCellWidth;
    public int landscapeCellHeight;
    public DesktopGrid gridModel;
    public PGridLayout gridLayout;
    /**
     * Messages are ignored; a pending message with what 1 and a node key only marks that node as
     * opened within the last second, for openNode's repeat check.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    public BroadcastReceiver packageReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data of a package-replaced broadcast is "package:<name>", so the scheme-specific
            // part is the package name whose cached icon is dropped before the grid redraws.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                AppIconCache.removeEntry(intent.getData().getSchemeSpecificPart());
                adapterOf(DesktopFragment.this).notifyDataSetChanged();
            }
        }
    };
    public DesktopFragment() {
    }

    /**
     * The other orientation's size is found by swapping width and height and moving the navigation
     * bar to the other axis. A 1080x1920 portrait screen with a 144-pixel bar gives a landscape
     * area of 2064x936.
     */
    public void computeGridSize() {
        Point screenSize = DeviceUtils.getScreenSize(this.activity);
        int navBarHeight = DeviceUtils.getNavigationBarHeight(this.activity);
        Point iconSize = ((GridFileAdapter2) this.adapter).measureItemSize();
        int colWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.grid_column_width_normal);
        // Row height is the measured icon height plus the desk_item_extends margin, or
        // desk_item_max_height when measuring returns zero.
        int rowHeight = iconSize.y > 0 ? iconSize.y + this.activity.getResources().getDimensionPixelSize(R.dimen.desk_item_extends) : this.activity.getResources().getDimensionPixelSize(R.dimen.desk_item_max_height);

        boolean isPortrait = this.isPortrait;
        int screenHeight = screenSize.y;
        int screenWidth = screenSize.x;

        int portraitWidth;
        int portraitHeight;
        int landscapeWidth;
        int landscapeHeight;

        if (isPortrait) {
            portraitWidth = screenWidth;
            portraitHeight = screenHeight;
            landscapeWidth = screenHeight + navBarHeight;
            landscapeHeight = screenWidth - navBarHeight;
        } else {
            portraitWidth = screenHeight + navBarHeight;
            portraitHeight = screenWidth - navBarHeight;
            landscapeWidth = screenWidth;
            landscapeHeight = screenHeight;
        }

            // Counts fall back to 4 when a size is not positive; a 1920-pixel height with
            // 240-pixel rows gives 8 rows.
            if (rowHeight > 0) {
            this.portraitRows = portraitHeight / rowHeight;
        } else {
            this.portraitRows = 4;
        }

        if (colWidth > 0) {
            this.portraitColumns = portraitWidth / colWidth;
        } else {
            this.portraitColumns = 4;
        }

        if (rowHeight > 0) {
            this.landscapeRows = landscapeHeight / rowHeight;
        } else {
            this.landscapeRows = 4;
        }

        if (colWidth > 0) {
            this.landscapeColumns = landscapeWidth / colWidth;
        } else {
            this.landscapeColumns = 4;
        }

        // Cells split the full length evenly, so leftover pixels are shared out: a width of 1080
        // with 250-pixel columns gives 4 columns of 270 pixels.
        this.portraitCellHeight = portraitHeight / this.portraitRows;
        this.portraitCellWidth = portraitWidth / this.portraitColumns;
        this.landscapeCellHeight = landscapeHeight / this.landscapeRows;
        this.landscapeCellWidth = landscapeWidth / this.landscapeColumns;

        // Only the current orientation is applied to the layout, so gridLayout must already be
        // assigned.
        setGridDimensions(isPortrait);
    }

    /**
     * The "package" data scheme is required, because package broadcasts carry package: URIs and a
     * filter without a scheme would not match them.
     */
    public final void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        getContext().registerReceiver(this.packageReceiver , filter);
    }

    /**
     * Integer division by cell size maps pixels to cells: with 270x240 cells, x 300 and y 500 fall
     * in row 2, column 1.
     */
    public void moveItem(int fromX, int fromY, int toX, int toY) {
        int fromRow = fromY / this.getCellHeight();
        int fromCol = fromX / this.getCellWidth();
        int targetRow = toY / this.getCellHeight();
        int targetCol = toX / this.getCellWidth();

        int itemId = this.gridModel.getId(fromRow, fromCol);
        // A negative id marks an empty cell; the move is silently dropped if the source is empty
        // or the target is taken.
        if (itemId < 0) {
            // nothing to move
            return;
        }
        int targetId = this.gridModel.getId(targetRow, targetCol);
        if (targetId >= 0) {
            // cannot drop on occupied cell
            return;
        }

        // update grid and persistence
        this.gridModel.setId(fromRow, fromCol, -1);
        this.gridModel.setId(targetRow, targetCol, itemId);
        // The grid id is used as the adapter position. The saved position belongs only to the
        // current orientation, so the other orientation keeps its own layout.
        DesktopItemStore.getInstance(this.getActivity()).updatePosition(((FileNode) this.adapter.getItem(itemId)).getUri(), targetRow, targetCol, this.isPortrait);

        // The root is shown again so the grid rebuilds from the saved positions.
        this.pathChanger.showItem(this.pathChanger.getRootItem(), false);
    }

    public void setGridDimensions(boolean isPortrait) {
        if (isPortrait) {
            this.gridLayout.setRowCount(this.portraitRows);
            this.gridLayout.setColumnCount(this.portraitColumns);
            return;
        }
        this.gridLayout.setRowCount(this.landscapeRows);
        this.gridLayout.setColumnCount(this.landscapeColumns);
    }

    /**
     * Add a shortcut at the given drop location
     */
    public void addShortcut(String packageName, int dropX, int dropY) {
        // Nothing is added to the grid model or the view here; the stored item appears once the
        // desktop reloads its items.
        int row = dropY / getCellHeight();
        int col = dropX / getCellWidth();
        if (gridModel.getId(row, col) >= 0) {
            return; // occupied
        }

        String uri = "shortcut://" + packageName;
        DesktopItemStore.getInstance(getActivity())
             .insertItem(uri, row, col, isPortrait);
    }

    @Override
    public void openNode() throws Exception {
        FileNode currentNode = this.getCurrentNode();
        if (DeviceUtils.hasPhoenixService() && currentNode instanceof DownloadShortcutFile && currentNode.getIconType() == MimeTypeHelper.MimeCategory.SYMBOLIC) {
            openSymbolicLink();
            return;
        }else  if (DeviceUtils.hasPhoenixService() && currentNode instanceof ProxyLocalFile && currentNode.getIconType() == MimeTypeHelper.MimeCategory.COMMONTEXT && currentNode.getDirectory()==false){
            IntentLauncher.openInTextEditor(this.activity, currentNode);
            return;
        }
        if (currentNode.getNeedsRefresh()) {
            currentNode = currentNode.getParent();
        }
        String key = currentNode.getKey();
        // A pending message with this key means the same node was opened less than a second ago,
        // so a quick second tap does nothing.
        if (this.refreshHandler.hasMessages(1, key)) {
            return;
        }
        if (this.canPreview(currentNode)) {
            this.onExpand();
            return;
        }
        if (currentNode instanceof ShortcutFile) {
            ((ShortcutFile) currentNode).launch(this.activity);
        } else if (currentNode.getDirectory()) {
            IntentLauncher.openUriInMainActivity(this.activity, Uri.parse(currentNode.getUri()));
        } else {
            IntentLauncher.openFile(this.activity, currentNode, this.pathListener, this.operationListener);
        }
        // Marks the node as recently opened for 1000 ms; the handler discards the message when it
        // arrives.
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = key;
        this.refreshHandler.sendMessageDelayed(msg, 1000L);
        // Selection is cleared after a launch, and the grid is redrawn to show it.
        this.adapter.clearActiveSelection();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public synchronized void updateNodes(List<FileNode> nodes, boolean z, boolean z2, ArrayList<String> arrayList) {
        if (this.adapter != null) {
            if (z) {
                this.adapter.resetSelection();
            }
            this.adapter.updateData(nodes, z2, arrayList);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation;
        boolean isPortrait = this.isPortrait;
        // Any orientation other than portrait, including undefined, counts as landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = 1;
        } else {
            orientation = 0;
        }
        this.isPortrait = orientation != 0;
        // Rebuilds only when the orientation really flips: views and model cells are cleared and
        // the new counts applied. Showing the root again then places items at their positions for
        // the new orientation.
        if (isPortrait != this.isPortrait) {
            DeviceUtils.resetScreenCache();
            try {
                this.gridLayout.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.gridModel.clearCells();
            DeviceUtils.resetScreenCache();
            this.setGridDimensions(this.isPortrait);
            this.pathChanger.showItem(this.pathChanger.getRootItem(), false);
        }
        // The dropdown is closed on every configuration change, including ones that keep the
        // orientation.
        this.dismissDropDown();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.registerPackageReceiver ();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.desktop_layout, container, false);
        this.rootView = (ViewGroup) root.findViewById(R.id.node_list);

        // The node_list view must be a PGridLayout, or this cast throws.
        this.gridLayout = (PGridLayout) this.rootView;
        this.gridLayout.initControls(this,this.pathChanger);
        this.adapter = new GridFileAdapter2(this.activity, this, this.pathChanger, this.rootView, this.selector);
        this.gridLayout.setListKeyControlListener((GridFileAdapter2) this.adapter);
        // Must run after the adapter and gridLayout are assigned, because it measures items
        // through the adapter and sets the layout's counts.
        this.computeGridSize();
        
        // The model is created after the cell sizes exist, and the layout is then pointed at it.
        this.gridModel = new DesktopGrid(this, this.gridLayout);
        this.gridLayout.setModel(this.gridModel);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        this.getContext().unregisterReceiver(this.packageReceiver );
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        int action = event.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                // Entering the view shows the dialog only when StorageConfig.currentPath is on the
                // same volume as the desktop root; if either path is empty, nothing changes.
                String path = this.pathChanger.getRootItem().getUri();
                if (TextUtils.isEmpty(path)) {
                    return true;
                }
                if (TextUtils.isEmpty(StorageConfig.currentPath)) {
                    return true;
                }
                if (FileUtils.isSameVolume(StorageConfig.currentPath, path)) {
                    this.onShowDialog();
                } else {
                    this.onDismiss();
                }
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                return true;
            case DragEvent.ACTION_DROP:
                String targetUri;
                int dropCellX = (int) event.getX();
                int dropCellY = (int) event.getY();
                ClipData data = event.getClipData();
                if (data.getItemCount() <= 0) {
                    return false;
                }

                boolean storageReady = StorageConfig.storageReady;
                boolean hasLocalState = event.getLocalState() != null;
                // When storage is not ready and the drag started in this app, one item is moved
                // within the grid from the dragX/dragY position to the drop point; several items
                // are refused.
                if (!storageReady && hasLocalState) {
                    if (data.getItemCount() > 1) {
                        return false;
                    } else {
                        this.moveItem(this.dragX , this.dragY , dropCellX, dropCellY);
                        return true;
                    }
                }

                targetUri = this.pathChanger.getRootItem().getUri();
                if (TextUtils.isEmpty(targetUri)) {
                    return false;
                }

                // Every clip item must carry its path as text; a single item without text rejects
                // the whole drop.
                String[] draggedPaths = new String[data.getItemCount()];
                for (int i = 0; i < data.getItemCount(); i++) {
                    CharSequence itemText = data.getItemAt(i).getText();
                    if (itemText == null) {
                        return false;
                    }
                    draggedPaths[i] = itemText.toString();
                }

                // A single item dragged from outside onto an empty cell gets that cell saved for
                // its name under the root, so it appears where it was dropped.
                if (!hasLocalState && data.getItemCount() == 1) {
                    if (this.gridModel.isCellEmpty(dropCellX, dropCellY)) {
                        String targetPath = targetUri + File.separator + FileUtils.getFileName(draggedPaths[0]);
                        DesktopItemStore.getInstance(this.getActivity()).replaceItem(targetPath, this.gridModel.yToRow(dropCellY), this.gridModel.xToColumn(dropCellX), this.isPortrait);
                    }
                }

                // "/sdcard/Desktop/a.txt" gives "/sdcard/Desktop"; a bare "/" parent is kept as it
                // is instead of being stripped to empty.
                String parentPath = FileUtils.getParentPath(draggedPaths[0]);
                String parentNoSlash = parentPath;
                if (!parentPath.equals(File.separator)) {
                    parentNoSlash = FileUtils.stripTrailingSlashes(parentPath);
                }

                // When storage is not ready, dropping files back into their own folder is refused.
                // Otherwise the mode is 1 when storage is ready or the first path is on another
                // volume, and 0 for the same volume.
                if (!storageReady && parentNoSlash.equals(targetUri)) {
                    return false;
                } else {
                    this.onChoiceSelected(draggedPaths, targetUri, storageReady || !FileUtils.isSameVolume(draggedPaths[0], targetUri) ? 1 : 0);
                    return true;
                }
            case DragEvent.ACTION_DRAG_ENDED:
                this.onShowDialog();
                return true;
            case DragEvent.ACTION_DRAG_LOCATION:
                // During the drag, selection state is cleared when nothing is selected or the path
                // bar has focus.
                if (!this.hasSelection() || (this.pathChanger != null && this.pathChanger.isFocused())) {
                    this.clearAll();
                }
                return true;
        }
        return false;
    }

    public int getColumnCount() {
        // These getters follow isPortrait at the moment of the call, so a rotation switches every
        // pixel-to-cell conversion at once.
        return this.isPortrait ? this.portraitColumns : this.landscapeColumns;
    }

    public int getCellHeight() {
        return this.isPortrait ? this.portraitCellHeight : this.landscapeCellHeight;
    }

    public int getCellWidth() {
        return this.isPortrait ? this.portraitCellWidth : this.landscapeCellWidth;
    }

    public int getRowCount() {
        return this.isPortrait ? this.portraitRows : this.landscapeRows;
    }

    public int getCellCount() {
        return this.isPortrait ? this.portraitRows * this.portraitColumns : this.landscapeRows * this.landscapeColumns;
    }

    /**
     * Static accessor that the anonymous package receiver uses to reach the adapter.
     */
    public static FileListAdapter adapterOf(DesktopFragment fragment) {
        FileListAdapter adapter = fragment.adapter;
        return adapter;
    }

    public void refreshGrid() {
        this.gridModel.relayout();
    }

    @Override
    public boolean isRefreshAllowed() {
        // The desktop refuses generic refreshes; it rebuilds only through showItem on the root.
        return false;
    }

    public List<FileNode> filterItems(List<FileNode> items) {
        // The grid model may reorder the list or return a different one, so callers must use the
        // returned list.
        items = this.gridModel.arrangeItems(items);
        return items;
    }

    public GridFileAdapter2 getFileListAdapter() {
        return (GridFileAdapter2) this.adapter;
    }

    @Override
    public void onDeleteItem(FileNode node) {
        // A deleted node is handed to the grid model's addItem.
        this.gridModel.addItem(node);
    }
}
