/*
 * A recent-file row on the home list, built on ProxyLocalFile for a single file. bindViewHolder
 * takes the selector and file list from the context when it is a ControllerProvider. It then fills
 * the icon, title, date, time, size and a colored source label, and sets the radio button from the
 * file list's selection. The source label uses this node as its click listener. onClick opens the
 * file's parent folder, either through the main activity or through the selector stored during
 * binding, so the second path needs a bind first.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.ui.Refresher;
import app.ui.FileItemBinder;

import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.ResourceUtils;

import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.ActionHandler;

import app.filelist.NodeManager;
import app.filelist.SelectionModel;

import app.desktop2.FileNode;
import app.storage.StorageConfig;
import app.shortcut.QuickAccessPaths;
import app.tasks.IntentLauncher;
import app.event.EventBus;

import app.event.OpenFolderEvent;

import java.io.File;

public class ProxyRecentFile extends ProxyLocalFile {

    /**
     * Used for binding and, cast to Activity, for the desktop-mode check in onClick.
     */
    public Context context;
    public long timestamp;
    /**
     * Filled from ControllerProvider.getFileList in bindViewHolder and read there for the radio
     * button's checked state.
     */
    public SelectionModel selectionManager;
    /**
     * Filled from ControllerProvider.getSelector in bindViewHolder; outside desktop mode, onClick
     * does nothing while it is null.
     */
    public NodeManager fileOpener;

    public ProxyRecentFile(File file, Context context) {
        super(file);
        this.context = context;
        this.checkable = false;
    }

    /**
     * Only files still on disk are listed as recent; folders and vanished files are not.
     */
    public boolean isValid() {
        return exists && !directory;
    }


    @Override
    public int getItemCount() {
        return ResourceUtils.getInteger2(R.integer.recent_file_item_numbers);
    }


    @Override
    public int getChildCount() {
        // Same value as the viewType case that builds ProxyRecentFile.ProxyViewHolder in
        // ProxyViewHolderFactory.createViewHolder.
        return 5;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // Without an ActionHandler the radio button's visibility is left as it was; only its
        // checked state is set.
        bindViewHolder(holder, null);
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder, ActionHandler actionHandler) {
        ProxyViewHolder h = (ProxyViewHolder) holder;
        // When the context is not a ControllerProvider, selectionManager and fileOpener keep their
        // earlier values, which are null until some bind has set them.
        if (context instanceof ControllerProvider) {
            fileOpener = ((ControllerProvider) context).getSelector();
            selectionManager = ((ControllerProvider) context).getFileList();
        }
        h.mHomeRecentFileComeFrom.setOnClickListener(this);
        FileItemBinder.bind(context, this, h.mHomeRecentFileIcon, h.mHomeRecentFileTitle, true, true);
        // The stroke frame is shown only for files whose icon type is in StorageConfig.mediaTypes.
        // It is otherwise hidden with INVISIBLE, so the row keeps the frame's space.
        if (!StorageConfig.mediaTypes.contains(getIconType())) {
            h.mPhoneHomeRecentFileStroke.setVisibility(View.INVISIBLE);
        } else {
            h.mPhoneHomeRecentFileStroke.setVisibility(View.VISIBLE);
        }
        h.mHomeRecentFileDate.setText(FileUtils.formatDate(lastModified));
        h.mHomeRecentFileTime.setText(FileUtils.formatTime(lastModified));


        String locale = DeviceUtils.getLocaleTag();
        String comeFromLabel;
        // Only the zh_CN locale gets the label from getComeFromLabel. Every other locale shows the
        // parent folder's name, e.g. /storage/x/Download/a.txt gives Download.
        if (locale.equals("zh_CN")) {
            comeFromLabel = getComeFromLabel();
        } else {
            comeFromLabel = new File(FileUtils.getParentPath(getPath2())).getName();
        }

        String string = ResourceUtils.getString3(R.string.phone_recent_file_come_from);
        // The first % in the unformatted string marks where the inserted label starts, and the
        // color runs from there to the end of the formatted text. For example, for "From %1$s" i
        // is 5 and everything from index 5 on is colored. With no %, i is -1 and the whole text is
        // colored.
        int i = string.indexOf("%");

        SpannableStringBuilder ssb = new SpannableStringBuilder(
                ResourceUtils.getFormattedString(R.string.phone_recent_file_come_from,
                        comeFromLabel));
        ssb.setSpan(new ForegroundColorSpan(ResourceUtils.getColor2(R.color.color_text_dialog_nodefault_button)), i == -1 ? 0 : i, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        h.mHomeRecentFileComeFrom.setText(ssb);
        h.mHomeRecentFileSize.setText(FileUtils.formatFileSize(size));

        // With a handler, the radio button is visible only while the handler reports empty, and
        // gone otherwise.
        if (actionHandler != null) {
            if (actionHandler.isEmpty()) {
                h.mPhoneHomeRecentSelectRb.setVisibility(View.VISIBLE);
            } else if (!actionHandler.isEmpty()) {
                h.mPhoneHomeRecentSelectRb.setVisibility(View.GONE);
            }
        }
        setSelectedState(selectionManager.isSelected(this),
                h.mPhoneHomeRecentSelectRb);

    }

    /**
     * Takes the path up to the first segment below StorageConfig.externalRoot, e.g. root /sdcard
     * and path /sdcard/DCIM/a.jpg give e = /sdcard/DCIM, and maps that prefix to a label. The
     * mapping tries fixed texts for folders in QuickAccessPaths.mediaDirs whose path holds certain
     * markers, then Refresher.homePathFolders, then customPathFolders, and otherwise uses the
     * parent folder's name.
     */
    public final String getComeFromLabel() {
        String path = getPath2();
        int index = path.indexOf(("/"), StorageConfig.externalRoot.length() + 1);
        // No slash after the root means the file sits directly in the root, so a fixed label is
        // returned.
        if (index == -1) {
            return "内置存储";
        } else {
            String e = getPath2().substring(0, index);
            if (QuickAccessPaths.mediaDirs.contains(e)) {
                // The markers are checked in this order, so a path matching several gets the first
                // label; a media folder with no marker falls through to the folder maps.
                if (path.contains(("WeiXin")) || path.contains(("Wechat")) || path.contains(("MicroMsg"))) {
                    return "微信";
                } else if (path.contains(("MobileQQ"))) {
                    return "QQ";

                } else if (path.contains(("baidu/video"))) {
                    return "百度视频";
                } else if (path.contains(("Screenshot"))) {
                    return "截屏";
                }
            }
            String folderFromHomePath, folderFromCustomPath;
            if ((folderFromHomePath = Refresher.homePathFolders.get(e)) != null) {
                return folderFromHomePath;
            }
            if ((folderFromCustomPath = Refresher.customPathFolders.get(e)) != null) {
                return folderFromCustomPath;
            }
            // Same fallback that non-zh_CN locales use in bindViewHolder.
            return new File(FileUtils.getParentPath(getPath2())).getName();
        }

    }

    public void setSelectedState(boolean selected, RadioButton rb) {
        if (selected) {
            rb.setChecked(true);
        } else {
            rb.setChecked(false);
        }
    }


    /**
     * Two distinct ProxyRecentFile objects are equal only when super.equals holds and this file's
     * absolute path equals the other node's path field. An argument that is not a ProxyRecentFile
     * is left to super.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ProxyRecentFile) {
            if (this == o) {
                return true;
            } else {
                if (o == null || getClass() != o.getClass()) {
                    return false;
                } else {
                    if (!super.equals(o)) {
                        return false;
                    } else {
                        ProxyRecentFile that = (ProxyRecentFile) o;
                        boolean result;
                        if (this.file.getAbsolutePath() != null) {
                            result = this.file.getAbsolutePath().equals(that.path);
                        } else if (that.file.getAbsolutePath() == null) {
                            result = true;
                        } else {
                            result = false;
                        }

                        return result;
                    }
                }
            }
        } else {
            return super.equals(o);
        }
    }


    @Override
    public void onClick(View v) {
        // Only clicks on the source label are handled, and they open the file's parent folder; an
        // empty parent path ends the click.
        if (v.getId() == R.id.home_recent_file_come_from) {
            String path = FileUtils.getParentPath(getPath2());
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // In desktop mode the parent folder goes to the main activity as a Uri. Otherwise an
            // OpenFolderEvent is posted and the folder is selected in the selector taken during
            // the last bind.
            if (DeviceUtils.isDesktopMode((Activity) context)) {
                IntentLauncher.openUriInMainActivity(context, Uri.parse(path));
            } else {
                if (fileOpener != null) {
                    EventBus.getInstance().postToPrimary(new OpenFolderEvent(true));
                    fileOpener.setSelected(FileNode.fromPath(path), true);
                }
            }
        }
    }

    public static class ProxyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.home_recent_file_icon)
        public ImageView mHomeRecentFileIcon;
        @BindView(R.id.home_recent_file_title)
        public TextView mHomeRecentFileTitle;
        @BindView(R.id.home_recent_file_date)
        public TextView mHomeRecentFileDate;
        @BindView(R.id.home_recent_file_time)
        public TextView mHomeRecentFileTime;
        @BindView(R.id.home_recent_file_size)
        public TextView mHomeRecentFileSize;
        @BindView(R.id.home_recent_file_come_from)
        public TextView mHomeRecentFileComeFrom;
        @BindView(R.id.phone_home_recent_file_stroke)
        public FrameLayout mPhoneHomeRecentFileStroke;
        @BindView(R.id.phone_home_recent_select_rb)
        public RadioButton mPhoneHomeRecentSelectRb;


        public ProxyViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

}
