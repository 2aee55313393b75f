package com.calteto.pro.utils.caching;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import jp.itune.radio.R;

import org.apache.http.util.ByteArrayBuffer;

/**
 * A helper that loads images into image views from resources, the local file system or the web,
 * keeping decoded images in a memory cache.
 * Images downloaded from the web are saved to a cache folder.
 * Downloading is performed only when allowed.
 */
public class ImageLoadingHelper implements ComponentCallbacks{
	private static final String TAG = "ImageLoadingHelper";

	private Context context;
	private Resources resources;

	private LruCache<Integer, CountedDrawable> memoryCache;

	private File cacheDir;
		
	private int maxWidth = 100, maxHeight = 100;
	private boolean allowDownload = false;
	private boolean applyTransform = true;
	
	private int placeholderResId = R.drawable.ic_launcher;
	private SparseIntArray missingCounts = new SparseIntArray();
	
	private int runningCount = 0;
	private List<ViewTag> pendingTasks = new ArrayList<ViewTag>();

	/**
	 * 
	 * @param context
	 * @param cacheSizeDivisor the divisor of application available memory to determine memory cache size
	 * @param maxWidth Max image size
	 * @param maxHeight Max image size
	 */
	public ImageLoadingHelper(Context context, int cacheSizeDivisor, int maxWidth, int maxHeight){
		this.context = context;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.resources = context.getResources();
		
		initCache(cacheSizeDivisor);
	}
	
	private static File getCacheFolder(Context context){
		File imageCacheDir = new File(CacheConfig.getRootPath(context) + File.separator + "Caching");
		if(!imageCacheDir.exists() || !imageCacheDir.isDirectory()){
			imageCacheDir.mkdir();
		}
		return imageCacheDir;
	}
	
	private String cachePathFor(String url){
		// The file name is the url's String hash, so two urls with the same hash share one cache
		// file.
		return cacheDir.getPath() + File.separator + hashOf(url);
	}
	
	private int hashOf(String url){
		return url.hashCode();
	}
	
	private void hideProgress(ImageView view){
		// Hide progress
        Object tag = view.getTag();
        if(tag != null && tag instanceof ProgressBar){
        	((ProgressBar) tag).setVisibility(View.INVISIBLE);
        }else if(tag != null && tag instanceof ViewTag 
        		&& ((ViewTag)tag).getProgressBar() != null){
        	((ViewTag) tag).getProgressBar().setVisibility(View.INVISIBLE);
        }
	}
	
	private void showProgress(ImageView view){
		// Show progress
        Object tag = view.getTag();
        if(tag != null && tag instanceof ProgressBar){
        	((ProgressBar) tag).setVisibility(View.VISIBLE);
        }else if(tag != null && tag instanceof ViewTag 
        		&& ((ViewTag)tag).getProgressBar() != null){
        	((ViewTag) tag).getProgressBar().setVisibility(View.VISIBLE);        	
        }
	}
	
