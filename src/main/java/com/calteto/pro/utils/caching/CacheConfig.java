package com.calteto.pro.utils.caching;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Where cached files go, and which platform features the caching and player code may use.
 */
public class CacheConfig {

	/**
	 * The folder that holds downloaded videos: the app's external files folder, or its internal
	 * one when no external storage is mounted.
	 */
	public static String getBasePath(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable; videos then land in
		// internal storage instead.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getPath();
	}

	/**
	 * The folder that holds cached images: the app's cache folder.
	 */
	public static String getRootPath(Context context) {
		return context.getCacheDir().getPath();
	}

	/**
	 * From Honeycomb on bitmaps live on the Java heap, so they are left to the garbage collector
	 * instead of being recycled by hand.
	 */
	public static boolean isRecycleDisabled() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasByteCount() {
		// Bitmap.getByteCount exists from API 12, HONEYCOMB_MR1, on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean isAudioSessionSupported() {
		// MediaPlayer audio session ids exist from API 9, GINGERBREAD, on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/** Decoded artwork is not shared through a cache, so a replaced bitmap may be recycled. */
	public static boolean isBitmapCacheEnabled() {
		return false;
	}

	/** Notification actions exist from Jelly Bean on; older systems get the custom layout. */
	public static boolean useStandardNotification() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
