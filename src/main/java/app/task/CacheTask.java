/*
 * Copies files into a cache target in the background through a CopyTask worker, and tracks which
 * source is being cached so that visible DonutProgress views can show its percentage. The static
 * cachePaths map links the first source file's key to the target's key from onPreExecute until
 * onPostExecute or onCancelled removes it, and updateCacheProgress acts only while that entry
 * exists. Progress and errors go to the TaskListener; on success, completion receives the target's
 * URI.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.melsavio.filemanager.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

import app.ui.callbacks.PathListener;
import app.ui.callbacks.TaskHandle;
import app.desktop2.FileNode;
import app.error.ErrorInfo;
import registry.TaskRegistry;
import tasks.CopyTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheTask extends AsyncTask<Object, Object, Throwable> implements TaskHandle {

	public static Map<String, String> cachePaths = new HashMap<>();//cache file
	/**
	 * Static and overwritten by each constructor, so updateCacheProgress posts UI updates through
	 * the activity of the task created most recently.
	 */
	public static Context context;
	public static ArrayList<DonutProgress> cachingLists = new ArrayList<>();//caching file list
	public TaskListener listener;
	public List<FileNode> files;
	public FileNode target;
	public String cacheKey;
	public PathListener completion;
	public BaseTask.Worker worker;

	public CacheTask(Activity context, TaskListener manager, List<FileNode> files, FileNode target, PathListener
			completion) {
		CacheTask.context = context;
		listener = manager;
		this.completion = completion;
		this.target = target;
		this.files = files;
		worker = new CopyTask(context, this,
				manager, files, target, R.string.in_caching);
		// Registers this task under the registry's current key at construction time, before it
		// runs.
		TaskRegistry.tasks.put(TaskRegistry.currentKey, this);
		// files must be non-empty; only the first file's key identifies the cache entry.
		cacheKey = this.files.get(0).getKey();
	}

	/**
	 * The percent is the cached file's current length over totalSize: 512 bytes of 2048 give 25.
	 * Only visible views whose tag equals cacheKey are updated, on the activity's UI thread.
	 */
	public static void updateCacheProgress(String cacheKey, final long totalSize) {
		if(TextUtils.isEmpty(cacheKey) || totalSize <= 0 || !cachePaths.containsKey(cacheKey)) {
			return;
		}
		for (DonutProgress donutProgress : cachingLists) {
			if (donutProgress != null && donutProgress.getVisibility() == View.VISIBLE && donutProgress.getTag().equals
					(cacheKey)) {
				final DonutProgress view = donutProgress;
				String cachePath = cachePaths.get(cacheKey);
				if(!TextUtils.isEmpty(cachePath)) {
					final int percent = (int) (new File(cachePath).length() / (double) (totalSize) * 100);
					if (context != null && context instanceof Activity) {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								view.setProgress(percent);
							}
						});
					}
				}
			}
		}
	}

	public void clearCacheKey(){
		if (!TextUtils.isEmpty(cacheKey) && cachePaths.containsKey(cacheKey)) {
			cachePaths.remove(cacheKey);
		}
	}

	@Override
	public Throwable doInBackground(Object... params) {
		try {
			if (listener != null) {
				listener.onStart();
				// The listener stays silent while the worker runs. If execute throws,
				// setSilent(false) is called before the error is returned.
				listener.setSilent(true);
			}
			if (worker != null) {
				worker.onStart();
				worker.execute();
			}
			if (listener != null) {
				listener.setSilent(false);
			}
		} catch (Throwable e) {
			if (listener != null) {
				listener.setSilent(false);
			}
			return e;
		}
		return null;
	}

	@Override
	public void onPostExecute(Throwable e) {
		clearCacheKey();
		if (e != null) {
			if (listener != null) {
				if(context != null) {
					listener.onError2(ErrorInfo.create(e, context.getString(R.string.error_cache_fail), 3));
				}
			}
		} else {
			if (listener != null) {
				listener.onFinished();
			}
			if (worker != null) {
				worker.onEnd();
			}
			if (completion != null) {
				// Completion receives the target URI only after the listener has finished and the
				// worker has ended.
				completion.onPath(target.getUri());
			}
		}
	}

	@Override
	public void onCancelled() {
		if (worker != null) {
			worker.cancel();
			worker.onEnd();
		}
		if (listener != null) {
			listener.onFinished();
		}
		clearCacheKey();
	}

	@Override
	public void onPreExecute() {
		// A key that is already present stays mapped to its earlier target.
		if (!TextUtils.isEmpty(cacheKey) && !cachePaths.containsKey(cacheKey)) {
			cachePaths.put(cacheKey, target.getKey());
		}
	}

	@Override
	public int getProgress() {
		return 0;
	}

	public List<FileNode> getFiles(){
		return files;
	}
}