	private synchronized void startNextTask(){
		int count = this.pendingTasks.size();
		if(this.runningCount < 2 && count > 0){
			// Takes the most recently queued task first, so the latest request (usually the view
			// on screen now) runs before older ones; at most two tasks run at once. The count is
			// raised here and lowered in onCancelled or onPostExecute, all on the main thread.
			runningCount ++;
			this.pendingTasks.remove(count-1).task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/*
	 * Cache operations
	 */
	private BitmapDrawable getCachedDrawable(String url){
		// The memory key for a url is the hash of its cache file path, the same key loadFile uses
		// for that file, so a downloaded file and its url share one entry.
		return getMemoryCachedDrawable(hashOf(cachePathFor(url)));
	}

	private BitmapDrawable getMemoryCachedDrawable(int key){
		BitmapDrawable drawable = memoryCache.get(key);
		if(drawable != null && drawable.getBitmap().isRecycled()){
			// Remove invalid object 
			memoryCache.remove(key);
			drawable = null;
		}
		return drawable;
	}
	
	private boolean tryShowCached(ImageView view, int cacheKey){
		BitmapDrawable drawable = getMemoryCachedDrawable(cacheKey);
		if(drawable == null){
			// Records a miss for this key and clears the view so a stale image from a recycled
			// view is not shown while the task runs.
			missingCounts.put(cacheKey, 0);
			view.setImageBitmap(null);
		}else{
			view.setImageDrawable(drawable);
			hideProgress(view);
		}
		// tryShowCached always returns false, so every load call below enqueues a task even on a
		// memory hit; the task then finds the cached entry and finishes without decoding.
		return false;
	}
	
	/*
	 * Async Operations
	 */
	private void loadUrl(ImageView view, String url){
		boolean loaded = tryShowCached(view, hashOf(cachePathFor(url)));
		if(!loaded){
			enqueueTask(view, new UrlLoadTask(view, url), url);
		}
		startNextTask();
	}
	
	private void loadFile(ImageView view, String path){
		boolean loaded = tryShowCached(view, hashOf(path));
		if(!loaded){
			enqueueTask(view, new PathLoadTask(view, path), path);
		}
		startNextTask();
	}
	
	private void loadResource(ImageView view, int resId){
		boolean loaded = tryShowCached(view, resId);
		if(!loaded){
			enqueueTask(view, new ResourceLoadTask(view, resId), resId);
		}
		startNextTask();
	}
	
	private synchronized void enqueueTask(ImageView view, AsyncTask<Void, Void, Boolean> task, 
			Object tag){
		ProgressBar progressBar = null;
		Object t = view.getTag();
		if(t instanceof ProgressBar){
			progressBar = (ProgressBar) t;
		}else if(t instanceof ViewTag){
			ViewTag vt = (ViewTag) t;
			// A running task for the same source is kept as is; a running task for a different
			// source is cancelled so its result never lands on this view.
			if(vt.task.getStatus() == AsyncTask.Status.RUNNING){
				if((vt.tag instanceof Integer && tag instanceof Integer && vt.tag.equals(tag))
						|| (vt.tag instanceof String && tag instanceof String && vt.tag.equals(tag))){
					// The task is running for the same source. Ignore it.
					return;
				}
				
				// Another source was requested: cancel the running task
				vt.task.cancel(true);
			}
			progressBar = vt.getProgressBar();
			// Drops the view's previous task from the queue, so each view has at most one pending
			// task.
			pendingTasks.remove(vt);
		}
		
		ViewTag vt = new ViewTag();
		vt.setProgressBar(progressBar);
		vt.task = task;
		vt.tag = tag;
		view.setTag(vt);
		
		pendingTasks.add(vt);
	}
	
	/*
	 * Public APIs
	 */
	public void display(ImageView view, Object src){
		showProgress(view);
		if(src instanceof Integer){
			loadResource(view, (Integer)src);
		}else if(src instanceof String){
			// Any string starting with "http" is treated as a web address; every other string is a
			// local file path.
			if (((String) src).startsWith("http"))
				loadUrl(view, (String)src);
			else
				loadFile(view, (String)src);
		}else{
			this.showPlaceholder(view);
		}
	}
	
	public void showPlaceholder(ImageView view){
		// Only positive resource ids are shown, so setting the placeholder to 0 turns it off.
		if(this.placeholderResId > 0)
			this.display(view, this.placeholderResId);
	}
	
	public static String cacheFilePath(Context context, String url){
		// Must build the same path as cachePathFor, or callers would look for files the helper
		// never writes.
		return getCacheFolder(context) + File.separator + url.hashCode();
	}
	
	public void setPlaceholder(int resId){
		this.placeholderResId = resId;
	}
	
	/**
	 * Cancel pending tasks and clear memory cache; a task's worker thread may call it too.
	 */
	public synchronized void clear(){
		for(ViewTag vt : this.pendingTasks){
			vt.task.cancel(true);
		}
		this.pendingTasks.clear();
		
		this.memoryCache.evictAll();
	}
	
	private void initCache(final int ratio){
		// Cache limit is a fraction of the heap in KB; for example a 64 MB heap is 65536 KB, and a
		// divisor of 8 gives 8192 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// A divisor of zero throws here; the divisor must be at least 1.
		int cacheSize = maxMemory / ratio;
		Log.i(TAG, "Cach size: "+ cacheSize);
		
		memoryCache = new LruCache<Integer, CountedDrawable>(cacheSize){
			@Override
			protected int sizeOf(Integer key, CountedDrawable value) {
				// Sizes are in kilobytes to match the cache limit, which is also computed in
				// kilobytes.
				int size = ImageLoadingHelper.this.sizeOf(value.getBitmap()) / 1024;
				Log.d(TAG, "siez: " + size);
				return size;
			}
			
			@Override
			protected void entryRemoved(boolean evicted, final Integer key,
					final CountedDrawable oldValue, CountedDrawable newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				oldValue.setCached(false);
				// An evicted bitmap is recycled only when no holder has acquired it; otherwise the
				// last release() call recycles it, since cached is now false.
				if(oldValue.getRefCount() <= 0 && !CacheConfig.isRecycleDisabled()){
					oldValue.getBitmap().recycle();
				}
			}						
		};
		
		// Cache folder
		cacheDir = getCacheFolder(context);
	}
	
	private int sizeOf(Bitmap bitmap){
		if(CacheConfig.hasByteCount())
			return bitmap.getByteCount();
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	// Background Tasks
	private class ResourceLoadTask extends AsyncTask<Void, Void, Boolean>{
		private WeakReference<ImageView> viewRef;
		private int resId;
		
		public ResourceLoadTask(ImageView view, int resId){
			this.viewRef = new WeakReference<ImageView>(view);
			this.resId = resId;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if(viewRef.get() == null || this.isCancelled())
				return false;
			
			// done if an instance is already cached
			BitmapDrawable cachedDrawable = getMemoryCachedDrawable(resId);			
			if(cachedDrawable != null)
				return true;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), this.resId, options);
			// calculate aspect fit size
			int sampleSize = BitmapDecoder.calculateInSampleSize(options, maxWidth, maxHeight);
			
			// We have done long operation. Check for cancel and image requested again
			if(viewRef.get() == null || this.isCancelled())
				return false;
			
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = null;
			try{
				bitmap = BitmapFactory.decodeResource(context.getResources(), this.resId, options);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				// Out of memory: cancels pending work and empties the memory cache, then the
				// decode below is tried once more.
				ImageLoadingHelper.this.clear();
			}
			
			if(bitmap == null){
				try{
					bitmap = BitmapFactory.decodeResource(context.getResources(), this.resId, options);
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}
			}

			if(bitmap == null)
				return false;
			
			 // We have done long operation. Check for cancel and image requested again
			if(viewRef.get() == null || this.isCancelled())
				return false;
				
			// The transformed bitmap, not the decoded one, is what is cached and displayed.
			Bitmap tBitmap = applyTransform ? ImageTransformer.transform(bitmap) : bitmap; 
			CountedDrawable drawable = new CountedDrawable(resources, tBitmap);
			memoryCache.put(this.resId, drawable);

			return true;
		}
		
		@Override
		protected void onCancelled(Boolean result){
			super.onCancelled(result);
			runningCount --;
			startNextTask();
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			runningCount --;
			startNextTask();
			if(result && viewRef.get() != null){
				ImageLoadingHelper.this.tryShowCached(viewRef.get(), resId);
			}else if(viewRef.get() != null){
				showPlaceholder(viewRef.get());
			}
		}
	}

	private class UrlLoadTask extends AsyncTask<Void, Void, Boolean>{
		private WeakReference<ImageView> viewRef;
		private String url, filePath;
		private int cacheKey;
		private boolean fromDisk = false;
		
		public UrlLoadTask(ImageView view, String urlString){
			this.viewRef = new WeakReference<ImageView>(view);
			
			this.url = urlString;
			this.filePath = cachePathFor(this.url);
			this.cacheKey = hashOf(this.filePath);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			BitmapDrawable cachedDrawable = getCachedDrawable(this.url); 

			// A memory hit ends the task before the view or cancel check, so the image is still
			// shown in onPostExecute.
			if(cachedDrawable != null) return true;
			if(viewRef.get() == null || this.isCancelled())
				return false;
			
			File imageCacheFile = new File(this.filePath);
			// An existing cache file is decoded later by loadFile in onPostExecute, not here.
			if(imageCacheFile.exists()){
				// Return the file
				this.fromDisk = true;
				return true;
			}
			
			// Without download permission the image is decoded straight from the network and kept
			// only in memory; nothing is written to disk.
			if(!allowDownload){
				// Return the decoded bitmap
				try {
					Bitmap bitmap = BitmapDecoder.decodeUrl(this.url, maxWidth, maxHeight);
					if(bitmap == null)
						return false;
					
					 // We have done long operation. Check for cancel and image requested again
					if (viewRef.get() == null || this.isCancelled())
						return false;
						
					Bitmap tBitmap = applyTransform ? ImageTransformer.transform(bitmap) : bitmap; 
					CountedDrawable drawable = new CountedDrawable(resources, tBitmap);
					memoryCache.put(this.cacheKey, drawable);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			try {
				// Download image from url
				URL url = new URL(this.url);
				InputStream is = url.openConnection().getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);
				int current = 0;
				// Reads one byte at a time so cancellation can be noticed between bytes; the
				// partial file is removed on cancel.
				while ((current = bis.read()) != -1) {
					// If the view is gone or the task is cancelled, close the connection, remove the file and quit
					if (viewRef.get() == null || this.isCancelled()) {
						is.close();
						bis.close();
						(new File(this.filePath)).delete();
						return false;
					}
					// Add image to buffer
					baf.append((byte) current);
				}
				bis.close();

				/* Write the downloaded bytes to the cache file. */
				FileOutputStream fos = new FileOutputStream(imageCacheFile);
				fos.write(baf.toByteArray());
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				File file = new File(this.filePath);
				file.delete();
				return false;
			}
			
			return true;
		}
		
		@Override
		protected void onCancelled(Boolean result){
			super.onCancelled(result);
			runningCount --;
			startNextTask();
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			runningCount --;
			if(result && viewRef.get() != null){
				// Downloaded or on-disk images go through loadFile, which decodes the file and
				// itself starts the next task; the other branches, a gone view too, call
				// startNextTask here.
				if(allowDownload || fromDisk){
					ImageLoadingHelper.this.loadFile(viewRef.get(), this.filePath);
				}else{
					tryShowCached(viewRef.get(), this.cacheKey);
					startNextTask();
				}
			}else{
				if(viewRef.get() != null)
					showPlaceholder(viewRef.get());
				startNextTask();
			}
		}
	}
	
	public void setAllowDownload(boolean allow){
		this.allowDownload = allow;
	}
	
	private class PathLoadTask extends AsyncTask<Void, Void, Boolean>{
		private WeakReference<ImageView> viewRef;
		private String path;
		private int cacheKey;
		
		public PathLoadTask(ImageView view, String path){
			this.viewRef = new WeakReference<ImageView>(view);
			this.path = path;
			this.cacheKey = hashOf(path);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return this.decodePath(params);
		}
		
		protected Boolean decodePath(Void... params){
			// Checked first so a cancelled or orphaned task does no decoding.
			if(viewRef.get() == null || this.isCancelled())
				return false;

			// done if an instance is already cached
			BitmapDrawable cachedDrawable = getMemoryCachedDrawable(this.cacheKey);
			if(cachedDrawable != null)
				return true;
			
			BitmapFactory.Options options = new BitmapFactory.Options();

			// decode file meta info
			options.inJustDecodeBounds = true;
			// Bounds-only pass: fills the image size in options without allocating pixels, for the
			// sample size below.
			BitmapFactory.decodeFile(this.path, options);
			// calculate aspect fit size
			int sampleSize = BitmapDecoder.calculateInSampleSize(options, maxWidth, maxHeight);

			// We have done long operation. Check for cancel and image requested again
			if(viewRef.get() == null || this.isCancelled())
				return false;
			
			options.inSampleSize = sampleSize;
			// decode aspect fit image
			options.inJustDecodeBounds = false;
			Bitmap bitmap = null;
			try{
				bitmap = BitmapFactory.decodeFile(this.path, options);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				ImageLoadingHelper.this.clear();
			}
			
			if(bitmap == null){
				try{
					bitmap = BitmapFactory.decodeFile(this.path, options);
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}
			}
			if(bitmap == null)
				return false;
			
			 // We have done long operation. Check for cancel and image requested again
			if(viewRef.get() == null || this.isCancelled())
				return false;
				
			Bitmap tBitmap = applyTransform ? ImageTransformer.transform(bitmap) : bitmap; 
			CountedDrawable drawable = new CountedDrawable(resources, tBitmap);
			memoryCache.put(this.cacheKey, drawable);
			
			return true;
		}
		
		@Override
		protected void onCancelled(Boolean result){
			super.onCancelled(result);
			runningCount --;
			startNextTask();
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			super.onPostExecute(result);
			runningCount --;
			startNextTask();
			if(result && viewRef.get() != null){
				ImageLoadingHelper.this.tryShowCached(viewRef.get(), cacheKey);
			}else if(viewRef.get() != null){
				showPlaceholder(viewRef.get());
			}
		}
	}

	/**
	 * Class that support reference count and will be recycled automatically after removing from cache 
	 *
	 */
	public static class CountedDrawable extends BitmapDrawable{
		private int refCount = 0;
		/**
		 * A new drawable counts as cached; setCached(false) is called when it leaves the memory
		 * cache.
		 */
		private boolean cached = true;
				
		public CountedDrawable(Resources resources, Bitmap bitmap){
			super(resources, bitmap);
		}
		
		public void acquire(){
			this.refCount ++;
		}
		
		public void release(){
			// The count never goes below zero, so extra release() calls are harmless for the
			// count.
			if(this.refCount > 0)
				this.refCount --;
			// Recycles only once the drawable has left the cache and nothing holds it; a bitmap
			// still in the cache is recycled by entryRemoved instead.
			if(this.refCount <= 0 && !this.cached && !getBitmap().isRecycled() && !CacheConfig.isRecycleDisabled()){
				Log.e(TAG, "Image drawable, not cached and be recycled");
				getBitmap().recycle();
			}
		}
		
		public int getRefCount(){
			return this.refCount;
		}
		
		public void setCached(boolean cached){
			this.cached = cached;
		}
	}
	
	/**
	 * Holder for the last task running on the view 
	 */
	private static class ViewTag{
		private WeakReference<ProgressBar> progressRef;
		public AsyncTask<Void, Void, Boolean> task;
		public Object tag; // Load tag 
		
		public void setProgressBar(ProgressBar progressbar){
			// Held weakly so a queued task does not keep a removed progress bar alive;
			// getProgressBar may return null.
			progressRef = new WeakReference<ProgressBar>(progressbar);
		}
		
		public ProgressBar getProgressBar(){
			return progressRef.get();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
	}
}
