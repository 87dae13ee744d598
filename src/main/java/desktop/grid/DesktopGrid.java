/*
 * Keeps a desktop of file icons in a fixed grid, with separate id and view tables for portrait and
 * landscape chosen by cfg.isPortrait. Throughout, x is the row index and y the column index, and
 * empty slots hold -1. arrangeItems fills the id tables from stored positions in DesktopItemStore
 * and appends new files in free slots; relayout then turns each slot into either an adapter item
 * view or a Space, recycling views through two pools. Pixel hits, rubber-band selection and D-pad
 * movement all read the same id tables, so relayout must run after the ids change.
 */
package desktop.grid;

import android.graphics.Point;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Space;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.PGridLayout;

import app.desktop.DesktopItemStore;
import app.desktop2.FileNode;
import app.launcher.DesktopFragment;
import app.ui.adapter.GridFileAdapter2;
import app.util.DeviceUtils;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model.HitResult;

public class DesktopGrid {

    public PGridLayout gridLayout;
    public DesktopFragment cfg;
    public GridFileAdapter2 adapter;
    /**
     * Indexed [row][column] and holding adapter positions, with -1 for an empty slot; primary is
     * used in portrait and secondary in landscape.
     */
    public int[][] primaryIds;
    public int[][] secondaryIds;

    /**
     * Views currently added to gridLayout, one per slot, parallel to the id tables; a null entry
     * means nothing has been placed there yet.
     */
    public Cell[][] primaryCells;
    public Cell[][] secondaryCells;

    /**
     * Recycled spacers and item views; placeSpacer and placeItem fill them when a slot changes
     * kind, and obtainSpace and getItemView drain them.
     */
    public List<Space> spacePool = new ArrayList<>();
    public List<View> viewPool = new ArrayList<>();


    /**
     * Both orientations are allocated up front from the fragment's portrait and landscape sizes,
     * so switching orientation never reallocates; the ids hold 0 until clearIds runs.
     */
    public DesktopGrid(DesktopFragment config, PGridLayout gridLayout) {
        cfg = config;
        adapter = cfg.getFileListAdapter();
        this.gridLayout = gridLayout;
        primaryIds = new int[cfg.portraitRows][cfg.portraitColumns];
        primaryCells = new Cell[cfg.portraitRows][cfg.portraitColumns];
        secondaryIds = new int[cfg.landscapeRows][cfg.landscapeColumns];
        secondaryCells = new Cell[cfg.landscapeRows][cfg.landscapeColumns];
    }

    /**
     * Walks column by column, top to bottom, and for each slot either places an item or a spacer
     * from the id table, so the view tree ends up matching the current orientation's ids.
     */
    public void relayout() {
        if (cfg == null || cfg.getActivity() == null) {
            return;
        }
        for (int y = 0; y < cfg.getColumnCount(); y++) {
            for (int x = 0; x < cfg.getRowCount(); x++) {
                int id = getId(x, y);
                if (id == -1) {
                    placeSpacer(x, y);
                } else {
                    placeItem(x, y, id);
                }
            }
        }
    }

    /**
     * 将文件节点均匀的排放到桌面上去,如果超出了桌面排放范围，则提示“无法显示更多文件”
     */
    public void addItem(FileNode nodes) {
        // Takes the first free slot in column-major order, so a new file fills column 0 from top
        // to bottom before moving on to column 1.
        Point emptyPoint = obtainEmptyPoint();
        if (emptyPoint == null) {
            Toast.makeText(cfg.getActivity(), R.string.error_desktop_can_not_show_more, Toast.LENGTH_SHORT).show();
            return;
        }
        // sortIndex stores the row and groupIndex stores the column, the same meaning arrangeItems
        // reads back from the store.
        nodes.sortIndex = emptyPoint.x;
        nodes.groupIndex = emptyPoint.y;
        int id = adapter.addItem(nodes, false);
        //更新到本地数据库
        DesktopItemStore.getInstance(cfg.getActivity()).replaceItem(nodes.getUri(),
                nodes.sortIndex, nodes.groupIndex, cfg.isPortrait);
        // The id returned by the adapter is written into the grid only after the position is
        // persisted, so getId finds the new item on the next relayout.
        setId(nodes.sortIndex, nodes.groupIndex, id);
        adapter.selectAndOpen(id);
        adapter.setPending(id);
        adapter.notifyDataSetChanged();
    }



