/*
 * A home entry for uninstalling apps, with uri and key "#2". listChildren asks PackageManager for
 * the installed packages and turns each non-system package other than this app into an
 * InstalledAppItem with its label and icon. createView builds the home tile. open marks this item
 * as selected in the given SelectionState instead of navigating into it. getChildCount reports 0,
 * while getItemCount reads the dirs_item_numbers resource.
 */
package home.item;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.desktop2.PlaceholderNode;
import app.ui.callbacks.SelectionState;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class UninstallItem extends PlaceholderNode {

    public UninstallItem() {
        this.exists = true;
        this.directory = true;
        this.readable = false;
        this.writable = false;
        this.trashable = false;

        this.name = ResourceUtils.getString3(R.string.uninstall_application);
        this.folderIconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix(
                "icon_mobile_cloud"));
        this.uri = "#2";
        this.key = "#2";
        this.favoritable = false;
        this.removable = false;
        this.shareable = false;
        this.deletable = false;
    }

    @Override
    public List<FileNode> listChildren(boolean hidden) throws Exception {
        List<FileNode> packageNodes = new ArrayList<>();

        PackageManager pm = FileManagerApplication.getInstance().getPackageManager();
        // Flags 0 request no extra package details; the loop reads only packageName and
        // applicationInfo.
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            //非系统应用
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !p.packageName.
                    equals(FileManagerApplication.getInstance().getPackageName())) {
                // loadLabel and loadIcon each go through the package manager, so every kept
                // package costs two lookups.
                InstalledAppItem appItem = new InstalledAppItem(p.packageName, p.applicationInfo
                        .loadLabel(pm).toString(), p.applicationInfo.loadIcon(pm));
                packageNodes.add(appItem);
            }
        }
        return packageNodes;
    }

    @Override
    public View createView(Context ctx, ViewGroup parent) {
        View view = LayoutInflater.from(ctx)
                .inflate(R.layout.tv_home_other_item, parent, false);
        view.setOnClickListener(this);
        ImageView icon = (ImageView) view.findViewById(R.id.tv_home_other_icon);
        TextView tv = (TextView) view.findViewById(R.id.tv_home_other_label);
        LinearLayout child = (LinearLayout) view.findViewById(R.id.tv_home_other_item_layout);
        child.setBackgroundResource(R.drawable.tv_home_other_2);
        icon.setImageResource(R.drawable.tv_home_delete);
        // The label is set straight from the string resource rather than from name; both read
        // uninstall_application.
        tv.setText(R.string.uninstall_application);
        view.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
        return view;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        //不执行任何操作
    }

    @Override
    public void open(Activity activity, SelectionState selectionState) throws Exception {
        // Opening only marks this node as selected; nothing is listed or launched here.
        selectionState.setSelected(this, true);
    }

    @Override
    public int getChildCount() {
        // Always 0, whatever the number of packages listChildren would return.
        return 0;
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.getInteger2(R.integer.dirs_item_numbers);
    }

    @Override
    public int getSortMode() {
        return 2;
    }

}
