/*
 * Shows a GIF in a preview page by decoding it once into a cache folder and handing that folder to
 * a GifDisplayView. On attach, a complete cached folder is reserved and reused; otherwise the
 * source is decoded on a worker thread. After a successful decode the worker sets the view's
 * source. In every case it then posts to the main looper to hide the progress indicator. onShow
 * and onHide either change the view's auto-start flag while it is idle or stop and start it
 * directly.
 */
package app.gif;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import preview.FilePreviewPage;
import preview.Playable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GifPreviewController extends FilePreviewPage {
	
	/**
	 * Bound to the main looper, so the posted refresh runs on the UI thread.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	
	public GifPreviewController(Context context, String filePath) {
		super(context, filePath);
	}
	
	@Override
	public Playable createContentView(Context context) {
		return new GifDisplayView(context);
	}
	
	@Override
	public void onViewAttached(Context context) {
		super.onViewAttached(context);
		String folderPath = GifDecoder.getFolderPath(context, filePath);
		if (GifDecoder.isCached(folderPath, true)) {
			((GifDisplayView) contentView).setSrc(folderPath);
		} else {
			// If the source file is missing, no decoding starts and no progress is shown.
			if (new File(filePath).exists()) {
				startDecoding(folderPath);
			}
		}
	}
	
	@Override
	public void onShow() {
		if (contentView != null) {
			GifDisplayView gifview = (GifDisplayView)contentView;
			if (gifview.isIdle()) {
				gifview.setAutoStart(false);
			} else {
				gifview.stop();
			}
		}
	}
	
	@Override
	public void onHide() {
		if (contentView != null) {
			GifDisplayView gifview = (GifDisplayView)contentView;
			if (gifview.isIdle()) {
				gifview.setAutoStart(true);
			} else {
				gifview.start();
			}
		}
	}
	
	public final void startDecoding(final String path) {
		showProgress();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				GifDecoder decoder = new GifDecoder();
				try {
					InputStream stream = new FileInputStream(getSourcePath(GifPreviewController.this));
					// Passes no frame listener. The folder is complete once decode returns
					// STATUS_OK, and decode deletes it otherwise.
					int status = decoder.decode(stream, path, null);
					if (status == GifDecoder.STATUS_OK) {
						decoder.release();
						((GifDisplayView) getView(GifPreviewController.this)).setSrc(path);
					}
				} catch (FileNotFoundException e) {
					Log.e("GifPreviewController", "Error decoding gif: ", e);
				}

				// Posted after success, failure or a missing file alike, so the progress shown at
				// the start is always hidden.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						refresh(GifPreviewController.this);
					}
				});
				
			}
		}).start();
	}
	
	/**
	 * Static accessors that the anonymous runnables use to reach this page's fields.
	 */
	public static Playable getView(GifPreviewController gifPreviewController) {
		return gifPreviewController.contentView;
	}

	public static String getSourcePath(
			GifPreviewController gifPreviewController) {
		return gifPreviewController.filePath;
	}
	
	public static void refresh(GifPreviewController gifPreviewController) {
		gifPreviewController.hideProgress();
	}

}
