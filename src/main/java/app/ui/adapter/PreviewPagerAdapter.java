/*
 * Pages file previews in a ViewPager. instantiateItem wraps each FileNode in a centred
 * LinearLayout, builds the preview through PreviewFactory and records the returned FilePreviewPage
 * in viewCache under the file URI. Archive files marked as search results are first cached through
 * CachedFileOpener, and a caching layout is shown until a path arrives. The page's URI tag lets
 * destroyItem, setPrimaryItem and playPreviewAt find the cached page to remove, hide or show.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.NormalPreview;

import app.desktop2.FileNode;
import app.task.TaskListener;
import app.tasks.CachedFileOpener;
import app.ui.callbacks.PathListener;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.PreviewFactory;
import preview.FilePreviewPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreviewPagerAdapter extends PagerAdapter {

    /**
     * Keyed by the item's original URI, even when the preview was built from a cached path, so
     * lookups by an item's URI find it.
     */
    public Map<String, FilePreviewPage> viewCache = new HashMap<>();
    public List<FileNode> items;
    public Activity activity;
    /**
     * Only the height is used for previews, because the width always comes from the screen.
     * setPreviewSize changes this Point in place.
     */
    public Point previewSize;
    public View currentView;
    public TaskListener listener;

    public PreviewPagerAdapter(Activity activity, List<FileNode> items, Point previewSize, TaskListener listener) {
        this.items = items;
        this.previewSize = previewSize;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Finds the page by its URI tag, removes the view and its cache entry, then cancels any
        // NormalPreview inside the page.
        View parent = (View) object;
        String path = (String) parent.getTag();
        container.removeView(container.findViewWithTag(path));
        viewCache.remove(path);

        View preview = parent.findViewById(R.id.normal_preview);
        if (preview != null && preview instanceof NormalPreview) {
            ((NormalPreview) preview).cancel();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (items == null && items.size() == 0) {
            return null;
        }
        final FileNode file = items.get(position);
        final LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setGravity(Gravity.CENTER);
        // The extracted path is parsed into a new FileNode, but the preview is still stored under
        // the original URI.
        if (file.searching && FileUtils.isArchiveFile(file)) {
            View caching = LayoutInflater.from(activity).inflate(R.layout.preview_caching, null);
            layout.addView(caching, layoutParams);
            CachedFileOpener.cacheAndOpen(activity, file, new PathListener() {
                @Override
                public void onPath(String path) {
                    FileNode parsedFile = FileNode.fromPath(path);
                    loadPreview(layout, parsedFile, file.getUri());
                }
            }, listener);
        } else {
            loadPreview(layout, file, file.getUri());
        }
        // The URI tag links this page view to its viewCache entry.
        layout.setTag(file.getUri());
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Records the primary page for getPrimaryView and calls onHide on its cached preview. onShow
     * is reached only through playPreviewAt.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (items.size() == 0) {
            return;
        }
        currentView = (View) object;
        Object key = currentView.getTag();
        FilePreviewPage filePreviewPage = viewCache.get(key);
        if (filePreviewPage != null) {
            filePreviewPage.onHide();
        }
    }

    public View getPrimaryView() {
        return currentView;
    }

    /**
     * Positions out of range are ignored. Nothing happens if the page's preview has not been built
     * yet.
     */
    public void playPreviewAt(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        FileNode file = items.get(position);
        FilePreviewPage filePreviewPage = viewCache.get(file.getUri());
        if (filePreviewPage != null) {
            filePreviewPage.onShow();
        }
    }

    public void setItems(List<FileNode> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * Copying into the existing Point means the object passed to the constructor also sees the new
     * size.
     */
    public void setPreviewSize(Point size) {
        previewSize.x = size.x;
        previewSize.y = size.y;
    }

    public final void loadPreview(ViewGroup parent, FileNode file, String key) {
        // For example, a 1080-pixel-wide screen with previewSize.y of 600 requests a 1080 by 600
        // preview.
        int w1 = DeviceUtils.getScreenWidth(activity);
        int h1 = previewSize.y;
        Point size = new Point(w1, h1);
        try {
            PreviewFactory.PreviewResult previewResult = PreviewFactory.createPreview(activity, file, size, null);
            parent.removeAllViews();
            // A positive width from the factory is used as an explicit size. Otherwise -1, -1
            // (MATCH_PARENT) fills the page.
            if (previewResult.size.x > 0) {
                parent.addView(previewResult.view, previewResult.size.x, previewResult.size.y);
            } else {
                parent.addView(previewResult.view, -1, -1);
            }
            viewCache.put(key, previewResult.provider);
        } catch (Exception e) {
        }
    }

    /**
     * Marking every page as changed makes notifyDataSetChanged, as called from setItems, recreate
     * all pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