    /**
     * 整理当前桌面上的图标排列
     */
    public List<FileNode> arrangeItems(final List<FileNode> files) {
        // newFileNodes becomes the adapter's list, so each id written with setId is that node's
        // index in it.
        List<FileNode> newFileNodes = new ArrayList<>();
        List<String> existPath = new ArrayList<>();
        List<String> deletePath = new ArrayList<>();
        Map<String, Point> adds = new HashMap<>();
        DesktopItemStore desktopItemStore = DesktopItemStore.getInstance(cfg.getActivity());
        // Positions saved for the current orientation, keyed by node URI.
        Map<String, Point> oldItems = desktopItemStore.loadPositions(cfg.isPortrait);

        // Runs once, while the preference flag is still true and DeviceUtils.hasPhoenixService()
        // holds; the flag is cleared first, so a failure later in this block does not repeat it.
        if (PreferenceStore.getBoolean2(cfg.getActivity(), "first_load_gameassistant_app", true)
                && DeviceUtils.hasPhoenixService()) {
            PreferenceStore.putBoolean(cfg.getActivity(), "first_load_gameassistant_app", false);
            List<Point> tips = new ArrayList<>();
            String defaultUriSafe = "shortcut://com.melsavio.phoenixonelauncher.x86";
            String defaultUriGame = "shortcut://com.melsavio.gamemaster";
            // A stored key that begins with a default URI followed by ":-:" replaces that URI, so
            // the update or delete below targets the record that already exists.
            for (String path : oldItems.keySet()) {
                if (path.startsWith(defaultUriSafe + ":-:")) {
                    defaultUriSafe = path;
                }

                if (path.startsWith(defaultUriGame + ":-:")) {
                    defaultUriGame = path;
                }
            }

            // 先设置两个tip不可用。
            if (oldItems.containsKey(defaultUriSafe)) {
                // Parking both defaults at (-1,-1) removes them from the grid, so findPath no
                // longer reports their old slots as taken while the free slots are searched.
                desktopItemStore.updatePosition(defaultUriSafe, -1, -1, cfg.isPortrait);
            } else {
                desktopItemStore.insertItem(defaultUriSafe, -1, -1, cfg.isPortrait);
            }

            if (oldItems.containsKey(defaultUriGame)) {
                desktopItemStore.updatePosition(defaultUriGame, -1, -1, cfg.isPortrait);
            } else {
                desktopItemStore.insertItem(defaultUriGame, -1, -1, cfg.isPortrait);
            }

            // 找空余的两个位置。
            for (int y = 0; y < cfg.getColumnCount(); y++) {
                for (int x = 0; x < cfg.getRowCount(); x++) {
                    if (tips.size() == 2) {
                        break;
                    }

                    String curPath = desktopItemStore.findPath(x, y, cfg.isPortrait);
                    if (curPath == null) {
                        tips.add(new Point(x, y));
                    }
                }

                if (tips.size() == 2) {
                    break;
                }
            }

            // 如果没找到就全部清掉，桌面能显示下去才加。
            if (tips.size() == 2) {
                // Whatever occupies (2,0) and (3,0) moves to the two free slots just found. Then
                // each default that already had a record takes over those fixed slots; a default
                // that was only inserted above stays at (-1,-1).
                String p1 = desktopItemStore.findPath(2, 0, cfg.isPortrait);
                String p2 = desktopItemStore.findPath(3, 0, cfg.isPortrait);
                if (p1 != null) {
                    Point point = tips.get(0);
                    desktopItemStore.updatePosition(p1, point.x, point.y, cfg.isPortrait);
                }

                if (p2 != null) {
                    Point point = tips.get(1);
                    desktopItemStore.updatePosition(p2, point.x, point.y, cfg.isPortrait);
                }

                // 放入固定位置。
                if (oldItems.containsKey(defaultUriSafe)) {
                    desktopItemStore.updatePosition(defaultUriSafe, 2, 0, cfg.isPortrait);
                }

                if (oldItems.containsKey(defaultUriGame)) {
                    desktopItemStore.updatePosition(defaultUriGame, 3, 0, cfg.isPortrait);
                }
            } else {
                //取一次备份
                Set<String> bRestore = PreferenceStore.getStringSetWithMigration(cfg.getActivity(), "SHORT_LIST");
                // With no room, each default that existed goes back to its old position, and one
                // that did not is deleted from both the store and the SHORT_LIST set, so it is not
                // later treated as an ordinary file.
                if (bRestore == null) bRestore = new HashSet<>();
                //恢复默认 tips，直接拷贝上次的位置
                if (oldItems.containsKey(defaultUriSafe)) {
                    Point point = oldItems.get(defaultUriSafe);
                    desktopItemStore.updatePosition(defaultUriSafe, point.x, point.y, cfg.isPortrait);
                } else {
                    //删除相应的记录，为了不让 tips 变为下面将要加的普通的快捷方式,这个图标已经删掉，没办法只能从数据库删除
                    bRestore.remove(defaultUriSafe);
                    desktopItemStore.deleteByPath(defaultUriSafe);
                }

                if (oldItems.containsKey(defaultUriGame)) {
                    Point point = oldItems.get(defaultUriGame);
                    desktopItemStore.updatePosition(defaultUriGame, point.x, point.y, cfg.isPortrait);
                } else {
                    //删除相应的记录，为了不让 tips 变为下面将要加的普通的快捷方式,这个图标已经删掉，没办法只能从数据库删除
                    bRestore.remove(defaultUriGame);
                    desktopItemStore.deleteByPath(defaultUriGame);
                }
                PreferenceStore.putStringSet(cfg.getActivity(), "SHORT_LIST", bRestore);
            }

            // Reloaded because the block above changed the stored positions.
            oldItems = desktopItemStore.loadPositions(cfg.isPortrait);
        }

        // Ids are rebuilt from scratch, so slots of files that have disappeared become -1.
        clearIds();
        //刷新存储的 id 数组，以便 getId 能返回正确的值
        for (int i = 0; i < files.size(); i++) {
            FileNode node = files.get(i);
            if (oldItems.containsKey(node.getUri())) {
                node.sortIndex = oldItems.get(node.getUri()).x;
                node.groupIndex = oldItems.get(node.getUri()).y;
                //添加id进入grid，否则，下面的 replaceAll 会删除存在数据库的数据
                if (node.sortIndex >= 0 && node.groupIndex >= 0 && node.sortIndex < cfg.getRowCount() && node.groupIndex < cfg.getColumnCount()) {
                    newFileNodes.add(node);
                    existPath.add(node.getUri());
                    setId(node.sortIndex, node.groupIndex, newFileNodes.size() - 1);
                }
            }
        }

        // 在完成上述操作的情况下发现文件数量不足，开始追加文件
        if (newFileNodes.size() < files.size()) {
            //追加到相应的位置
            for (int i = 0; i < files.size(); i++) {
                //不能超过最大数量
                if (newFileNodes.size() >= cfg.getCellCount()) break;
                // Relies on FileNode.equals, so a node already placed from its stored position is
                // skipped.
                if (newFileNodes.contains(files.get(i))) continue;
                FileNode node = files.get(i);
                Point point = obtainEmptyPoint();
                // obtainEmptyPoint returns null only when every slot is full, so the append stops
                // adding nodes once the grid is full.
                if (point == null) continue;
                node.sortIndex = point.x;
                node.groupIndex = point.y;
                if (node.sortIndex >= 0 && node.groupIndex >= 0 && node.sortIndex < cfg.getRowCount() && node.groupIndex < cfg.getColumnCount()) {
                    //添加id进入grid
                    newFileNodes.add(node);
                    adds.put(node.getUri(), new Point(node.sortIndex, node.groupIndex));
                    setId(node.sortIndex, node.groupIndex, newFileNodes.size() - 1);
                }
            }
        }

        // 删除已经消失的文件
        if (oldItems != null) {
            for (String path : oldItems.keySet()) {
                if (!existPath.contains(path)) {
                    deletePath.add(path);
                }
            }
        }
        // Deletions and new positions are handed to the store in a single call.
        desktopItemStore.replaceAll(deletePath, adds, cfg.isPortrait);
        return newFileNodes;
    }


