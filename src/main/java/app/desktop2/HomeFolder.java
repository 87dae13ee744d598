/*
 * Builds the home listing: an optional device entry, storage volumes, a user-space entry and one
 * category item per configured type. Category items are returned first with count 0 and a loading
 * label. A background thread then counts each type and passes new items with real counts to the
 * ItemsListener, so the listener must be set before that thread finishes or the update is lost.
 * getExtraChildren returns a shorter list, with no categories and no blkid volumes.
 */
package app.desktop2;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.browse.StorageListCache;
import app.storage.StorageConfig;
import app.ui.callbacks.ItemsListener;
import app.util.BlkidParser;
import app.util.DeviceUtils;
import app.util.RequestHandler;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import app.model.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeFolder    extends PlaceholderNode {
    /**
     * Receives the counted category items from listChildren's background thread; the call happens
     * on that thread, not on the caller's.
     */
    public ItemsListener listener;

    public HomeFolder() {
        exists = true;
        directory = true;
        readable = true;
        writable = false;
        trashable = false;
        taggable = true;
        mountable = false;

        name = ResourceUtils.getString3(R.string.my_computer);
        uri = "ProxyHome";
        key = "ProxyHome";
        virtual = true;
        enabled = false;
        iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("server"));
        expandable = false;
        shareable = false;
        previewable = false;
        deletable = false;
    }

    @Override
    public List<FileNode> listChildren(final boolean withHidden) throws Exception {
        List<FileNode> retval = new ArrayList<>();

        if (DeviceUtils.hasPhoenixService()) {
            MyDevice myDeviceFolder = new MyDevice();
            retval.add(myDeviceFolder);
        }


        List<StorageVolume> mountedVolumeList = StorageListCache.listVolumes(FileManagerApplication.getInstance());
        if (mountedVolumeList != null && mountedVolumeList.size() > 0) {
            for (StorageVolume volume : mountedVolumeList) {
                DeviceFile deviceFile = new DeviceFile(new File(volume.path), volume);
                if (deviceFile.getExists()) {
                    deviceFile.updateCrumbs(null);
                    // An existing volume is listed as itself only when it is primary or the
                    // service is present. Otherwise a MainStorageFolder rooted at
                    // StorageConfig.externalRoot takes its place, one for each such volume.
                    if(volume.primary || DeviceUtils.hasPhoenixService()) {
                        retval.add(deviceFile);
                    }else {
                        MainStorageFolder mainStorageFolder = new MainStorageFolder();
                        retval.add(mainStorageFolder);
                    }
                }
            }
        }


        // Volumes from the blkid cache are appended after the mounted ones and are listed whenever
        // their path exists, whether primary or not.
        List<StorageVolume> blkidVolumeList = BlkidParser.readBlkidCache();
        if (blkidVolumeList != null && blkidVolumeList.size() > 0) {
            for (StorageVolume volume : blkidVolumeList) {
                DeviceFile deviceFile = new DeviceFile(new File(volume.path), volume);
                if (deviceFile.getExists()) {
                    deviceFile.updateCrumbs(null);
                    retval.add(deviceFile);
                }
            }
        }



        UserSpaceFile userSpaceFile = new UserSpaceFile(true);
        retval.add(userSpaceFile);
        for(int i:StorageConfig.rootDirSortOrders) {
            // One item for each type, in StorageConfig.rootDirSortOrders order, with count 0 and
            // showCount false, so each shows the loading text until the counts arrive.
            CategoryIndexItem categoryIndexItem = new CategoryIndexItem(i, 0, false);
            retval.add(categoryIndexItem);
        }

        // Counting runs off the calling thread so the listing returns at once. The returned list
        // is never updated; the listener receives a separate list of new items.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //后台统计各分类数量
                List<FileNode> categoryIndexItemList = new ArrayList<>();
                for(int i:StorageConfig.rootDirSortOrders) {
                    // Each type is counted with the same withHidden flag that listChildren
                    // received.
                    int count = RequestHandler.countByType(i,withHidden);
                    CategoryIndexItem categoryIndexItem = new CategoryIndexItem(i, count, true);
                    categoryIndexItemList.add(categoryIndexItem);
                }
                if(listener != null) {
                    listener.onItems(categoryIndexItemList);
                }
            }
        }).start();

        return retval;
    }

    @Override
    public List<FileNode> getExtraChildren() {
        List<FileNode> retval = new ArrayList<>();
        if (DeviceUtils.hasPhoenixService()) {
            MyDevice myDeviceFolder = new MyDevice();
            retval.add(myDeviceFolder);
        }

        List<StorageVolume> mountedVolumeList = StorageListCache.listVolumes(FileManagerApplication.getInstance());
        if (mountedVolumeList != null && mountedVolumeList.size() > 0) {
            for (StorageVolume volume : mountedVolumeList) {
                ProxyLocalFile localFile = new ProxyLocalFile(new File(volume.path), volume);
                if (localFile.getExists()) {
                    localFile.updateCrumbs(null);
                    // Unlike listChildren, only primary volumes are kept here, wrapped as
                    // ProxyLocalFile rather than DeviceFile, and all other volumes are dropped.
                    if(volume.primary) {
                        retval.add(localFile);
                    }
                }
            }
        }

        UserSpaceFile userSpaceFile = new UserSpaceFile(true);
        retval.add(userSpaceFile);

        return retval;
    }


    public void setListener(ItemsListener listener) {
        this.listener = listener;
    }
}
