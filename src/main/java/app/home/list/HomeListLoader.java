/*
 * Builds the home screen list from four sections: storage volumes and fixed folders, category
 * counts, tool entries and recent files. listChildren runs the loaders in that order and
 * concatenates their results, while each loader also posts its own section to the EventBus as a
 * ListUpdateEvent with ids 1, 2, 4 and 3. The constructor stores the sort and filter settings that
 * loadRecentFiles reads and starts an asynchronous integrity check.
 */
package app.home.list;

import android.content.Context;
import android.os.Build;

import app.browse.StorageListCache;
import app.desktop2.CategoryIndexItem;
import app.desktop2.DeviceFile;
import app.desktop2.FileNode;
import app.desktop2.PlaceholderNode;
import app.event.EventBus;
import app.event.ListUpdateEvent;
import app.shortcut.QuickAccessPaths;
import app.storage.StorageConfig;
import app.ui.Refresher;
import app.util.IntegrityChecker;
import app.util.RequestHandler;
import app.util.ResourceUtils;
import app.util.SortUtils;
import app.model.StorageVolume;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.phone.core.ProxyBackToTop;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.core.ProxyDecoraView;
import com.melsavio.phone.core.ProxyEmptyView;
import com.melsavio.phone.core.ProxyFileShare;
import com.melsavio.phone.core.ProxyRecentFileSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表：依次加载存储入口、分类入口、工具项和最近文件。
 */
public class HomeListLoader extends PlaceholderNode {

    public Context context;
    public long timestamp;
    public int sortMode;
    public int category;
    public boolean recentEnabled;

    /**
     * @param recentEnabled 是否加载最近文件
     */
    public HomeListLoader(boolean recentEnabled, int category, int sortMode, Context context, long timestamp) {
        name = ResourceUtils.getString3(R.string.phone_home);
        this.category = category;
        this.sortMode = sortMode;
        this.recentEnabled = recentEnabled;
        this.context = context;
        searching = false;
        this.timestamp = timestamp;
        deletable = false;

        IntegrityChecker.checkIntegrityAsync(context);
    }

    @Override
    public List<FileNode> listChildren(boolean reload) throws Exception {
        List<FileNode> result = new ArrayList<>();
        result.addAll(loadLocalFolders());
        // Only the category counts depend on reload.
        result.addAll(loadNetworkCategories(reload));
        result.addAll(loadToolItems());
        result.addAll(loadRecentFiles(timestamp, sortMode, recentEnabled));
        return result;
    }

    /**
     * 在没有子项的条目之后补齐空白占位，使其凑满整行。
     */
    public final List<FileNode> addEmptyPlaceholders(List<FileNode> list) {
        // Counts entries with no children; NetworkHomeItem always reports 0, so it is counted.
        int oldSize = 0;
        for (FileNode node : list) {
            if (node.getChildCount() == 0) {
                oldSize++;
            }
        }
        int perRow = ResourceUtils.getInteger2(R.integer.dirs_item_numbers);
        // Pads to a full row: with 4 per row and 6 childless entries, (4 - 6 % 4) % 4 = 2
        // placeholders; with 8 entries the result is 0.
        int size = (perRow - oldSize % perRow) % perRow;
        for (int i = 0; i < size; i++) {
            // Each placeholder goes in at index oldSize, right after the first oldSize entries.
            list.add(oldSize, new ProxyEmptyView(0));
        }
        return list;
    }

    public List<FileNode> loadNetworkCategories(boolean reload) {
        List<FileNode> children = new ArrayList<>();

        for (int category : QuickAccessPaths.categoryIds) {
            // With counts 5 and 2 the merged folder shows 7; every other id gets a
            // CategoryIndexItem with its own count.
            if (category == 7) {
                // 分类 7 合并了分类 1 与分类 3 的数量
                int firstCount = RequestHandler.countByType(1, reload);
                int secondCount = RequestHandler.countByType(3, reload);
                children.add(new ProxyCategoryFolder(7, firstCount + secondCount, QuickAccessPaths.pathGroups, true));

                continue;
            }
            children.add(new CategoryIndexItem(category, RequestHandler.countByType(category, reload), true));
        }
        ListUpdateEvent event = new ListUpdateEvent(2, children);
        EventBus.getInstance().postToSecondary(event);
        return children;
    }

    public List<FileNode> loadLocalFolders() {
        List<FileNode> children = new ArrayList<>();
        List<StorageVolume> volumes = StorageListCache.listVolumes(FileManagerApplication.getInstance());
        if (volumes != null) {
            for (StorageVolume volume : volumes) {
                DeviceFile device = new DeviceFile(new File(volume.path), volume);
                // Volumes whose path does not exist are left out.
                if (device.getExists()) {
                    device.updateCrumbs(null);
                    // Each non-removable volume is inserted at the front, so they come before
                    // removable ones and in reverse of their listed order.
                    if (!volume.removable) {
                        children.add(0, device);
                    } else {
                        children.add(device);
                    }
                }
            }
        }
        children.add(new NetworkHomeItem());

        File downloads = new File(StorageConfig.downloadDir);
        // Creates the download and documents folders if missing; the mkdirs result is not checked.
        downloads.mkdirs();
        children.add(new ProxyLocalFile(downloads));

        File files = new File(StorageConfig.documentsDir);
        files.mkdirs();
        children.add(new ProxyLocalFile(files));

        // The event carries the same list object that addEmptyPlaceholders pads after posting.
        ListUpdateEvent event = new ListUpdateEvent(1, children);
        EventBus.getInstance().postToSecondary(event);
        return addEmptyPlaceholders(children);
    }

    public List<FileNode> loadToolItems() {
        List<FileNode> children = new ArrayList<>();
        children.add(new ProxyDecoraView());

        // On API level 23 and lower, two share entries and a second decoration entry are added.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            children.add(new ProxyFileShare(1));
            children.add(new ProxyFileShare(0));
            children.add(new ProxyDecoraView());
        }

        children.add(new ProxyRecentFileSwitch(context));

        ListUpdateEvent event = new ListUpdateEvent(4, children);
        EventBus.getInstance().postToSecondary(event);

        return children;
    }

    public List<FileNode> loadRecentFiles(long timestamp, int sortMode, boolean recentEnabled) {
        // The argument replaces the stored flag, including any value set through setRecentEnabled.
        this.recentEnabled = recentEnabled;
        List<FileNode> children = new ArrayList<>();

        if (this.recentEnabled) {
            List<FileNode> recents = RequestHandler.queryRecentFiles(category, sortMode, timestamp, context);
            Refresher.refresh(recents, timestamp, false);
            // The back-to-top entry is added only when there are recent files, and the date sort
            // below runs over it too.
            if (!recents.isEmpty()) {
                recents.add(new ProxyBackToTop(context));
            }
            children.addAll(recents);

            SortUtils.SortType sortType = SortUtils.SortType.DATE;
            SortUtils.SortOrder sortOrder = SortUtils.SortOrder.DESCENDING;
            SortUtils.sortFiles(children, sortType, sortOrder);
        }

        // The section event is posted even when recent files are disabled, then with an empty
        // list.
        ListUpdateEvent event = new ListUpdateEvent(3, children);
        EventBus.getInstance().postToSecondary(event);

        return children;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRecentEnabled(boolean recentEnabled) {
        this.recentEnabled = recentEnabled;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }
}