    /**
     * Clears both orientations but leaves the views in gridLayout; only the tracking references
     * are dropped.
     */
    public void clearCells() {
        for (int i = 0; i < cfg.portraitRows; i++) {
            for (int j = 0; j < cfg.portraitColumns; j++) {
                primaryCells[i][j] = null;
            }
        }

        for (int i = 0; i < cfg.landscapeRows; i++) {
            for (int j = 0; j < cfg.landscapeColumns; j++) {
                secondaryCells[i][j] = null;
            }
        }
    }

    /**
     * Marks every slot of both orientations as empty (-1), which obtainEmptyPoint and relayout
     * treat as free.
     */
    public void clearIds() {
        for (int i = 0; i < cfg.portraitRows; i++) {
            for (int j = 0; j < cfg.portraitColumns; j++) {
                primaryIds[i][j] = -1;
            }
        }

        for (int i = 0; i < cfg.landscapeRows; i++) {
            for (int j = 0; j < cfg.landscapeColumns; j++) {
                secondaryIds[i][j] = -1;
            }
        }
    }

    /**
     * Reuses a pooled Space if one is available, otherwise creates one for the fragment's
     * activity.
     */
    public Space obtainSpace() {
        if (spacePool.size() > 0) {
            Space space = spacePool.get(0);
            spacePool.remove(0);
            return space;
        }
        return new Space(cfg.getActivity());
    }

