/*
 * Shows a single image file in a ZoomImageView as a preview page, backed by one static Picasso
 * LruCache shared by all instances and sized on first construction. createContentView shows a
 * cached bitmap at once; otherwise it shows progress, decodes the file on a new thread, caches the
 * result and hands it back to the UI thread.
 */
package app.thumb2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import app.media.ImageUtils;

import com.squareup.picasso.LruCache;

import preview.FilePreviewPage;
import preview.Playable;

public class ThumbnailImageLoader extends FilePreviewPage {
	
    public static LruCache memoryCache;
	public ZoomImageView imageView;

	public ThumbnailImageLoader(Context cxt, String filePath) {
		super(cxt, filePath);
		if (memoryCache == null) {
			int cacheSize = calculateCacheSize(cxt);
			memoryCache = new LruCache(cacheSize);
		}
	}

	/**
	 * getMemoryClass is in megabytes, so 1048576 converts it to bytes; e.g. a 256 MB class gives
	 * 268435456 / 7 = 38347922 bytes.
	 */
	public static int calculateCacheSize(Context cxt) {
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isLargeHeap = (cxt.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
		int memoryClass = am.getMemoryClass();
		if (isLargeHeap) {
			memoryClass = am.getLargeMemoryClass();
		}
		int CACHE_MEMORY_SIZE = 1048576 * memoryClass / 7;
		return CACHE_MEMORY_SIZE;
	}

	@Override
	public Playable createContentView(final Context cxt) {
		imageView = new ZoomImageView(cxt);
		if (memoryCache.get(filePath) != null) {
			imageView.setImageBitmap(memoryCache.get(filePath));
		} else {
			showProgress();

			// Decoding runs off the UI thread; the context must be an Activity because the cast
			// below posts the result with runOnUiThread.
			new Thread() {
				@Override
				public void run() {
					final Bitmap bitmap = ImageUtils.decodeSampled(filePath);
					// Only a non-null bitmap is cached, yet the UI step still runs so the progress
					// indicator is always hidden.
					if (filePath != null && bitmap != null) {
						memoryCache.set(filePath, bitmap);
					}
					((Activity) cxt).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
							hideProgress();
						}
					});
				}

			}.start();
		}
		return imageView;
	}

	
}
