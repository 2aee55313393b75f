package com.calteto.pro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calteto.pro.youtube.VideoQuality;

/**
 * Player settings and the ids of the played videos, kept in shared preferences.
 */
public class VideoHistory {
	private static final String PREFERENCES = "video_history";
	private static final String KEY_PLAYED = "played";
	private static final String KEY_QUALITY = "quality";
	private static final String KEY_VOLUME = "volume";
	private static final String KEY_AD_SHOWN = "adShown";

	private SharedPreferences preferences;

	public VideoHistory(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public VideoQuality.Quality getQuality() {
		// valueOf throws IllegalArgumentException for a stored name that matches no constant, so
		// renaming a Quality constant breaks reading settings saved under the old name.
		return VideoQuality.Quality.valueOf(preferences.getString(KEY_QUALITY, VideoQuality.Quality.Medium.name()));
	}

	public void setQuality(VideoQuality.Quality quality) {
		preferences.edit().putString(KEY_QUALITY, quality.name()).apply();
	}

	/**
	 * Appends the id to the played list, which joins ids with ';' in the order they were played.
	 */
	public void addVideo(String youtubeId) {
		// Every id, the last included, is followed by ';': playing "a" then "b" stores "a;b;".
		preferences.edit().putString(KEY_PLAYED, preferences.getString(KEY_PLAYED, "") + youtubeId + ";").apply();
	}

	/** The volume from 0.0 to 1.0; full volume until one is set. */
	public float getVolume() {
		return preferences.getFloat(KEY_VOLUME, 1f);
	}

	public void setVolume(float volume) {
		// The range is not checked here; callers keep it within 0.0 to 1.0.
		preferences.edit().putFloat(KEY_VOLUME, volume).apply();
	}

	public void setAdShown(boolean adShown) {
		preferences.edit().putBoolean(KEY_AD_SHOWN, adShown).apply();
	}
}
