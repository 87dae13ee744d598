/*
 * Builds the top-level entries of the home tree as one flat list: the storage entry, a section
 * title, the user space, share and documents folders, each storage volume that exists and is
 * marked shown, then a category title and one counted entry per configured category order.
 * Building the list may create the share and documents directories, since their item constructors
 * do so when missing.
 */
package app.navigation;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.browse.StorageListCache;
import app.desktop2.CategoryIndexItem;
import app.desktop2.DeviceFile;
import app.desktop2.FileNode;
import app.desktop2.PlaceholderNode;
import app.desktop2.UserSpaceFile;
import app.model.StorageVolume;
import app.storage.StorageConfig;
import app.util.RequestHandler;
import app.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 桌面树型列表主根节点提供者.
 */

public class HomeEntryProvider extends PlaceholderNode {

    public HomeEntryProvider() {
        uri = "one_home";
        name = ResourceUtils.getString3(R.string.app_name_for_phoenix_os);
    }

    @Override
    public List<FileNode> listChildren(boolean excludeHidden) throws Exception {
        List<FileNode> listItems = new ArrayList<>();
        //我的设备
        StorageHomeItem diskItem = new StorageHomeItem();
        // Replaces the name that StorageHomeItem's constructor assigns.
        diskItem.name = FileManagerApplication.getInstance().getResources().getString(R.string.file_home_storage_title);
        listItems.add(diskItem);
        //分区路径
        listItems.add(new SectionTitleItem(FileManagerApplication.getInstance().getString(R.string.file_home_dir_area_title)));

        listItems.add(new UserSpaceFile(false, true));
        ShareDirItem shareDirItem = new ShareDirItem(new File(StorageConfig.wifiShareDir));
        // Replaces the label that ShareDirItem's constructor chooses by platform.
        shareDirItem.name = FileManagerApplication.getInstance().getResources().getString(R.string.share_dir);
        listItems.add(shareDirItem);
        listItems.add(new DocumentsDirItem(new File(StorageConfig.documentsLegacyDir)));

        List<StorageVolume> storageVolumes = StorageListCache.listVolumes(FileManagerApplication.getInstance());
        List<DeviceFile> deviceFiles = new ArrayList<>();
        if (storageVolumes != null) {
            for (StorageVolume st : storageVolumes) {
                DeviceFile st2 = new DeviceFile(new File(st.path), st, true);
                // Volumes whose path does not exist are skipped before updateCrumbs; hidden
                // volumes still get it but are not listed.
                if (!st2.getExists()) {
                    continue;
                }
                st2.updateCrumbs(null);
                if (!st.shown) {
                    continue;
                }
                deviceFiles.add(st2);
            }
        }

        listItems.addAll(deviceFiles);

        //分类大类
        listItems.add(new SectionTitleItem(FileManagerApplication.getInstance().getString(R.string.category)));
        // Each configured order gets one category entry carrying the count
        // RequestHandler.countByType returns for it.
        for (int order : StorageConfig.rootDirSortOrders) {
            listItems.add(new CategoryIndexItem(order, RequestHandler.countByType(order, false), true, true));
        }
        return listItems;
    }
}
