/*
 * Supplies file and album thumbnails from three sources in turn: a memory LruCache keyed by path,
 * a DiskLruCache keyed by the MD5 hex of the path, and finally decoding the file itself. The disk
 * cache opens on a background thread in the constructor, and disk reads wait on diskCacheLock
 * until diskCacheStarting turns false. displayThumbnail binds an AsyncDrawable carrying a
 * ThumbnailTask to the view. The task reads or decodes in the background, writes to disk, then
 * caches in memory and sets the image only if the view's tag still equals its path. loadAlbumIcon
 * uses RxJava to tile scaled thumbnails into one square bitmap.
 */
package app.thumb;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.media.HashUtils;
import com.jakewharton.disklrucache.DiskLruCache;
import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * To make this usable, it needs to
 * 1. Asynchronously  load in background thread on Android
 * 3 have a memory and disk cache
 */
public class ThumbnailCache {
    /**
     * Guards only the lazy creation of sInstance in getInstance.
     */
    public static Object LOCK = new Object();
    /* Guards the disk cache and signals when it has been opened */
    public final Object diskCacheLock = new Object();
    /**
     * Set lazily by getInstance and reset to null by close, so the next getInstance builds a fresh
     * cache.
     */
    public static ThumbnailCache sInstance;
    public Context context;

    public LruCache<String, Bitmap> memoryCache = null;

    public DiskLruCache diskCache = null;

    /**
     * Stays true until the background open ends, whether it succeeded or not. writeBitmapToDisk
     * does not wait on it, so a write that takes the lock before the open task does finds
     * diskCache null and is dropped.
     */
    public boolean diskCacheStarting = true;

