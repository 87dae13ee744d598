/*
 * Builds a properties dialog for one or more FileNode items and hides the rows that do not apply.
 * The constructor fills every view from the first node, or from a selection summary when there are
 * several. show then starts the slow work: a FileSizeCounter for selections and directories, and a
 * thread that reads the image resolution. Their results are posted to the UI thread and dropped
 * once onDismiss has set the dismissed flag. Each button click performs its action and then
 * dismisses the dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.desktop2.DesktopShortcutFile;
import app.desktop2.FileNode;
import app.storage.StorageConfig;
import app.task.progress.FileSizeCounter;
import app.tasks.IntentLauncher;
import app.event.EventBus;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.SelectionState;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import home.item.HistoryItem;
import app.event.BusEvent;

import java.util.ArrayList;
import java.util.List;

public class FilePropertyDialog implements View.OnClickListener, FileSizeCounter.SizeListener, DialogInterface.OnDismissListener {

    /**
     * Must be an Activity, because the size and resolution callbacks cast it to call
     * runOnUiThread.
     */
    public Context context;
    /**
     * Optional browser used to show a location or to refresh after a hidden-state change. When it
     * is null, those steps are skipped.
     */
    public BrowserView actions;

    /**
     * Only the first node is read for single-item details. The whole list goes to the selection
     * summary and the size counter.
     */
    public List<FileNode> files;
    public Dialog dialog;

    public TextView defaultAppValue;
    public TextView editDefaultAppButton;
    public TextView sizeValue;
    public TextView resolutionValue;

    public Intent defaultAppIntent;
    public ResolveInfo resolveInfo;
    public boolean multipleFiles;

    public SelectionState callback;
    /**
     * Stays null unless the hidden row is shown, and applyHiddenState checks for that before
     * comparing.
     */
    public CheckBox hiddenCheckBox;
    public int[] buttonIds = new int[]{
            R.id.dialog_button_container
    };

    /**
     * Set on dismissal. The background callbacks read it so they stop updating views of a closed
     * dialog.
     */
    public boolean dismissed;

    @Override
    public boolean isCancelled() {
        return this.dismissed;
    }

    @SuppressLint("InflateParams")
    public FilePropertyDialog(Context context, List<FileNode> files, BrowserView actions) {
        this.context = context;
        this.files = files;
        this.actions = actions;
        dialog = DialogUtils.createDialogFromLayout(context, R.layout.dialog_file_property, R.string.property, buttonIds);
        View dialogView = dialog.getWindow().getDecorView();
        dialog.setOnDismissListener(this);
        // With a null or empty list the constructor stops here. The dialog exists but no field is
        // filled, and show only displays it.
        if (files == null || files.size() == 0) {
            return;
        }
        FileNode fileNode = files.get(0);
        // Ids of label views that end up visible, whose widths are equalized at the end. The path
        // and size labels are always included.
        final List<Integer> elementsOfSameWidth = new ArrayList<>();
        elementsOfSameWidth.add(R.id.property_file_path);
        elementsOfSameWidth.add(R.id.property_size);
        // A single node gets full details. Two or more switch to the summary view, which hides the
        // type, default app, date and resolution rows.
        if (files.size() == 1) {
            multipleFiles = false;
        } else {
            multipleFiles = true;
        }
        // set the icon
        int icon = multipleFiles ? ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("manyfile"))
                : fileNode.getIconResId();
        ((ImageView) dialogView.findViewById(R.id.property_icon)).setImageResource(icon);

        String name = multipleFiles ? FileUtils.getSelectionSummary(this.context, files) : fileNode.getName2();

        ((EditText) dialogView.findViewById(R.id.property_file_name)).setText(name);
        ((EditText) dialogView.findViewById(R.id.property_file_name)).setCursorVisible(false);
        StringBuffer sb = new StringBuffer();

        // For file type
        if (multipleFiles) {
            dialogView.findViewById(R.id.property_file_type).setVisibility(View.GONE);
        } else {
            sb.append(fileNode.getSummary());
            String extension = FileUtils.getItemExtension(fileNode);
            // The extension is appended in parentheses with no space, unless it is empty or the
            // node uses a server icon. For example, summary "Text" with extension "txt" shows
            // "Text(txt)".
            if (!TextUtils.isEmpty(extension)
                    && fileNode.getIconResId() != R.drawable.server_large && fileNode.getIconResId() != R.drawable.server_small) {
                sb.append("(");
                sb.append(extension);
                sb.append(")");
            }
            ((TextView) dialogView.findViewById(R.id.property_file_type)).setText(sb.toString());
        }

        defaultAppValue = (TextView) dialogView.findViewById(R.id.property_default_app_value);
        editDefaultAppButton = (TextView) dialogView.findViewById(R.id.icon_edit_default_app);
        // Directories and selections have no default app, so those rows are hidden. The path row
        // is re-anchored below line1 with no top margin to close the gap.
        if (multipleFiles || fileNode.getDirectory()) {
            defaultAppValue.setVisibility(View.GONE);
            editDefaultAppButton.setVisibility(View.GONE);
            dialogView.findViewById(R.id.property_default_app).setVisibility(View.GONE);
            View path = dialogView.findViewById(R.id.property_file_path);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) path.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.line1);
            params.topMargin = 0;
            path.setLayoutParams(params);
        } else {
            elementsOfSameWidth.add(R.id.property_default_app);
            editDefaultAppButton.setOnClickListener(this);
            // resolveInfo comes from MATCH_DEFAULT_ONLY resolution and supplies the app label. The
            // separate component lookup decides whether a real default exists.
            defaultAppIntent = IntentLauncher.createSimpleViewIntent(context, fileNode);
            resolveInfo = context.getPackageManager().resolveActivity(defaultAppIntent, PackageManager.MATCH_DEFAULT_ONLY);
            ComponentName componentName = defaultAppIntent.resolveActivity(context.getPackageManager());
            // A null component means no app can open the file. The "android" package is the system
            // chooser that appears when no default is set. Both cases read as no default app and
            // hide the edit button.
            if (componentName == null || componentName.getPackageName().equals("android")) {
                defaultAppValue.setText(R.string.no_default_app);
                editDefaultAppButton.setVisibility(View.GONE);
            } else {
                defaultAppValue.setText(resolveInfo.loadLabel(context.getPackageManager()));
                editDefaultAppButton.setVisibility(View.VISIBLE);
            }
        }
        // Fullpath的名字
        String fullPath = fileNode.getRealPath();

        ((EditText) dialogView.findViewById(R.id.property_path_value)).setText(FileUtils.toDirectoryPrefix(fullPath));
        ((EditText) dialogView.findViewById(R.id.property_path_value)).setCursorVisible(false);
        // Shortcuts and history entries hide both path views, while the path label stays in the
        // width list.
        if (fileNode instanceof DesktopShortcutFile || fileNode instanceof HistoryItem) {
            dialogView.findViewById(R.id.property_path_value).setVisibility(View.GONE);
            dialogView.findViewById(R.id.property_file_path).setVisibility(View.GONE);
        }

        // Size and date and resolution
        long size = (multipleFiles || fileNode.getDirectory()) ? 0 : fileNode.getSize();
        sb.delete(0, sb.length());
        // Shows the readable size, then in parentheses the exact count with thousands separators
        // and the bit string. onFinished builds the same text.
        sb.append(FileUtils.formatFileSize(size))
                .append(" (")
                .append(FileUtils.formatWithThousandsSeparator(size))
                .append(" ")
                .append(context.getString(R.string.bit))
                .append(")");
        sizeValue = (TextView) dialogView.findViewById(R.id.property_size_value);
        sizeValue.setText(sb);
        // No date for multiple files or servers
        if (multipleFiles || fileNode.getIconResId() == R.drawable.server_large
                || fileNode.getIconResId() == R.drawable.server_small) {
            dialogView.findViewById(R.id.property_date_value).setVisibility(View.GONE);
            dialogView.findViewById(R.id.property_date).setVisibility(View.GONE);
        } else {
            // For Date

            if (fileNode instanceof HistoryItem) {
                dialogView.findViewById(R.id.property_date_value).setVisibility(View.GONE);
                dialogView.findViewById(R.id.property_date).setVisibility(View.GONE);
            } else {
                elementsOfSameWidth.add(R.id.property_date);
                long last_modified = fileNode.getLastModified();

                ((TextView) dialogView.findViewById(R.id.property_date_value)).setText(FileUtils.formatClassicalDate(last_modified));
            }
        }

        resolutionValue = (TextView) dialogView.findViewById(R.id.property_resolution_value);
        // Only a single node whose summary equals the IMAGE string gets a resolution row. It shows
        // the in_cal text until the thread in show replaces it.
        if (!multipleFiles && fileNode.getSummary().equals(context.getString(R.string.IMAGE))) {
            dialogView.findViewById(R.id.property_resolution_label).setVisibility(View.VISIBLE);
            resolutionValue.setVisibility(View.VISIBLE);
            resolutionValue.setText(context.getString(R.string.in_cal));
            elementsOfSameWidth.add(R.id.property_resolution_label);
        } else {
            dialogView.findViewById(R.id.property_resolution_label).setVisibility(View.GONE);
            resolutionValue.setVisibility(View.GONE);
        }
        // The hidden toggle needs both hasPhoenixService and a multi-selectable node. Its initial
        // state mirrors the node's hidden flag.
        if (DeviceUtils.hasPhoenixService() && fileNode.getMultiSelectable()) {
            hiddenCheckBox = (CheckBox) dialogView.findViewById(R.id.property_checkbox_hidden);
            hiddenCheckBox.setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.property_label).setVisibility(View.VISIBLE);
            hiddenCheckBox.setChecked(fileNode.getHidden());
            elementsOfSameWidth.add(R.id.property_label);
        }
        dialogView.findViewById(R.id.property_positive).requestFocus();
        dialogView.findViewById(R.id.property_positive).setOnClickListener(this);
        dialogView.findViewById(R.id.property_cancel).setOnClickListener(this);
        if (DeviceUtils.hasPhoenixService()) {
            dialogView.findViewById(R.id.open_location).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.open_location).setOnClickListener(this);
        } else {
            dialogView.findViewById(R.id.open_location).setVisibility(View.GONE);
        }

        DeviceUtils.requestFocusFromTouchDelayed(dialogView.findViewById(R.id.property_positive));

        int[] elements = new int[elementsOfSameWidth.size()];
        for (int i = 0; i < elementsOfSameWidth.size(); i++) {
            elements[i] = elementsOfSameWidth.get(i);
        }
        ResourceUtils.equalizeWidths(dialogView, elements, true);
    }

    public void setCallback(SelectionState callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dismissed = true;
    }

    /**
     * The final total from the counter replaces the running figure. Nothing is posted after
     * dismissal, and the text is set on the UI thread because Android views may only change there.
     */
    @Override
    public void onFinished(final long size) {
        if (this.dismissed) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer()
                        .append(FileUtils.formatFileSize(size))
                        .append(" (")
                        .append(FileUtils.formatWithThousandsSeparator(size))
                        .append(" ")
                        .append(context.getString(R.string.bit))
                        .append(")");
                sizeValue.setText(sb);
            }
        });
    }

    /**
     * Shows the running total while counting, as a readable size followed by the in_cal text
     * instead of the exact count.
     */
    @Override
    public void onProgress(final long size) {
        if (this.dismissed) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                sb.append(FileUtils.formatFileSize(size))
                        .append(" (")
                        .append(context.getString(R.string.in_cal))
                        .append(")");
                sizeValue.setText(sb);
            }
        });
    }

    /**
     * Uses the node's URI when it equals the external root without its trailing slash, and
     * otherwise its absolute path; an empty path stops here. The first route that applies wins:
     * isPhoenixMode opens the URI in the main activity, a browser shows crumbs for the path, or
     * the callback gets a BusEvent posted and the node selected. With none of these, nothing
     * happens.
     */
    public final void openFile() {
        if (files == null || files.size() < 1) {
            return;
        }
        FileNode fileNode = files.get(0);
        String path = "";
        if (fileNode.getUri().equals(FileUtils.removeTrailingSlash(StorageConfig.externalRoot))) {
            path = fileNode.getUri();
        } else {
            path = fileNode.getAbsolutePath2();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (DeviceUtils.isPhoenixMode()) {
            IntentLauncher.openUriInMainActivity(context, Uri.parse(path));
        } else if (actions != null) {
            actions.showCrumbs(path, null);
        } else if (callback != null) {
            EventBus.getInstance().postToPrimary(new BusEvent(true));
            callback.setSelected(FileNode.fromPath(path), true);
        }
    }

    /**
     * Changes the file only when the checkbox differs from the node's flag; for example, flag
     * false with the box checked calls setHidden(true). The browser is then reset to its root
     * item, and any exception is reported through ErrorHandler.
     */
    public final void applyHiddenState() {
        if (hiddenCheckBox != null && hiddenCheckBox.isChecked() != files.get(0).getHidden()) {
            try {
                files.get(0).setHidden(!files.get(0).getHidden());
                if (actions != null) {
                    actions.setCurrentItem(actions.getRootItem());
                }
            } catch (Exception e) {
                ErrorHandler.showError(context, e);
            }
        }
    }

    /**
     * Background work starts only after the dialog is shown. The size counter runs for selections
     * and directories, and a plain thread runs the resolution lookup for single images. The thread
     * checks dismissed before posting.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
            if (files == null || files.size() == 0) {
                return;
            }
            if (multipleFiles || files.get(0).getDirectory()) {
                new FileSizeCounter(files, this).start();
            }
            if (!multipleFiles && files.get(0).getSummary().equals(context.getString(R.string.IMAGE))) {
                new Thread() {
                    @Override
                    public void run() {
                        final String resolution = FileUtils.getImageResolution(context, files.get(0));
                        if (!dismissed) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    resolutionValue.setText(resolution);
                                }
                            });
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel has no case of its own and falls to default. Every click, including cancel,
        // closes the dialog after its action. The edit button opens the settings of the resolved
        // app's package when resolveInfo is set.
        switch (v.getId()) {
            case R.id.property_positive:
                applyHiddenState();
                break;
            case R.id.open_location:
                openFile();
                break;
            case R.id.icon_edit_default_app:
                if (resolveInfo != null) {
                    IntentLauncher.openAppSettings(context, resolveInfo.activityInfo.packageName);
                }
                break;
            default:
                break;
        }
        dialog.dismiss();
    }

}
