/*
 * Represents one category, chosen by the inherited depth value, as a virtual, read-only folder
 * node on the home screen. The constructors set the node's flags, key and icon. The showCount flag
 * decides whether views show the count or a loading text. The view methods build a RecyclerView
 * row, an inflated list item or one of two TV tiles, whose count is drawn from digit bitmaps.
 * listChildren either returns a cached list or queries RequestHandler and drops database entries
 * whose files are gone, while every content or write operation throws.
 */
package app.desktop2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.phone.core.ProxyCategoryFolder;

import app.storage.StorageConfig;
import app.ui.NumberBitmaps;
import app.ui.callbacks.TaskHandle;
import app.task.TaskListener;
import app.dialog.ConflictDialog;
import app.dialog.PasteErrorDialog;
import app.util.MediaScanner;
import app.util.RequestHandler;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import app.model.ImageBucket;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CategoryIndexItem extends FileNode {
    /**
     * Returned unchanged by listChildren when useCachedList is set; only the five-argument
     * constructor fills this field and cachedNames.
     */
    public List<FileNode> cachedItems;
    public List<String> cachedNames;

    /**
     * Number shown on the tile; the row and list views display it only when showCount is true, and
     * show a loading string otherwise.
     */
    public int count;
    public boolean useCachedList = false;
    public boolean showCount = false;

    /**
     * Category types listed as image albums from RequestHandler.getImageBuckets instead of as
     * individual files.
     */
    public static final List<Integer> DB_CATEGORY_TYPES = Arrays.asList(1);
    public static final List<Integer> MEDIA_CATEGORY_TYPES = Arrays.asList(1, 3);
    /**
     * Category types whose release starts a media scan in onRelease, provided
     * StorageConfig.mediaScanEnabled is set.
     */
    public static final List<Integer> REFRESH_CATEGORY_TYPES = Arrays.asList(6, 5);

    public CategoryIndexItem() {
    }

    @Override
    public int getItemCount() {
        // The item count comes from an integer resource, so it can vary with the resource
        // configuration and does not follow the category's contents.
        return ResourceUtils.getInteger2(R.integer.category_item_numbers);
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public int getChildCount() {
        return 1;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        // The holder must be a ProxyCategoryFolder.ProxyViewHolder; any other holder type fails
        // here with a ClassCastException.
        ProxyCategoryFolder.ProxyViewHolder holder = ((ProxyCategoryFolder.ProxyViewHolder) viewHolder);
        String numberStr = String.valueOf(count);
        int iconId;
        String title;
        // Only types 2, 5 and 6 have a row label and icon here; any other depth, including 1, 3
        // and 7, throws a RuntimeException.
        switch (depth) {
            case 2:
                iconId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_music"));
                title = ResourceUtils.getString3(R.string.phone_category_audio);
                break;
            case 5:
                iconId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_file"));
                title = ResourceUtils.getString3(R.string.category_document);
                break;
            case 6:
                iconId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_apk"));
                title = ResourceUtils.getString3(R.string.category_apk);
                break;
            default:
                throw new RuntimeException("CategoryIndexHolder case exception:" + depth);
        }
        holder.mHomeCategoryIcon.setImageResource(iconId);
        holder.mHomeCategoryLabel.setText(title);
        // Items built with showCount false show the loading text in place of the count field.
        if(showCount){
            holder.mHomeCategoryNumber.setText(numberStr);
        }else {
            holder.mHomeCategoryNumber.setText(R.string.category_loading);
        }
    }

    @Override
    public List<FileNode> listChildren(boolean forceReload) throws Exception {
        // The cached list is handed back as it is, without checking that its files still exist and
        // without touching the database.
        if (useCachedList) {
            return cachedItems;
        }

        List<FileNode> pathItems = new ArrayList<>();
        // 图片分类按相册列出
        if (DB_CATEGORY_TYPES.contains(depth)) {
            // Bucket ids whose folder has vanished are gathered here, so the stale database rows
            // can be removed in one call after the loop.
            HashSet<String> missings = new HashSet<>();
            List<ImageBucket> buckets = RequestHandler.getImageBuckets(forceReload);
            for (ImageBucket entry : buckets) {
                File dataFile = new File(entry.parentPath);
                // An album is listed only while its folder still exists on disk.
                if (dataFile.exists()) {
                    // Each album node carries the bucket's image count, its path, its id and this
                    // category type.
                    pathItems.add(new AlbumNode(dataFile, entry.count, entry.path, depth, entry.bucketId));
                } else {
                    missings.add(entry.bucketId);
                }
            }
            //数据库中的临时清理
            if (missings.size() > 0) {
                RequestHandler.deleteImagesByBucketId(missings.toArray(new String[missings.size()]));
            }

        } else {
            // Other types are listed file by file from the paths RequestHandler returns for this
            // type, and forceReload is passed through to that query.
            HashSet<String> pathSet = RequestHandler.getPathsByType(depth, forceReload);
            HashSet<String> missings = new HashSet<>();
            for (String path : pathSet) {
                File dataFile = new File(path);
                if (dataFile.exists()) {
                    FileNode fileNode = null;
                    // Paths covered by a persisted document-tree grant are wrapped as
                    // DocumentTreeFile so they are accessed through that grant; other paths use a
                    // plain ProxyLocalFile.
                    if (DocumentTreeFile.hasPersistedAccess(dataFile.getPath())) {
                        fileNode = new DocumentTreeFile(dataFile);
                    } else {
                        fileNode = new ProxyLocalFile(dataFile);
                    }
                    // Only items of type 6 are explicitly marked visible; other types keep the
                    // node's default visibility.
                    if (6 == depth) {
                        fileNode.setVisible(true);
                    }
                    pathItems.add(fileNode);
                } else {
                    missings.add(path);
                }
            }
            //触发垃圾数据清理
            if (missings.size() > 0) {
                // For example, if two of five stored paths no longer exist, three nodes are
                // returned and the two paths are deleted from the database in one batch.
                RequestHandler.deleteFilesByPath(missings.toArray(new String[missings.size()]));
            }
        }
        return pathItems;
    }

    @Override
    public void onRelease() {
        // When this node is released and its type is 5 or 6, a media scan is started, but only if
        // scanning is enabled in StorageConfig.
        if (REFRESH_CATEGORY_TYPES.contains(depth)
                && StorageConfig.mediaScanEnabled) {
            MediaScanner.getInstance().startScan();
        }
    }

    /**
     * Main constructor; the other constructors call it first and then adjust showCount, the icon
     * or the cache.
     */
    public CategoryIndexItem(int depth, int count) {
        this.depth = depth;
        this.count = count;
        // Name and icon come from MediaScanner for this type, while bindViewHolder and the TV
        // tiles set their own labels and icons.
        name = MediaScanner.getCategoryTitle(depth);
        // Key and uri share one string; for type 5 both are "#category:5", and the TV tiles store
        // this uri under their last-focus tag.
        key = uri = "#category:" + this.depth;
        iconResId = MediaScanner.getCategoryResId(depth);

        // The flags mark the node as an existing, readable, virtual directory that cannot be
        // written, mounted, edited or previewed, and dirty starts out true.
        directory = true;
        exists = true;
        readable = true;
        writable = false;
        trashable = true;
        hidden = false;
        virtual = true;
        enabled = false;
        taggable = true;
        mountable = false;
        dirty = true;
        editable = false;
        previewable = false;
        useCachedList = false;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        // Digit bitmaps are cut for each character in NumberBitmaps.categoryChars and passed to
        // either tile builder, which draws the count with them.
        Map<Character, Bitmap> digitsBitMap = NumberBitmaps.getInstance().splitBitmap(NumberBitmaps.categoryChars.length, "tv_home_category_");
        // Types 2 and 7 use the three-item tile; every other type goes to the category tile, which
        // accepts only 5 and 6 and throws for the rest.
        return (depth == 2 || depth == 7) ?
                createThreeItemTvView(context, parent, digitsBitMap) : createCategoryTvView(context, parent, digitsBitMap);
    }

    @Override
    public View createViewWithInflater(Context context, LayoutInflater inflater, ViewGroup parent) {
        View updateView = inflater.inflate(R.layout.category_index_item, parent, false);
        ((ImageView) updateView.findViewById(R.id.category_index_icon)).setImageResource(iconResId);
        ((TextView) updateView.findViewById(R.id.category_index_name)).setText(name);
        String numberStr = "" + count;
        if (showCount) {
            ((TextView) updateView.findViewById(R.id.category_index_num)).setText(numberStr);
        } else {
            ((TextView) updateView.findViewById(R.id.category_index_num)).setText(R.string.category_loading);
        }
        updateView.setTag("gategory");
        return updateView;
    }

    /**
     * After the view is created, the name and count text are recoloured with the white-background
     * colour resource.
     */
    @Override
    public void onViewCreated(View view, Context context) {
        ((TextView) view.findViewById(R.id.category_index_name))
                .setTextColor(context.getResources().getColor(R.color.color_white_bg));
        ((TextView) view.findViewById(R.id.category_index_num))
                .setTextColor(context.getResources().getColor(R.color.color_white_bg));
    }

    /**
     * Builds the tile for types 2 and 7: the count bitmap is rendered from the digit map and
     * shrunk by scaleBitmap, and this node becomes the layout's click listener.
     */
    public final View createThreeItemTvView(Context context, ViewGroup parent, Map<Character, Bitmap> digitsBitMap) {
        View updateView = LayoutInflater.from(context).inflate(R.layout.tv_home_three_item_layout, parent, false);
        RelativeLayout threeRelativeLayout = (RelativeLayout) updateView.findViewById(R.id.tv_three_item_layout);
        threeRelativeLayout.setOnClickListener(this);
        TextView labelTextView = (TextView) updateView.findViewById(R.id.tv_three_item_label);
        ImageView countImageView = (ImageView) updateView.findViewById(R.id.tv_three_item_number);
        String numberStr = String.valueOf(count);
        Bitmap bitmap = NumberBitmaps.renderText(numberStr, digitsBitMap);
        countImageView.setImageBitmap(scaleBitmap(bitmap));
        switch (depth) {
            case 2:
                threeRelativeLayout.setBackgroundResource(R.drawable.three_item_tv_music_bak);
                labelTextView.setText(ResourceUtils.getString3(R.string.phone_category_audio));
                updateView.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
                break;
            case 7:
                threeRelativeLayout.setBackgroundResource(R.drawable.three_item_tv_pic_bak);
                labelTextView.setText(R.string.phone_category_pic_vid);
                updateView.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
                break;
            default:
                throw new RuntimeException("CategoryIndexHolder case exception:" + depth);
        }
        return updateView;
    }

    /**
     * Builds the tile for types 5 and 6; unlike the three-item tile, it uses the count bitmap at
     * full size.
     */
    public final View createCategoryTvView(Context context, ViewGroup parent, Map<Character, Bitmap> digitsBitMap) {
        View updateView = LayoutInflater.from(context).inflate(R.layout.tv_home_category_layout, parent, false);
        RelativeLayout categoryRelativeLayout = (RelativeLayout) updateView.findViewById(R.id.tv_home_category_layout);
        categoryRelativeLayout.setOnClickListener(this);
        TextView labelTextView = (TextView) updateView.findViewById(R.id.tv_home_category_label);
        ImageView countImageView = (ImageView) updateView.findViewById(R.id.tv_home_category_number);
        String numberStr = String.valueOf(count);
        countImageView.setImageBitmap(NumberBitmaps.renderText(numberStr, digitsBitMap));
        switch (depth) {
            case 5:
                categoryRelativeLayout.setBackgroundResource(R.drawable.category_tv_doc_bak);
                labelTextView.setText(ResourceUtils.getString3(R.string.category_document));
                updateView.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
                break;
            case 6:
                categoryRelativeLayout.setBackgroundResource(R.drawable.category_tv_apk_bak);
                labelTextView.setText(ResourceUtils.getString3(R.string.category_apk));
                updateView.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
                break;
            default:
                throw new RuntimeException("CategoryIndexHolder case exception:" + depth);
        }
        return updateView;
    }

    /**
     * Shrinks a bitmap to 65 percent in both directions with filtering, so a 200 by 40 count image
     * becomes about 130 by 26. A new bitmap is returned and the source is not modified.
     */
    public final Bitmap scaleBitmap(Bitmap src) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(0.65f, 0.65f);
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
        return bitmap;
    }

    /**
     * HomeFolder uses this constructor twice: first with count 0 and showCount false so the
     * loading text shows, then from its background thread with the real count and showCount true.
     */
    public CategoryIndexItem(int depth, int count, boolean showCount) {
        this(depth, count);
        this.showCount = showCount;
    }

    public CategoryIndexItem(int depth, int count, boolean isNeedShowCount, boolean isNeedShowIcon) {
        this(depth, count);
        this.showCount = isNeedShowCount;
        // Only when requested, the normal icon replaces the MediaScanner icon for types 1, 2, 3, 5
        // and 6; other types keep the icon set by the main constructor.
        if (isNeedShowIcon) {
            switch (this.depth) {
                case 1:
                    iconResId = R.drawable.picture_icon_normal;
                    break;
                case 2:
                    iconResId = R.drawable.music_icon_normal;
                    break;

                case 3:
                    iconResId = R.drawable.video_icon_normal;
                    break;


                case 5:
                    iconResId = R.drawable.doc_icon_normal;
                    break;

                case 6:
                    iconResId = R.drawable.apk_icon_normal;
                    break;
            }
        }
    }

    /**
     * Setting isUserCache makes listChildren return the given cachedItems directly instead of
     * querying RequestHandler.
     */
    public CategoryIndexItem(int depth, int count, boolean isUserCache, List<FileNode> cachedItems, List<String> cachedNames) {
        this(depth, count);
        this.useCachedList = isUserCache;
        this.cachedItems = cachedItems;
        this.cachedNames = cachedNames;
    }

    @Override
    public int getSortMode() {
        return 1;
    }

    @Override
    public InputStream openInputStream() throws Exception {
        // Category nodes have no content of their own, so reading and every write-type operation
        // below throw an Exception with the same message.
        throw new Exception("Permission Deny");
    }

    @Override
    public OutputStream openOutputStream2() throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void copyInto(FileNode destFolder, ConflictDialog.ConflictListener conflictListener, TaskHandle taskHandle
            , TaskListener taskListener, boolean paused, PasteErrorDialog.PasteErrorCallback pasteErrorCallback) throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void refresh() throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void prepare() throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void unmount() throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void moveTo(FileNode destFolder, ConflictDialog.ConflictListener conflictListener, TaskHandle taskHandle
            , TaskListener taskListener, PasteErrorDialog.PasteErrorCallback pasteErrorCallback) throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void delete(TaskHandle taskHandle, TaskListener taskListener) throws Exception {
        throw new Exception("Permission Deny");
    }

    @Override
    public void rename(String newName) throws Exception {
        throw new Exception("Permission Deny");
    }
}