    public ThumbnailCache(Context context) {
        this.context = context;

        // Heap limit in kilobytes, with one eighth given to the memory cache; a 256 MB heap gives
        // 262144 KB and a 32768 KB budget.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            public int sizeOf(String key, Bitmap bitmap) {
                // Sizes in kilobytes to match the budget's unit; a 100x100 ARGB_8888 bitmap is
                // 40000 bytes, counted as 39 by integer division.
                return bitmap.getByteCount() / 1024;
            }

        };

        File cacheDir = getDiskCacheDir(context, "thumbnails");
        if (cacheDir != null) {
            // The open holds diskCacheLock throughout, so readers and writers block until it
            // finishes.
            new AsyncTask<File, Void, Void>() {
                @Override
                public Void doInBackground(File... params) {
                    synchronized (diskCacheLock) {
                        File cacheDir = params[0];
                        try {
                            // Passing the app version makes DiskLruCache drop old entries after an
                            // upgrade; each entry has one value (index 0) and the total is capped
                            // at 10 MiB.
                            diskCache = DiskLruCache.open(cacheDir, getAppVersion(context), 1,
                                    10 * 1024 * 1024);
                        } catch (IOException e) {
                            // nothing to do
                        } finally {
                            // Runs even when open throws, so waiting readers always wake; in that
                            // case diskCache stays null and every disk step is skipped.
                            diskCacheStarting = false;
                            diskCacheLock.notifyAll();
                        }
                        return null;
                    }
                }
            }.execute(cacheDir);
        }
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath = FileUtils
                .getCacheDirectory(context);
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Returns the text from the last dot, dot included, so "a/b.JPG" gives ".JPG"; it returns null
     * for empty or null input or when no dot exists.
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            int index = path.lastIndexOf(".");
            if (index >= 0) {
                return path.substring(index);
            } else {
                return null;
            }
        }
    }

    /**
     * Builds the single instance from the application context, so it does not hold an Activity.
     */
    public static ThumbnailCache getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new ThumbnailCache(
                            FileManagerApplication.getInstance()
                                    .getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores under the MD5 hex of the path and only when no entry exists yet, so an existing
     * thumbnail is never replaced.
     */
    public void writeBitmapToDisk(String path, Bitmap bitmap) {
        synchronized (diskCacheLock) {
            String key = HashUtils.md5HexOfString(path);
            OutputStream out = null;
            DiskLruCache.Editor editor = null;
            try {
                if (diskCache != null && !diskCache.isClosed() && diskCache.get(key) == null) {
                    editor = diskCache.edit(key);
                    out = editor.newOutputStream(0);
                    String ext = getFileExtension(path);
                    // PNG is the default; only .jpg and .jpeg, in any case, use JPEG, and the
                    // quality of 80 matters only for JPEG since PNG is lossless.
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                    if (".jpg".equalsIgnoreCase(ext) || ".jpeg".equalsIgnoreCase(ext)) {
                        compressFormat = Bitmap.CompressFormat.JPEG;
                    }
                    bitmap.compress(compressFormat, 80, out);
                    editor.commit();
                    // Clearing editor after commit keeps the catch block from aborting an edit
                    // that was already committed.
                    editor = null;
                    // Writes the journal so the new entry is recorded on disk.
                    diskCache.flush();
                }
            } catch (IOException e) {
                // Aborting releases the in-progress edit on this key so a later write can try
                // again.
                if (editor != null) {
                    try {
                        editor.abort();
                    } catch (Exception ignored) {
                        // nothing to do
                    }
                }
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
            }
        }
    }

    public final void putMemoryCache(String key, Bitmap bitmap) {
        if (memoryCache != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public void close() {
        clearMemoryCache();
        if (diskCache != null && !diskCache.isClosed()) {
            try {
                diskCache.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        ThumbnailCache.sInstance = null;
    }

    /**
     * @param path The path of the image
     * @param para The image view
     */
    public final boolean cancelPotentialWork(String path, ImageView para) {
        // Returns false when the view already has a task for the same path, so no duplicate work
        // starts; a task for another path is cancelled. It returns true when no task is bound.
        final ThumbnailTask bitmapWorkerTask = getBitmapWorkerTask(para);

        if (bitmapWorkerTask != null) {
            if (TextUtils.equals(bitmapWorkerTask.path, path)) {
                return false;
            } else {
                bitmapWorkerTask.cancel(true);
            }
        }
        return true;
    }

    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }
    }

    /**
     * Falls back to version 1 if the package lookup fails for any reason.
     */
    public final int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Synchronous version of the lookup: memory, then disk, then decode. A result is written to
     * disk but not put in memory. It can block while the disk cache opens, and the code shown
     * calls it on the io scheduler.
     */
    public Bitmap getThumbnail(final String path) {
        Bitmap bitmap = getFromMemoryCache(path);
        if (bitmap != null) {
            return bitmap;
        }
        bitmap = readFromDiskCache(path);
        if (bitmap != null) {
            return bitmap;
        }
        // Uses a 100 px square when there is no context; otherwise it uses the grid_thumb_size
        // dimension.
        int thumbSize = 100;
        if (context != null) {
            thumbSize = context.getResources()
                    .getDimensionPixelSize(R.dimen.grid_thumb_size);
        }
        bitmap = ImageSizeReader.decodeSampled(new FileImageSource(
                path), thumbSize, thumbSize);
        if (bitmap != null) {
            try {
                // Write failures are swallowed, so the decoded bitmap is still returned.
                writeBitmapToDisk(path, bitmap);
            } catch (Exception e) {
                // nothing to do
            }
        }
        return bitmap;
    }

    /**
     * Reads an image from the disk cache.
     *
     * @return The bitmap found in cache or null if nothing available or in case of
     * an error.
     */
    public Bitmap readFromDiskCache(String path) {
        Bitmap bitmap = null;

        // Check in the disk cache
        synchronized (diskCacheLock) {
            // Wait until disk cache is initialized
            while (diskCacheStarting) {
                try {
                    diskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (diskCache != null && !diskCache.isClosed()) {
                InputStream is = null;
                try {
                    String key = HashUtils.md5HexOfString(path);
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot == null) {
                        // Returning here still runs finally with is null and releases the lock.
                        return null;
                    }
                    is = snapshot.getInputStream(0);
                    // A decode failure or stream error is caught and leaves bitmap null.
                    bitmap = ImageSizeReader.decodeStream(is, null);
                } catch (Exception e) {
                    // nothing to do
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // nothing to do
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Recovers the task through the view's current drawable; this gives null if the view shows
     * another drawable or the task was collected.
     */
    public final ThumbnailTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    public int albumIndex = 0;

    public void loadAlbumIcon(final Context context, final ImageView view, List<String> paths, final String path) {
        albumIndex = 0;
        // Held in an array so the anonymous Func1 can increment it.
        final int[] tileIndex = {0};
        Bitmap cachedBitmap = getFromMemoryCache(path);
        // A memory hit is used only when the view's tag already matches; otherwise the composite
        // is rebuilt.
        if (cachedBitmap != null && view.getTag() != null && view.getTag().equals(path)) {
            view.setImageBitmap(cachedBitmap);
            return;
        }
        // The composite is a square of album_icon_size pixels on each side.
        final Bitmap albumBitmap = Bitmap.createBitmap((int) this.context.getResources().getDimension(R.dimen.album_icon_size), (int) this.context.getResources().getDimension(R.dimen.album_icon_size), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(albumBitmap);
        // Each path's thumbnail is loaded and scaled on the io scheduler; null thumbnails are
        // skipped without using a tile slot.
        Observable.from(paths).subscribeOn(Schedulers.io()).map(new Func1<String, Bitmap>() {
            @Override
            public Bitmap call(String s) {
                Bitmap albumIconBitmap = ThumbnailCache.getInstance().getThumbnail(s);
                if (albumIconBitmap == null) {
                    return null;
                }

                return scaleToIcon(context, albumIconBitmap);
            }
        }).map(new Func1<Bitmap, Void>() {
            @Override
            public Void call(Bitmap bitmap) {
                if (bitmap != null) {
                    int w = bitmap.getWidth();
                    // Lay the icons out in a grid two columns wide
                    canvas.drawBitmap(bitmap, (tileIndex[0] % 2) * w, (tileIndex[0] / 2) * w, null);
                    tileIndex[0]++;
                }

                return null;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {

                    @Override
                    public void onCompleted() {
                        // Runs on the main thread. The composite is cached under the album path in
                        // memory and on disk, then shown only if the view was not rebound to
                        // another path.
                        putMemoryCache(path, albumBitmap);
                        writeBitmapToDisk(path, albumBitmap);
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(albumBitmap);
                        }
                    }

                    @Override
                    public void onNext(Void value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void loadResourceThumbnail(Context context, String path, ImageView view, int resId) {
        // Resource bitmaps share the memory cache under the resource id as a string key.
        Bitmap bitmap = getFromMemoryCache(String.valueOf(resId));
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            putMemoryCache(String.valueOf(resId), bitmap);
        }

        // The resource bitmap serves as the placeholder while the real thumbnail loads.
        displayThumbnail(context, path, view, bitmap);
    }

    public void displayThumbnail(Context context, String path, ImageView view, Bitmap defBitmap) {
        Bitmap memCacheBitmap = getFromMemoryCache(path);
        if (memCacheBitmap != null) {
            view.setImageBitmap(memCacheBitmap);
        } else {
            // Starts a task only when no task for this same path is already bound to the view.
            if (cancelPotentialWork(path, view)) {
                ThumbnailTask task = new ThumbnailTask(path, view);
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(context.getResources(), defBitmap,
                                task);
                // Binding the drawable before starting lets cancelPotentialWork find this task on
                // the next call for this view.
                view.setImageDrawable(asyncDrawable);
                // Runs on the application's cpuExecutor rather than the default executor used by
                // execute().
                task.executeOnExecutor(FileManagerApplication.cpuExecutor);
            }
        }
    }

    public Bitmap scaleToIcon(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        int newWidth = (int) context.getResources().getDimension(R.dimen.album_icon_size) / 2;
        int newHeight = (int) context.getResources().getDimension(R.dimen.album_icon_size) / 2;

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * @return The bitmap (if found in cache), Null otherwise
     */
    public final Bitmap getFromMemoryCache(String key) {
        try {
            // LruCache.get throws on a null key; the catch turns that into a miss.
            return memoryCache.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Background loader bound to one view and one path; it holds the view weakly so a discarded
     * view can be collected.
     */
    public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        public final String path;
        public final WeakReference<ImageView> imageViewRef;
        public final boolean isVideo;

        public ThumbnailTask(String path, ImageView imageView) {

            imageViewRef = new WeakReference<>(imageView);
            this.path = path;
            String tag = (String) imageView.getTag(R.id.view_tag_key);
            // The view's view_tag_key tag picks video frame extraction when it is "VIDEO" or
            // "EXTRAVIDEO".
            isVideo = tag != null && (tag.equals("VIDEO") || tag.equals("EXTRAVIDEO"));
        }

        @Override
        public Bitmap doInBackground(Void... voids) {
            final String path = this.path;
            // No memory check here, because displayThumbnail has already missed in memory before
            // starting the task.
            Bitmap bitmap = readFromDiskCache(path);
            if (bitmap != null) {
                return bitmap;
            }
            int thumbSize = 100;
            if (context != null) {
                thumbSize = context.getResources()
                        .getDimensionPixelSize(R.dimen.grid_thumb_size);
            }
            if (isVideo) {
                bitmap = ImageSizeReader.decodeVideoThumbnail(path, thumbSize);
            } else {
                bitmap = ImageSizeReader.decodeSampled(new FileImageSource(
                        path), thumbSize, thumbSize);
            }
            if (bitmap != null) {
                try {
                    writeBitmapToDisk(path, bitmap);
                } catch (Exception e) {
                    // nothing to do.
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The bitmap is cached before the view checks, so the decode still benefits later
                // requests if the view is gone.
                putMemoryCache(path, bitmap);
                if (!isCancelled()
                        && imageViewRef != null) {
                    ImageView imageView = imageViewRef.get();
                    // The tag check skips views that were recycled for a different path while the
                    // task ran.
                    if (imageView != null && path.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * A placeholder bitmap that also carries its task weakly, so getBitmapWorkerTask can find the
     * work bound to a view without keeping the task alive.
     */
    public class AsyncDrawable extends BitmapDrawable {
        public final WeakReference<ThumbnailTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailTask task) {
            super(res, bitmap);
            taskRef = new WeakReference<>(task);
        }

        public ThumbnailTask getTask() {
            return taskRef.get();
        }
    }



}
