/*
 * Lists navigation entries in icon style. Top-level entries (depth 0) appear as group text labels,
 * and deeper entries appear as large icons. After the base class loads root items, every one of
 * them is marked non-expandable. Rows whose file is a drop target get a DragListener built from
 * the inherited dragHandler and the item's path. Each row view stores its position under the
 * ll_top_container tag key.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.classic.NavigationFragment;
import app.drag.DragListener;
import app.model.HitResult;
import app.ui.callbacks.DialogActions;

public class NavigationIconAdapter extends NavigationAdapter {


    /**
     * Runs the base loading first, then clears the expandable flag on each loaded root item.
     */
    @Override
    public void loadRootItems() {
        super.loadRootItems();
        for (NavItem item : items) {
            item.expandable = false;
        }

    }

    /**
     * A touch on the icon counts as handled only for depth-0 group entries; a missing item returns
     * false.
     */
    @Override
    public boolean onIconTouch(HitResult hit, float xOnScreen, float yOnScreen) {
        NavItem item = (NavItem) getItem(hit.position);
        if (item == null) {
            return false;
        }
        return item.depth == 0;
    }

    public NavigationIconAdapter(Context context, ListView listView,
                                 NavigationFragment navigationFragment,
                                 DialogActions actions, boolean foldersOnly) {
        super(context, listView, navigationFragment, actions, foldersOnly);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavItem item = items.get(position);
        NavigationViewHolder viewHolder = null;
        // A convertView is reused only when its tag is a NavigationViewHolder; any other tag
        // forces a fresh inflate.
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof NavigationViewHolder) {
                viewHolder = (NavigationViewHolder) tag;
            } else {
                convertView = null;
                viewHolder = null;
            }
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.navigation_item_icon_style, null);
            viewHolder = new NavigationViewHolder(
                    (ViewGroup) convertView.findViewById(R.id.ll_top_container),
                    (ImageView) convertView.findViewById(R.id.navigation_large_icon),
                    (TextView) convertView.findViewById(R.id.text_navigation_group));
            convertView.setTag(viewHolder);
        }
        // Both visibilities are set on every bind, so a recycled row can switch between header
        // text and icon.
        if (item.depth == 0) {
            viewHolder.groupText.setText(item.title);
            viewHolder.groupText.setVisibility(View.VISIBLE);
            viewHolder.largeIcon.setVisibility(View.GONE);
        } else {
            viewHolder.largeIcon.setImageResource(item.entry.iconRes);
            viewHolder.largeIcon.setVisibility(View.VISIBLE);
            viewHolder.groupText.setVisibility(View.GONE);
        }
        // The position uses a keyed tag, which leaves the holder stored in the default tag intact.
        convertView.setTag(R.id.ll_top_container, position);
        // Rows without a drop-target file clear any listener left from an earlier binding.
        if (item.file != null && item.file.isDropTarget()) {
            convertView.setOnDragListener(new DragListener(dragHandler, R.drawable.menu_focus, item.path, item.file.isDropTarget()));
        } else {
            convertView.setOnDragListener(null);
        }
        return convertView;
    }

    public class NavigationViewHolder {
        public final ViewGroup topContainer;
        public final ImageView largeIcon;
        public final TextView groupText;

        public NavigationViewHolder(ViewGroup topContainer, ImageView largeIcon, TextView textView) {
            this.topContainer = topContainer;
            this.largeIcon = largeIcon;
            this.groupText = textView;
        }
    }
}
