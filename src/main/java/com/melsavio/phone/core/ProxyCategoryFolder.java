/*
 * A category entry on the home list whose children are built from categoryMap. For key 1, each
 * image bucket becomes an AlbumNode. If the map holds the bucket's directory prefix, the node goes
 * straight into the results; otherwise it is grouped under one summary CategoryIndexItem. Buckets
 * whose folder no longer exists are deleted by id. For any other key with a null map value, a
 * CategoryIndexItem is added when that type's count is nonzero. bindViewHolder fills the row only
 * when depth is 7.
 */
package com.melsavio.phone.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.desktop2.AlbumNode;
import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import app.util.FileUtils;
import app.util.RequestHandler;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.model.ImageBucket;

public class ProxyCategoryFolder extends CategoryIndexItem {
    /**
     * Holds the paths of up to four grouped buckets. The list persists across listChildren calls,
     * so once four are held, later calls add none.
     */
    public List<String> previewNames = new ArrayList<>();
    /**
     * Maps a category type to an optional map from directory prefix to string. listChildren
     * iterates it and needs it non-null, but only the two longer constructors set it.
     */
    public Map<Integer, Map<String, String>> categoryMap;

    public ProxyCategoryFolder(int type, int count, Map<Integer, Map<String, String>> map, boolean showCount) {
        this(type, count);
        this.count = count;
        this.categoryMap = map;
        this.name = ResourceUtils.getString3(R.string.phone_category_pic_vid);
        this.showCount = showCount;
        this.deletable = false;
    }

    public ProxyCategoryFolder(int type, int count, Map<Integer, Map<String, String>> map) {
        this(type, count);
        this.count = count;
        this.categoryMap = map;
        this.name = ResourceUtils.getString3(R.string.phone_category_pic_vid);
        this.deletable = false;
    }

    public ProxyCategoryFolder(int type, int count) {
        super(type, count);
        this.deletable = false;
    }

    @Override
    public int getChildCount() {
        return 1;
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.getInteger2(R.integer.category_item_numbers);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        return super.createView(context, parent);
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder) {
        ProxyViewHolder proxyViewHolder = (ProxyViewHolder) holder;

        // For any other depth, the holder's views keep whatever they showed from a previous bind.
        if (depth == 7) {
            proxyViewHolder.mHomeCategoryIcon.setImageResource(ResourceUtils.getDrawableIdByName(
                    MimeTypeHelper.withSizeSuffix("category_photo")));
            proxyViewHolder.mHomeCategoryLabel.setText(R.string.phone_category_pic_vid);
            // Shows the stored count when showCount is true. Otherwise it shows the
            // category_loading text.
            if (showCount)
                proxyViewHolder.mHomeCategoryNumber.setText(String.valueOf(count));
            else {
                proxyViewHolder.mHomeCategoryNumber.setText(R.string.category_loading);
            }
        }
    }

    @Override
    public List<FileNode> listChildren(boolean showHidden) throws Exception {
        // This counts existing buckets whose prefix is not in the map, which are the ones grouped
        // under the summary item.
        int childCount = 0;
        List<FileNode> results = new ArrayList<>();
        List<FileNode> items = new ArrayList<>();
        if (previewNames == null) {
            previewNames = new ArrayList<>();
        }
        for (Map.Entry<Integer, Map<String, String>> entry : categoryMap.entrySet()) {
            int type = entry.getKey();
            Map<String, String> value = entry.getValue();
            if (type == 1) {
                List<ImageBucket> buckets = RequestHandler.getImageBuckets(showHidden);
                HashSet<String> notExistBucketIds = new HashSet<>();
                for (ImageBucket bucket : buckets) {
                    File file = new File(bucket.parentPath);
                    // If the folder exists and its prefix is a key in the map, the AlbumNode gets
                    // the mapped string and goes straight into results. If the folder exists but
                    // is absent from the map, or the map is null, it is counted and added to
                    // items. If the folder is missing, its id is collected.
                    if (file.exists() && value != null && value.containsKey(FileUtils.toDirectoryPrefix(bucket.parentPath))) {
                        AlbumNode albumNode = new AlbumNode(
                                file,
                                bucket.count,
                                bucket.path,
                                type,
                                bucket.bucketId,
                                value.get(FileUtils.toDirectoryPrefix(bucket.parentPath)));
                        results.add(albumNode);
                    } else if (!file.exists()) {
                        notExistBucketIds.add(bucket.bucketId);
                    } else if (file.exists()) {
                        childCount++;
                        AlbumNode albumNode = new AlbumNode(
                                file,
                                bucket.count,
                                bucket.path,
                                type,
                                bucket.bucketId);
                        items.add(albumNode);
                        if (previewNames.size() < 4) {
                            previewNames.add(bucket.path);
                        }
                    }
                    // This check sits inside the bucket loop. Once one missing bucket has been
                    // seen, each later bucket repeats the delete with every id collected so far.
                    if (notExistBucketIds.size() > 0) {
                        RequestHandler.deleteImagesByBucketId(
                                notExistBucketIds.toArray(new String[notExistBucketIds.size()]));
                    }
                }
                if (childCount > 0) {
                    // The summary item is added only when at least one bucket was grouped. It
                    // comes after the albums that were added directly during this pass.
                    results.add(new CategoryIndexItem(1, childCount, true, items, previewNames));
                }
            } else {
                // For types other than 1, a non-null map value adds nothing to the results.
                if (value == null) {
                    int count = RequestHandler.countByType(type, showHidden);
                    // Types with no matching files are left out of the list entirely.
                    if (count == 0) {
                        continue;
                    }
                    results.add(new CategoryIndexItem(type, count));
                }
            }
        }

        return results;
    }

    public static class ProxyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.home_category_icon)
        public ImageView mHomeCategoryIcon;
        @BindView(R.id.home_category_label)
        public TextView mHomeCategoryLabel;
        @BindView(R.id.home_category_number)
        public TextView mHomeCategoryNumber;

        public ProxyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
