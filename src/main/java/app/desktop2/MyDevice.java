/*
 * The device tile for system storage, rooted at "/" by default, with a fixed localized name, a
 * disk icon and a summary. DeviceFile.createViewWithInflater shows its total size instead of its
 * free space.
 */
package app.desktop2;

import com.melsavio.filemanager.R;

import app.util.MimeTypeHelper;
import app.util.ResourceUtils;

import java.io.File;

public class MyDevice extends DeviceFile {
    public MyDevice() {
        super(new File("/"));
        this.name = ResourceUtils.getString3(R.string.android_system);
        this.iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("harddisk"));
        this.summary = ResourceUtils.getString3(R.string.disk);
        this.starred = true;
        this.taggable = false;
        this.mountable = false;
        this.watchable = false;
        previewable = false;
        this.updateCrumbs(null);
    }

    /**
     * Same settings as the no-argument constructor, but for the given root; both use the
     * single-argument DeviceFile constructor, so deviceType stays 0.
     */
    public MyDevice(File f) {
        super(f);
        this.name = ResourceUtils.getString3(R.string.android_system);
        this.iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("harddisk"));
        this.summary = ResourceUtils.getString3(R.string.disk);
        this.starred = true;
        this.taggable = false;
        this.mountable = false;
        this.watchable = false;
        previewable = false;
        this.updateCrumbs(null);
    }

    @Override
    public String getRealPath() {
        // Returns a localized label, not a filesystem path.
        return ResourceUtils.getString3(R.string.mydevice);
    }
}