    /**
     * When the caller has no view to rebind, a pooled item view is offered to the adapter for
     * reuse.
     */
    public View getItemView(int id, View convertView) {
        if (convertView == null && viewPool.size() > 0) {
            convertView = viewPool.get(0);
            viewPool.remove(0);
        }
        return adapter.getView(id, convertView, gridLayout);
    }

    /**
     * A slot that already holds a spacer (itemId -1) is left alone. An item slot gives its view to
     * viewPool, is cleared, and the recursive call then takes the null branch and adds a spacer.
     */
    public void placeSpacer(int x, int y) {
        if (getCell(x, y) == null) {
            Space space = obtainSpace();
            gridLayout.addView(space, createLayoutParams(x, y));
            setCell(x, y, new Cell());
            getCell(x, y).view = space;
        } else if (getCell(x, y).itemId >= 0) {
            //这是一个属于 Item 的 cell，将其清除，并且加入到 view 池里面，然后再次添加一个空白行在这里顶替。
            gridLayout.removeView(getCell(x, y).view);
            viewPool.add(getCell(x, y).view);
            setCell(x, y, null);
            placeSpacer(x, y);
        }
    }

    /**
     * An empty slot gets a freshly bound view. A spacer slot gives its Space back to spacePool and
     * recurses into the empty case. An item slot keeps its view and only rebinds it to the new id.
     */
    public void placeItem(int x, int y, int id) {
        if (getCell(x, y) == null) {
            View itemView = getItemView(id, null);
            gridLayout.addView(itemView, createLayoutParams(x, y));
            setCell(x, y, new Cell());
            getCell(x, y).view = itemView;
            getCell(x, y).itemId = id;
        } else {
            if (getCell(x, y).view instanceof Space) {
                //如果当前的 cell 为空的占位符，则需要将其删除掉，进行插入 view 的行为。
                gridLayout.removeView(getCell(x, y).view);
                spacePool.add((Space) getCell(x, y).view);
                setCell(x, y, null);
                placeItem(x, y, id);
            } else {
                //cell是个 item，只需要更新其内容即可
                getCell(x, y).itemId = id;
                // The existing view is passed as convertView, so the adapter binds the new id into
                // the view already in the layout.
                getItemView(id, getCell(x, y).view);
            }
        }
    }

