/*
 * Builds the flat list of home-screen entries. listChildren joins three groups in a fixed order:
 * storage volumes whose path exists, then one entry per category id followed by the
 * browser-transport tile, then the system entries (network, uninstall, download folder, documents
 * folder, history). The hidden flag reaches only the category counts. The Context stored by the
 * constructor is passed on to HistoryItem.
 */
package home.item;

import android.content.Context;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.phone.core.ProxyCategoryFolder;

import app.browse.StorageListCache;
import app.desktop2.CategoryIndexItem;
import app.desktop2.DeviceFile;
import app.desktop2.FileNode;
import app.desktop2.PlaceholderNode;
import app.home.list.NetworkHomeItem;
import app.shortcut.QuickAccessPaths;
import app.storage.StorageConfig;
import app.util.RequestHandler;
import app.model.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeItemsProvider extends PlaceholderNode {

    public Context context;

    public HomeItemsProvider(Context ctx) {
        context = ctx;
        writable = false;
        deletable = false;
    }

    @Override
    public List<FileNode> listChildren(boolean hidden) throws Exception {
        List<FileNode> childItems = new ArrayList<>();

        childItems.addAll(loadShortcuts());
        childItems.addAll(loadCategoryItems(hidden));
        childItems.addAll(loadSystemItems());

        return childItems;
    }


    public List<FileNode> loadCategoryItems(boolean hidden) {
        List<FileNode> items = new ArrayList<>();
        for (int catId : QuickAccessPaths.categoryIds) {
            // category 7 shows the combined count of categories 1 and 3
            if (catId == 7) {
                int vc = RequestHandler.countByType(1, hidden);
                int vc2 = RequestHandler.countByType(3, hidden);
                // Example: 12 items of type 1 and 5 of type 3 give a count of 17. Only this id
                // becomes a ProxyCategoryFolder that carries the path groups; every other id
                // becomes a plain CategoryIndexItem.
                items.add(new ProxyCategoryFolder(7, vc + vc2, QuickAccessPaths.pathGroups));
            } else {
                int value = RequestHandler.countByType(catId, hidden);
                items.add(new CategoryIndexItem(catId, value));
            }
        }
        // The browser-transport tile always ends the category group, after every category id.
        items.add(new BrowserTransportItem());
        return items;
    }

    public List<FileNode> loadShortcuts() {
        List<FileNode> shortcuts = new ArrayList<>();
        List<StorageVolume> volumes = StorageListCache.listVolumes(FileManagerApplication.getInstance());
        // A null volume list gives an empty shortcut list instead of an exception.
        if (volumes != null) {
            for (StorageVolume volume : volumes) {
                DeviceFile file = new DeviceFile(new File(volume.path), volume);
                // Volumes whose path does not exist are skipped. Crumbs are built only for the
                // files that are kept.
                if (file.getExists()) {
                    file.updateCrumbs(null);
                    shortcuts.add(file);
                }
            }
        }
        return shortcuts;
    }

    public final List<FileNode> loadSystemItems() {
        List<FileNode> dirItems = new ArrayList<>();
        dirItems.add(new NetworkHomeItem());
        dirItems.add(new UninstallItem());

        // 下载目录
        File downloadDir = new File(StorageConfig.downloadDir);
        // The folder and any missing parents are created before the entry is built. The boolean
        // result of mkdirs is ignored, so the entry is added even if creation fails. The documents
        // folder below follows the same rule.
        downloadDir.mkdirs();
        dirItems.add(new ProxyLocalFile(downloadDir));

        // 文档目录
        File docDir = new File(StorageConfig.documentsDir);
        docDir.mkdirs();
        dirItems.add(new ProxyLocalFile(docDir));

        // 历史记录 虚拟文件夹
        dirItems.add(new HistoryItem(context));

        return dirItems;
    }
}
