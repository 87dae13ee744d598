/*
 * Represents a storage volume as a device tile on the desktop. The constructors pick a name, an
 * icon and a view type from the volume, and createViewWithInflater fills a grid item with the
 * icon, the name, a space summary and a usage bar. Space figures are read from
 * FileUtils.getStorageStats each time a view is built, so a tile shows the values at the time it
 * was inflated.
 */
package app.desktop2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.storage.StorageConfig;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import app.volume.SpaceInfo;
import app.model.StorageVolume;

import java.io.File;

public class DeviceFile extends ProxyLocalFile {
    /**
     * View type returned by getViewType; the volume constructor sets it to 1 or 2, while the
     * File-only constructor leaves it at 0.
     */
    public int deviceType;

    public DeviceFile(File dir) {
        super(dir);
        dirty = true;
        thumbnailable = false;
    }

    public DeviceFile(File dir, StorageVolume volume) {
        super(dir, volume);
        dirty = true;
        thumbnailable = false;

        // Volumes mounted under /storage/disk get the hard-disk icon and take their display name
        // from the volume label instead of the directory name.
        if (volume.path.startsWith("/storage/disk")) {
            iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("harddisk_normal"));
            this.name = volume.label;
        }

        // 2 for removable volumes, 1 for built-in ones
        if (volume.removable) {
            deviceType = 2;
        } else {
            deviceType = 1;
        }
    }

    public DeviceFile(File dir, StorageVolume volume, boolean repeat) {
        this(dir, volume);
        // Runs after the volume constructor has finished, so the icon chosen here replaces the
        // hard-disk icon set there.
        if (repeat) {
            updateVolumeIcon(dir, volume);
        }
    }

    /**
     * The external root gets its own icon, and other removable volumes get a USB or SD icon; a
     * built-in volume that is not the external root keeps whatever icon it already had.
     */
    public void updateVolumeIcon(File dir, StorageVolume volume) {
        if (FileUtils.stripTrailingSlashes(StorageConfig.externalRoot).equals(dir.getAbsolutePath())) {
            this.iconResId = R.drawable.nzcc_icon;
        } else {
            if (volume.removable) {
                if (volume.isUsb) {
                    this.iconResId = R.drawable.upan_icon;
                } else {
                    this.iconResId = R.drawable.sd_icon;
                }
            }
        }
    }

    @Override
    public int getViewType() {
        return deviceType;
    }

    @Override
    public void onViewCreated(final View stub, Context context) {
        ((TextView) stub.findViewById(R.id.device_name)).setTextColor(context.getResources().getColor(R.color.color_white_bg));
        ((TextView) stub.findViewById(R.id.device_desc)).setTextColor(context.getResources().getColor(R.color.color_white_bg));
    }

    @Override
    public View createViewWithInflater(Context context, LayoutInflater inflater, ViewGroup container) {

        View stub = inflater.inflate(R.layout.device_grid_item, container, false);

        ImageView icon = stub.findViewById(R.id.device_icon);
        icon.setImageResource(iconResId);

        TextView name = stub.findViewById(R.id.device_name);
        name.setText(this.name);

        SpaceInfo spaceInfo = FileUtils.getStorageStats(null, this);

        TextView desc = stub.findViewById(R.id.device_desc);
        // MyDevice tiles show the total size, while every other device shows free space out of
        // total.
        if (this instanceof MyDevice) {
            desc.setText(context.getString(R.string.space_for_device,
                    FileUtils.formatFileSize(spaceInfo.size)));
        } else {
            desc.setText(context.getString(R.string.space_status,
                    FileUtils.formatFileSize(spaceInfo.free),
                    FileUtils.formatFileSize(spaceInfo.total)));
        }


        // Percentage of space used, left at 0 when the total is 0 so there is no division by zero;
        // e.g. total 200 and free 50 give (200 - 50) * 100 / 200 = 75.
        int progress = 0;
        if (spaceInfo.total != 0) {
            progress = (int) ((spaceInfo.total - spaceInfo.free) * 100 / (spaceInfo.total));
        }

        ProgressBar progressBar = stub.findViewById(R.id.progress_bar);
        progressBar.setProgress(progress);

        stub.setTag("device");
        return stub;
    }

}