    /**
     * Pixel offsets become (row, column): top selects the row and left the column. Empty or spacer
     * slots give id -1 and a null view.
     */
    public HitResult getItemAt(int left, int top) {
        int x = yToRow(top);
        int y = xToColumn(left);
        if (x >= 0 && x < cfg.getRowCount() && y >= 0 && y < cfg.getColumnCount() && getCell(x, y) != null && !(getCell(x, y).view instanceof Space)) {
            return new HitResult(getCell(x, y).itemId, getCell(x, y).view);
        } else {
            return new HitResult(-1, null);
        }
    }




    public int xToColumn(int x) {
        // Integer division with a clamp at the top only; with 100-pixel cells and 5 columns, x=250
        // gives 2 and x=1000 gives 4.
        int index = x / cfg.getCellWidth();
        if (index >= cfg.getColumnCount()) {
            index = cfg.getColumnCount() - 1;
        }
        return index;
    }

    public int yToRow(int y) {
        // Same rule for rows. A small negative y such as -50 truncates to row 0, while -150 gives
        // -1, which callers reject as out of range.
        int index = y / cfg.getCellHeight();
        if (index >= cfg.getRowCount()) {
            index = cfg.getRowCount() - 1;
        }
        return index;
    }

    /**
     * Places the view at row x, column y with a fixed cell size; coordinates outside the grid get
     * default params with only FILL gravity.
     */
    public GridLayout.LayoutParams createLayoutParams(int x, int y) {
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
        lp.setGravity(Gravity.FILL);
        if (x < cfg.getRowCount() && y < cfg.getColumnCount()) {
            lp.height = cfg.getCellHeight();
            lp.width = cfg.getCellWidth();
            GridLayout.Spec rowSpec = GridLayout.spec(x);
            GridLayout.Spec colSpec = GridLayout.spec(y);
            lp.rowSpec = rowSpec;
            lp.columnSpec = colSpec;
        }
        return lp;
    }

    /**
     * The bounds come from the current orientation's counts, so an index valid only in the other
     * orientation returns null rather than indexing past the array.
     */
    public Cell getCell(int x, int y) {
        if (x < 0 || y < 0 || x >= cfg.getRowCount() || y >= cfg.getColumnCount()) return null;
        if (cfg.isPortrait) {
            return primaryCells[x][y];
        } else {
            return secondaryCells[x][y];
        }
    }

    public void setCell(int x, int y, Cell cell) {
        if (x < 0 || y < 0 || x >= cfg.getRowCount() || y >= cfg.getColumnCount()) return;
        if (cfg.isPortrait) {
            primaryCells[x][y] = cell;
        } else {
            secondaryCells[x][y] = cell;
        }
    }

    public int getId(int x, int y) {
        if (x < 0 || y < 0 || x >= cfg.getRowCount() || y >= cfg.getColumnCount()) return -1;
        if (cfg.isPortrait) {
            return primaryIds[x][y];
        } else {
            return secondaryIds[x][y];
        }
    }

