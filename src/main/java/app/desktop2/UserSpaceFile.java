package app.desktop2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.storage.StorageConfig;
import app.util.DeviceUtils;
import app.util.MimeTypeHelper;
import app.util.FileUtils;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The personal space disk. Its listing also shows the standard user folders that sit beside its
 * directory, as links.
 */
public class UserSpaceFile extends DeviceFile {

    /**
     * Chosen once at class load. Entries must stay lower case, because lookups use lower-cased
     * names.
     */
    public static final List<String> userFolderNames=DeviceUtils.hidesRingtoneFolders()? Arrays.asList("download", "documents", "pictures",
            "movies", "music", "bluetooth"):Arrays.asList("download", "documents", "pictures",
            "movies", "music", "ringtones", "ring", "bluetooth");

    public UserSpaceFile(boolean flushCrumbs) {
        super(new File(StorageConfig.personalSpaceLegacyDir));
        // The state is refreshed only when the directory had to be created, since it was read
        // before the directory existed.
        if (!file.exists()) {
            file.mkdirs();
            updateFromFile(file);
        }
        name = ResourceUtils.getString3(R.string.user_space);
        iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("harddisk_person"));
        summary = ResourceUtils.getString3(R.string.virtual_disk);
        starred = true;
        taggable = false;
        mountable = false;
        watchable = false;
        if (flushCrumbs) {
            updateCrumbs(null);
        }
    }

    public UserSpaceFile(boolean flushCrumbs, boolean isGrfl) {
        this(flushCrumbs);
        if (isGrfl) {
            iconResId = R.drawable.grkj_icon;
            folderIconResId = R.drawable.grkj_icon;
        }
    }

    @SuppressLint("DefaultLocale")
    public static boolean isUserFolder(String path, String name) {
        String externalPath = StorageConfig.externalRoot;
        externalPath = FileUtils.toDirectoryPrefix(externalPath);
        return path.equals(externalPath)
                && userFolderNames.contains(name.toLowerCase());
    }

    @SuppressLint("DefaultLocale")
    @Override
    public List<FileNode> listChildren(boolean showHiddenFiles) throws Exception {
        // Scans the siblings of the user space directory, not its contents, and appends a link for
        // each user folder name found.
        List<FileNode> children = super.listChildren(showHiddenFiles);
        // add the user folders found beside the user space as links
        for (File subFile : file.getParentFile().listFiles()) {
            String lowerCaseName = subFile.getName().toLowerCase();
            if (userFolderNames.contains(lowerCaseName)){
                String storedPathKey = "LINK_NAME_PRE:" + lowerCaseName;
                // The link label defaults to the localized string named after the folder. A value
                // saved under "LINK_NAME_PRE:<name>" replaces it.
                String linkName = PreferenceStore.getStringWithMigration(
                        FileManagerApplication
                                .getInstance(),
                        storedPathKey, ResourceUtils.getStringByName(lowerCaseName));
                FileNode linkFile = new LinkFile(subFile, linkName);
                // Links share this node's crumbs, so navigating into them keeps the user space
                // path.
                linkFile.updateCrumbs(crumbs);
                children.add(linkFile);
            }
        }
        return children;
    }

    @Override
    public int getSortMode() {
        return 1;
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view;
        view = LayoutInflater.from(context).inflate(
                R.layout.tv_home_three_item_layout, parent, false);
        RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.tv_three_item_layout);
        rl.setOnClickListener(this);
        rl.setBackgroundResource(R.drawable.three_item_tv_user_space_bak);
        ((View) view.findViewById(R.id.tv_three_item_label)).setVisibility(View.GONE);
        ((View) view.findViewById(R.id.tv_three_item_number)).setVisibility(View.GONE);
        TextView tvLabelWithoutNum = (TextView) view.findViewById(R.id.tv_three_item_label_without_num);
        tvLabelWithoutNum.setVisibility(View.VISIBLE);
        tvLabelWithoutNum.setText(name);
        return view;
    }
}
