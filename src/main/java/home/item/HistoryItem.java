/*
 * A virtual directory that lists recently used files. The constructor fixes uri and key to
 * "#history" and marks the node as a readable, virtual, dirty directory that is not writable.
 * listChildren asks RequestHandler for recent files, refreshes them when any come back, and sorts
 * them by date with the newest first. createView builds the home tile, makes this object its click
 * listener and tags the view with the item's uri.
 */
package home.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.desktop2.PlaceholderNode;
import app.ui.Refresher;
import app.util.RequestHandler;
import app.util.ResourceUtils;
import app.util.SortUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryItem extends PlaceholderNode {

    public Context context;

    public HistoryItem(Context ctx) {
        context = ctx;
        uri = "#history";
        name = ResourceUtils.getString3(R.string.phone_recent_file);
        directory = true;
        updateIcon();

        exists = true;
        readable = true;
        writable = false;
        trashable = true;
        favoritable = false;
        virtual = true;
        enabled = true;
        taggable = true;
        mountable = false;
        dirty = true;
        thumbnailable = false;
        previewable = false;

        key = "#history";
    }

    @Override
    public List<FileNode> listChildren(boolean hidden) throws Exception {
        List<FileNode> childItems = new ArrayList<>();
        // The number of recent files requested comes from the history_file_count integer resource.
        // The query starts at offset 0.
        List<FileNode> galleries = RequestHandler.queryRecentFiles(0,
                ResourceUtils.getInteger2(R.integer.history_file_count), 0L, context);
        // An empty result skips Refresher, so a history with no entries returns an empty list
        // without a refresh call.
        if (!galleries.isEmpty()) {
            Refresher.refresh(galleries, 0L, false);
        }
        childItems.addAll(galleries);
        // The sort works on the new childItems list, not on the list returned by the query. The
        // returned order is newest date first.
        SortUtils.sortFiles(childItems, SortUtils.SortType.DATE, SortUtils.SortOrder.DESCENDING);

        return childItems;
    }

    @Override
    public View createView(Context ctx, ViewGroup parent) {
        View view = LayoutInflater.from(ctx)
                                  .inflate(R.layout.tv_home_other_item, parent, false);
        view.setOnClickListener(this);
        ImageView icon = (ImageView) view.findViewById(R.id.tv_home_other_icon);
        TextView tv = (TextView) view.findViewById(R.id.tv_home_other_label);
        LinearLayout child = (LinearLayout) view.findViewById(R.id.tv_home_other_item_layout);
        child.setBackgroundResource(R.drawable.tv_home_other_5);
        icon.setImageResource(R.drawable.tv_home_history);
        tv.setText(name);
        // Stores "#history" under the last-focus tag key on the returned view.
        view.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
        return view;
    }

    @Override
    public int getSortMode() {
        return 2;
    }

}