    /**
     * Returns false without writing when the slot is outside the current grid.
     */
    public boolean setId(int x, int y, int id) {
        if (x < 0 || y < 0 || x >= cfg.getRowCount() || y >= cfg.getColumnCount()) return false;
        if (cfg.isPortrait) {
            primaryIds[x][y] = id;
        } else {
            secondaryIds[x][y] = id;
        }
        return true;
    }

    /**
     * itemId -1 marks a spacer slot; an item slot stores its adapter id.
     */
    public static class Cell {
        public int itemId = -1;
        public View view = null;
    }

    /**
     * 根据所选定的矩形范围获取文件id的集合，用来框选文件
     */
    public List<Integer> getIdsInRange(int left1, int top1, int right2, int bottom2) {
        // The two drag corners can arrive in any order, so the larger and smaller of each axis are
        // picked first. For example, from (350,120) to (50,20) with 100-pixel cells, rows 0 to 1
        // and columns 0 to 3 are collected.
        List<Integer> temp = new ArrayList<>();
        int y = top1 > bottom2 ? top1 : bottom2;
        int x = left1 > right2 ? left1 : right2;
        int minX = left1 > right2 ? right2 : left1;
        int startRow = yToRow(top1 > bottom2 ? bottom2 : top1);
        int startColumn = xToColumn(minX);
        int endRow = yToRow(y);
        int endColumn = xToColumn(x);
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startColumn; j <= endColumn; j++) {
                if (getCell(i, j) != null && getCell(i, j).itemId >= 0) {
                    temp.add(getCell(i, j).itemId);
                }
            }
        }
        return temp;
    }

    /**
     * Does nothing when the flag is true. With no selection, adapter id 0 is toggled; otherwise
     * the neighbour in the key's direction is toggled, unless the search returns the same id.
     */
    public void moveSelection(boolean postion, int keyCode) {
        if (!postion) {
            int curId = getSelectedId();
            if (curId == -1) {
                int beginSelectId = 0;
                adapter.onToggle(beginSelectId);
            } else {
                int id = findNextIdByKey(curId, keyCode);
                if (id != curId) adapter.onToggle(id);
            }
        }
    }

    public final int getSelectedId() {
        // With several selected ids, the one in the earliest slot in column-major order serves as
        // the anchor.
        Set<Integer> ids = adapter.getActiveSelection();
        if (ids == null || ids.size() == 0) {
            return -1;
        } else if (ids.size() == 1) {
            for (Integer id : ids) {
                return id;
            }
        } else {
            return findCellWithId(ids);
        }

        return -1;
    }

    public final int findCellWithId(Set<Integer> ids) {
        for (int j = 0; j < cfg.getColumnCount(); j++) {
            for (int i = 0; i < cfg.getRowCount(); i++) {
                if (ids.contains(getId(i, j))) {
                    return getId(i, j);
                }
            }
        }

        return -1;
    }

    /**
     * Locates curId in the grid and dispatches by key. The helper names treat the column as the x
     * axis, so LEFT searches smaller columns and UP searches smaller rows. An unhandled key, or an
     * id not on the grid, returns -1.
     */
    public final int findNextIdByKey(int curId, int keyCode) {
        for (int j = 0; j < cfg.getColumnCount(); j++) {
            for (int i = 0; i < cfg.getRowCount(); i++) {
                if (curId == getId(i, j)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            return findNearestUp(i, j);
                        case KeyEvent.KEYCODE_DPAD_UP:
                            return findNearestLeft(i, j);
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            return findNearestDown(i, j);
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            return findNearestRight(i, j);
                        default:
                            break;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Considers only rows below curX, then keeps the candidates whose DeviceUtils.getAngle value,
     * truncated to an int, lies in the 90-degree sector from 225 to 315.
     */
    public final int findNearestRight(int curX, int curY) {
        //向y轴正方向查找
        List<Point> temp = new ArrayList<>();
        for (int i = curX + 1; i < cfg.getRowCount(); i++) {
            for (int j = 0; j < cfg.getColumnCount(); j++) {
                if (getId(i, j) >= 0) {
                    int tmp = (int) DeviceUtils.getAngle(curX, curY, i, j);
                    if (tmp >= 225 && tmp < 315) {
                        temp.add(new Point(i, j));
                    }
                }
            }
        }
        return nearestCellId(curX, curY, temp);
    }

    /**
     * Considers only columns right of curY and keeps angles from 315 up to 360 or from 0 up to 45,
     * a sector that wraps around zero.
     */
    public final int findNearestDown(int curX, int curY) {
        //向x轴正方向查找
        List<Point> temp = new ArrayList<>();
        for (int j = curY + 1; j < cfg.getColumnCount(); j++) {
            for (int i = 0; i < cfg.getRowCount(); i++) {
                if (getId(i, j) >= 0) {
                    int tmp = (int) DeviceUtils.getAngle(curX, curY, i, j);
                    if ((tmp >= 315 && tmp <= 360) || (tmp >= 0 && tmp < 45)) {
                        temp.add(new Point(i, j));
                    }
                }
            }
        }
        return nearestCellId(curX, curY, temp);
    }

    /**
     * Mirror of findNearestRight: only rows above curX, with angles from 45 to 135.
     */
    public final int findNearestLeft(int curX, int curY) {
        //向y轴负方向查找
        List<Point> temp = new ArrayList<>();
        for (int i = curX - 1; i >= 0; i--) {
            for (int j = 0; j < cfg.getColumnCount(); j++) {
                if (getId(i, j) >= 0) {
                    int tmp = (int) DeviceUtils.getAngle(curX, curY, i, j);
                    if (tmp >= 45 && tmp < 135) {
                        temp.add(new Point(i, j));
                    }
                }
            }
        }
        return nearestCellId(curX, curY, temp);
    }

    /**
     * Mirror of findNearestDown: only columns left of curY, with angles from 135 to 225.
     */
    public final int findNearestUp(int curX, int curY) {
        //向x轴负方向查找
        List<Point> temp = new ArrayList<>();
        for (int j = curY - 1; j >= 0; j--) {
            for (int i = 0; i < cfg.getRowCount(); i++) {
                if (getId(i, j) >= 0) {
                    int tmp = (int) DeviceUtils.getAngle(curX, curY, i, j);
                    if (tmp >= 135 && tmp < 225) {
                        temp.add(new Point(i, j));
                    }
                }
            }
        }
        return nearestCellId(curX, curY, temp);
    }

    //找出距离cur最近的cell的id，若没有则返回cur的id

    public final int nearestCellId(int curX, int curY, List<Point> temp) {
        double distance = Double.MAX_VALUE;
        Point result = null;
        for (int i = 0; i < temp.size(); i++) {
            Point p = temp.get(i);
            double dis = DeviceUtils.getDistance(p.x, p.y, curX, curY);
            if (dis < distance) {
                distance = dis;
                result = p;
            }
        }
        if (result != null) {
            return getId(result.x, result.y);
        }
        return getId(curX, curY);
    }

    //寻找桌面上空闲的cell

    public Point obtainEmptyPoint() {
        for (int j = 0; j < cfg.getColumnCount(); j++) {
            for (int i = 0; i < cfg.getRowCount(); i++) {
                if (getId(i, j) == -1) {
                    return new Point(i, j);
                }
            }
        }
        return null;
    }


    /**
     * Pixel offsets are converted the same way as in getItemAt; a slot outside the grid counts as
     * not empty, so callers never drop onto it.
     */
    public boolean isCellEmpty(int left, int top) {
        int y = yToRow(top);
        int x = xToColumn(left);
        if (y < 0 || x < 0 || y >= cfg.getRowCount() || x >= cfg.getColumnCount()) return false;
        return getId(y, x) == -1;
    }
}
