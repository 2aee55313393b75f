package com.calteto.pro.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.remote.controllers.ArtworkHolder;
import com.calteto.pro.remote.controllers.MusicTopWidgetProvider;
import com.calteto.pro.remote.controllers.NotificationController;
import com.calteto.pro.utils.MediaSourceResolver;
import com.calteto.pro.utils.PlaybackEnums;
import com.calteto.pro.utils.PlaybackEnums.PlayerState;
import com.calteto.pro.utils.PlaybackEnums.RepeatMode;
import com.calteto.pro.utils.TraceLog;
import com.calteto.pro.utils.VideoHistory;
import com.calteto.pro.utils.caching.BitmapDecoder;
import com.calteto.pro.utils.caching.CacheConfig;
import com.calteto.pro.utils.caching.ImageLoadingHelper;
import com.calteto.pro.youtube.VideoQuality;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Service does control process.
 */
@SuppressWarnings("deprecation")
public class MusicService extends Service implements OnBufferingUpdateListener,
		OnCompletionListener, OnErrorListener, OnInfoListener,
		OnPreparedListener, OnSeekCompleteListener,
		OnVideoSizeChangedListener {

	/**
	 * A MediaPlayer which helps us play audio and video from various sources.
	 * It's also controlled from the Fragment.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Indicating the current video's position.
	 */
	private int currentIndex = -1;

	/**
	 * Video's list.
	 */
	private List<Video> videoList = new ArrayList<Video>();

	/**
	 * The history of the video.
	 */
	private VideoHistory history;

	/**
	 * The stream quality that prepares choose by.
	 */
	private VideoQuality.Quality quality = VideoQuality.Quality.Low;

	/**
	 * The current playlist.
	 */
	private PlayListTop playList;

	/**
	 * The state of the Media Controller.
	 */
	private PlayerState playbackState = PlaybackEnums.PlayerState.END;

	/**
	 * Play mode: REPEAT if repeating, NORMAL if playing just once.
	 */
	private RepeatMode playMode = RepeatMode.NORMAL;

	/**
	 * Remember the surface holder to update when prepare the video.
	 */
	private SurfaceHolder surfaceHolder;

	/**
	 * Binder returned to bound clients.
	 */
	private LocalBinder myBinder = new LocalBinder();

	/**
	 * Thread validating the video before preparing it.
	 */
	private Thread playbackThread;

	/**
	 * Receive broadcast from notification's browser, and notification from the
	 * Video Activity.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// For playlists, the deleted id is checked first; a playlist matches at most one of
			// the two extras.
			if ("action.reload.bookmark".equals(action)) {
				// A playlist's favorite state changed.
				if (playList != null) {
					String deletedId = intent
							.getStringExtra("playlistDelted");
					String addedId = intent
							.getStringExtra("playlistAdded");

					if (playList.getYoutubeId().equals(deletedId)) {
						playList.setIsFavorite(false);
					} else if (playList.getYoutubeId().equals(addedId)) {
						playList.setIsFavorite(true);
					}
				}
			} else if ("action.reload.video.bookmarked".equals(action)) {
				// A video's favorite state changed.
				boolean isAddAction = false;
				String addedId = null;
				String deletedId = null;

				if (videoList == null) {
					return;
				}

				addedId = intent
						.getStringExtra("bookmarkedIdAdded");
				// A non-empty added id makes this an add. Only then is the deleted id ignored, and
				// only the first matching video is changed.
				if (!TextUtils.isEmpty(addedId)) {
					isAddAction = true;
				}
				deletedId = intent
						.getStringExtra("bookmarkedIdDeleted");

				for (Video v : videoList) {
					if (isAddAction && v.getYoutubeId().equals(addedId)) {
						v.setIsFavorite(true);
						break;
					} else if (!isAddAction
							&& v.getYoutubeId().equals(deletedId)) {
						v.setIsFavorite(false);
						break;
					}
				}
			} else if ("action.media.next.video".equals(action)) {
				playNext();
			} else if ("action.media.previous.video".equals(action)) {
				playPrevious();
			} else if ("action.media.play.or.pause.video".equals(action)) {
				// IDLE means nothing is loaded, so the toggle does nothing. States other than
				// PAUSED and STARTED, such as ERROR or PREPARED, prepare or start the current
				// video again.
				if (playbackState == PlayerState.IDLE) {
					return;
				}
				if (playbackState == PlayerState.PAUSED) {
					startPlayback();
				} else if (playbackState == PlayerState.STARTED) {
					pausePlayback();
				} else {
					playCurrent();
				}
			} else if ("action.media.play.repeat".equals(action)) {
				playMode = PlaybackEnums.RepeatMode.REPEAT;
				TraceLog.logInfo("Repeat Mode");
				applyLooping();
				reloadControllerUi();
			} else if ("action.media.play.shuffle".equals(action)) {
				playMode = PlaybackEnums.RepeatMode.SHUFFLE;
				TraceLog.logInfo("Shuffle mode Mode");
				applyLooping();
				reloadControllerUi();
			} else if ("action.media.play.normal".equals(action)) {
				playMode = PlaybackEnums.RepeatMode.NORMAL;
				TraceLog.logInfo("Normal Mode");
				applyLooping();
				reloadControllerUi();
			} else if ("action.media.play.in.background".equals(action)) {
				if (videoList != null && videoList.size() > 0) {
					updateNotification();
				}
			} else if ("action.media.stop.service".equals(action)) {
				stopService();
			} else if ("action.update.music.widget".equals(action)) {
				updateWidget();
			}
		}
	};
	/**
	 * Test the receiver has registered.
	 */
	private boolean isRegisterReceiver = false;

	/**
	 * Keep track of the playback progress.
	 */
	private Handler handler = new Handler();
	private boolean isProgressChecking = false;

	/** Position saved after a video is being seek when needed. */
	private int positionSaveAfterPrepare = 0;

	/** If the playlist is cleared. */
	private boolean playListCleared = false;

	private ArtworkHolder thumbnailBitmap = new ArtworkHolder();

	/**
	 * Background thread load image.
	 */
	private Thread imageThread = null;

	/**
	 * Lock for decode thread.
	 */
	private Object lockDecodeThread = new Object();

	/**
	 * Whether the service has been asked to stop.
	 */
	private boolean isStopService = false;

	private NotificationController notificationController;

	/**
	 * Reload all UIs.
	 */
	private void reloadControllerUi() {
		Intent reloadIntent = new Intent(
				"action.media.controller.ui.reloaded");
		sendBroadcast(reloadIntent);
		refreshAllViews();
	}

	/**
	 * Re-display all possible view, including notification and widget 
	 */
	private void refreshAllViews() {
		// The notification is refreshed only if it is already on screen. The widget is always
		// refreshed.
		if (NotificationController.shown) {
			updateNotification();
		}
		updateWidget();
	}

	/**
	 * Show notification on status bar. We just need the video intent in
	 * notification when on status bar since we need to back the app.
	 */
	private void updateNotification() {
		Video currentVideo = getCurrentVideo();
		String playListName = "";
		if (playList != null) {
			playListName = playList.getName();
		}
		String videoName = "";
		if (currentVideo != null) {
			videoName = currentVideo.getName();
		}
		Bitmap thumb = null;
		boolean isPlaying = playbackState == PlayerState.STARTED
				|| playbackState == PlayerState.PREPARING;

		// The thumbnail is used only if it was loaded for this video's URL. This stops a bitmap
		// from the previous video from being shown after a track change.
		if (currentVideo != null
				&& thumbnailBitmap.matchesSource(currentVideo
						.getMediumThumbnailUrl())) {
			thumb = thumbnailBitmap.getCurrentBitmap();
		}

		notificationController.show(playListName, videoName, isPlaying, thumb);

		TraceLog.logInfo("NOtification: isPlaying: " + isPlaying);
	}

	private void updateWidget() {
		Video currentVideo = getCurrentVideo();
		boolean isPlaying = PlayerState.STARTED == playbackState
				|| PlayerState.PREPARING == playbackState;
		Bitmap thumb = null;
		String playlistName = playList == null ? "" : playList.getName();
		String videoName = currentVideo == null ? "" : currentVideo.getName();
		if (currentVideo != null
				&& thumbnailBitmap.matchesSource(currentVideo
						.getMediumThumbnailUrl())) {
			thumb = thumbnailBitmap.getCurrentBitmap();
		}
		MusicTopWidgetProvider.updateWidget(this, playlistName, videoName,
				isPlaying, thumb);
		// The earlier bitmap is recycled only after the widget has received the current one.
		thumbnailBitmap.recyclePrevious();
	}

	/**
	 * Register for receiving notification broadcasts from the Activity.
	 */
	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.reload.video.bookmarked");
		filter.addAction("action.reload.bookmark");
		filter.addAction("action.media.next.video");
		filter.addAction("action.media.previous.video");
		filter.addAction("action.media.play.or.pause.video");
		filter.addAction("action.media.play.repeat");
		filter.addAction("action.media.play.shuffle");
		filter.addAction("action.media.play.normal");
		filter.addAction("action.media.play.in.background");
		filter.addAction("action.media.stop.service");
		filter.addAction("action.update.music.widget");
		registerReceiver(receiver, filter);
		isRegisterReceiver = true;
	}

	private void initialize() {
		// The history and notification controller are created once. Later calls only ensure there
		// is a player and a registered receiver.
		if (history == null) {
			history = new VideoHistory(getApplicationContext());
			notificationController = new NotificationController(this);
		}
		ensurePlayer();
		if (!isRegisterReceiver) {
			registerActionReceiver();
		}
	}

	/**
	 * Return the communication channel to the service. Make sure Service is
	 * initialized first.
	 * 
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		initialize();
		return myBinder;
	}

	/**
	 * Initialize the service when it is started.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		initialize();
		return START_STICKY;
	}

	/**
	 * Called when the service is not attached to any component and is being
	 * required to destroy.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// The flag prevents unregistering a receiver that was never registered, which would throw.
		if (isRegisterReceiver) {
			unregisterReceiver(receiver);
			isRegisterReceiver = false;
		}

		releasePlayer();
		notificationController.hide();
		final Context context = this;
		// The widget is reset to an idle text so it does not show a stale track after the service
		// is gone.
		MusicTopWidgetProvider.updateWidget(context, "", "No video is playing.",
				false, null);
		if (thumbnailBitmap != null) {
			thumbnailBitmap.setCurrentBitmap(null);
			thumbnailBitmap.recyclePrevious();
		}
	}

	/**
	 * Exactly destroy service.
	 */
	public void stopService() {
		// This flag also makes a pending progress callback call stopSelf.
		isStopService = true;
		releasePlayer();
		stopSelf();
	}

	/**
	 * Set repeat mode.
	 */
	private void applyLooping() {
		// Looping is not changed on a player in the ERROR state.
		if (playbackState == PlayerState.ERROR) {
			return;
		}
		if (mediaPlayer != null) {
			if (playMode == PlaybackEnums.RepeatMode.REPEAT) {
				mediaPlayer.setLooping(true);
			} else {
				mediaPlayer.setLooping(false);
			}
		}
	}

	/**
	 * Prepare the player for the current video.
	 */
	private void prepareMediaPlayer() {

		// Any earlier validation thread is interrupted first. Its run() checks that it is still the
		// current, uninterrupted validation thread before re-preparing or reporting an error, so a
		// stale result cannot replace the new video.
		if (playbackThread != null) {
			playbackThread.interrupt();
		}

		if (videoList == null || currentIndex >= videoList.size()
				|| currentIndex < 0) {
			onError(mediaPlayer, 0, 0);
			return;
		}
		// Passing false keeps currentIndex, which the lines below still read.
		resetPlayer(false);

		if (videoList.get(currentIndex) == null) {
			return;
		}
		Video currentVideo = videoList.get(currentIndex);
		TraceLog.logInfo("prepareMediaPlayer with video url: "
				+ currentVideo.getYoutubeId());

		if (TextUtils.isEmpty(currentVideo.getYoutubeId())) {
			onError(mediaPlayer, 0, 0);
			showMessage("The video is error. Please, watch another video.");
			return;
		}

		applyLooping();

		if (history == null) {
			VideoHistory his = new VideoHistory(getApplicationContext());
			setQuality(his.getQuality());
		} else {
			setQuality(history.getQuality());
		}

		// Listeners and stream type are set again on every prepare, because resetPlayer may have
		// swapped in a new MediaPlayer without them.
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		if (surfaceHolder != null) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {
			String cachedFileName = MediaSourceResolver.getCacheFilePath(this,
					currentVideo.getYoutubeId());
			File file = new File(cachedFileName);
			if (file.exists()) {
				TraceLog.logDebug("prepareMediaPlayer: file existed");
				Uri uri = Uri.fromFile(file);
				mediaPlayer.setDataSource(this, uri);
				playbackState = PlayerState.PREPARING;
				mediaPlayer.prepareAsync();
				refreshAllViews();
			} else {

				// A cached local file is preferred. Otherwise an unusable stream URL sends the
				// video to a worker thread, which calls this method again once it resolves.
				final String url = resolveVideoUrl();
				if (!MediaSourceResolver.isHttpUrl(url)) {
					TraceLog.logWarning("No valid url: " + url);
					// Validate the video on a worker thread, then prepare again.
					validateAndPrepare(currentVideo);
				} else {
					TraceLog.logDebug("Valid url: " + url);
					mediaPlayer.setDataSource(url);
					playbackState = PlayerState.PREPARING;
					mediaPlayer.prepareAsync();
					refreshAllViews();
				}
			}

			Intent intent = new Intent("action.media.waiting.for.loading");
			sendBroadcast(intent);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			onError(mediaPlayer, 0, 0);
		} catch (SecurityException e2) {
			e2.printStackTrace();
			onError(mediaPlayer, 0, 0);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			onError(mediaPlayer, 0, 0);
		} catch (IOException e1) {
			e1.printStackTrace();
			onError(mediaPlayer, 0, 0);
		}
	}

	private String resolveVideoUrl() {
		Video v = getCurrentVideo();
		if (v != null && quality == VideoQuality.Quality.High && !TextUtils.isEmpty(v.getUrlHd())) {
			return v.getUrlHd();
		}
		return v != null ? MediaSourceResolver.getStreamUrl(v) : "";
	}

	private void validateAndPrepare(final Video video) {
		// prepareMediaPlayer runs on this worker thread when validation succeeds. The -10 extra
		// marks a validation failure for receivers of action.media.error.
		playbackThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isVideoValidated = MediaSourceResolver
						.resolveVideoUrls(video);
				if (isVideoValidated) {
					if (playbackThread == Thread.currentThread() && !playbackThread.isInterrupted()) {
						// Cleared first: the prepare may start the next video's validation thread.
						playbackThread = null;
						prepareMediaPlayer();
					}
				} else {
					if (playbackThread == Thread.currentThread() && !playbackThread.isInterrupted()) {
						playbackThread = null;
						onError(mediaPlayer, 0, -10);
					}
				}
			}
		});
		playbackThread.start();
	}

	private void scheduleProgressUpdate() {
		// Each run posts the next one after 1000 ms, but only while progress checking is on and
		// the state is STARTED or LOADING_MORE. Any other state ends the chain until
		// startProgressUpdates runs again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isStopService) {
					stopSelf();
				} else if (getPlaybackState() == PlayerState.STARTED
						|| getPlaybackState() == PlayerState.LOADING_MORE) {
					if (isProgressChecking) {
						// The position is saved every second so a later re-prepare can seek back
						// to it.
						positionSaveAfterPrepare = getCurrentPosition();
						scheduleProgressUpdate();
						Intent intent = new Intent(
								"action.media.progress.updated");
						sendBroadcast(intent);
						if (surfaceHolder == null) {
							Intent surfaceIntent = new Intent(
									"action.update.surface.view");
							sendBroadcast(surfaceIntent);
						}
					}
				}
			}
		}, 1000);
	}

	private void startProgressUpdates() {
		// The flag keeps a second call from starting a parallel one-second chain.
		if (!isProgressChecking) {
			isProgressChecking = true;
			scheduleProgressUpdate();
		}
	}

	private void stopProgressUpdates() {
		// This removes every callback posted on this handler, not only the progress runnable.
		handler.removeCallbacksAndMessages(null);
		isProgressChecking = false;
	}

	/**
	 * Start or resume playing.
	 */
	public boolean startPlayback() {
		boolean isStart = false;
		if (mediaPlayer == null || !isPlayable()) {
			return false;
		}

		// The state becomes STARTED before the start call on the worker thread actually runs, so
		// UI reloads and progress checks already see it as playing.
		playbackState = PlayerState.STARTED;
		isStart = true;
		if (!mediaPlayer.isPlaying()) {
			// The thread works on this player, as the field may be cleared or replaced meanwhile;
			// a player released by then refuses the call.
			final MediaPlayer player = mediaPlayer;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						player.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			reloadControllerUi();
			TraceLog.logDebug("startPlayingVideo");
		}
		startProgressUpdates();
		return isStart;
	}

	/**
	 * Pausing playing.
	 */
	public boolean pausePlayback() {
		boolean isPause = false;
		TraceLog.logInfo("pausePlayingVideo");
		// Progress updates stop even when the pause is refused below.
		stopProgressUpdates();
		// Only STARTED or LOADING_MORE can be paused. Any other state, or having no player,
		// returns false.
		if (playbackState != PlayerState.STARTED
				&& playbackState != PlayerState.LOADING_MORE
				|| mediaPlayer == null) {
			return false;
		} else {
			final MediaPlayer player = mediaPlayer;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						player.pause();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			playbackState = PlayerState.PAUSED;
			reloadControllerUi();
			isPause = true;
			TraceLog.logDebug("pausePlayingVideo");
		}
		return isPause;
	}

	/**
	 * Release the MediaPlayer. It also closes the session of Equalizer.
	 */
	private void releasePlayer() {
		stopProgressUpdates();
		if (mediaPlayer != null) {
			Intent intent = new Intent(
					AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
			intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
			intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
			sendBroadcast(intent);
			mediaPlayer.release();
			mediaPlayer = null;
			playbackState = PlayerState.END;
		}
	}

	/**
	 * Reset all information of the current play list when Activity is not
	 * alive.
	 */
	public void clearPlaylist() {
		playListCleared = true;
		// Passing true also sets currentIndex to -1, so getCurrentVideo returns null afterwards.
		resetPlayer(true);
		playList = null;
		if (videoList != null) {
			videoList.clear();
		}
	}

	/**
	 * Reset MediaPlayer resource after the playback ended. After this method is
	 * called, the playback cannot be resume, except calling onPrepare again.
	 */
	public void resetPlayer(boolean isFinish) {
		if (isFinish) {
			currentIndex = -1;
		}
		stopProgressUpdates();

		if (mediaPlayer != null) {
			// A player that is mid-prepareAsync, or already in END, is replaced rather than reset.
			// The new player takes the old audio session id, so an audio-effect session opened for
			// that id keeps applying.
			if (playbackState == PlayerState.END
					|| playbackState == PlayerState.PREPARING) {
				int audioId = getAudioSessionId();
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioSessionId(audioId);
				playbackState = PlayerState.IDLE;
			} else {
				mediaPlayer.reset();
				playbackState = PlayerState.IDLE;
			}
		} else {
			// Without a player there is nothing to reset, so a fresh one is created, which also
			// opens an effect session.
			ensurePlayer();
		}
	}

	private void ensurePlayer() {
		if (mediaPlayer == null) {
			// A new player opens an audio-effect session, which releasePlayer closes before the
			// player is released.
			mediaPlayer = new MediaPlayer();

			playbackState = PlayerState.IDLE;

			Intent intent = new Intent(
					AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
			intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
			intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
			sendBroadcast(intent);
		}
	}

	/**
	 * Seek video to a position. This will be called from the activity. Make sure
	 * the state is playable (paused or playing)
	 * 
	 * @param position
	 */
	public void seekTo(final int position) {
		if (mediaPlayer == null || !isPlayable()) {
			return;
		}
		// The target is saved so a re-prepare after the seek resumes there. LOADING_MORE holds
		// until onSeekComplete sets STARTED and restarts progress updates.
		positionSaveAfterPrepare = position;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				TraceLog.logInfo("seek to: " + position);
				playbackState = PlayerState.LOADING_MORE;
				stopProgressUpdates();
				mediaPlayer.seekTo(position);
			}
		});
		thread.start();
	}

	/**
	 * Seek the video to a position and start playing like a usual waiting
	 * process. This method is designed to work with preparing momet.
	 */
	public void seekAndPlay(final int position, final boolean doStart) {
		if (mediaPlayer == null || !isPlayable()) {
			return;
		}

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				TraceLog.logDebug("seek to: " + position
						+ " and start right now.");

				stopProgressUpdates();
				mediaPlayer.seekTo(position);
				if (doStart) {
					startPlayback();
				}
			}
		});

		thread.start();
	}

	/**
	 * The duration is -1, and the position below is 0, unless the player is in a state where
	 * MediaPlayer may be queried.
	 */
	public int getDuration() {
		if (mediaPlayer == null) {
			return -1;
		}
		if (playbackState == PlayerState.PAUSED
				|| playbackState == PlayerState.PREPARED
				|| playbackState == PlayerState.STARTED
				|| playbackState == PlayerState.LOADING_MORE) {
			return mediaPlayer.getDuration();
		}
		return -1;
	}

	public int getCurrentPosition() {
		if (mediaPlayer == null) {
			return 0;
		}
		if (playbackState == PlayerState.PAUSED
				|| playbackState == PlayerState.STARTED
				|| playbackState == PlayerState.LOADING_MORE) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	// ************************************************
	// **** The Service now only takes charge of ****//
	// **** Displaying the bitmap ****//
	// ***********************************************

	@SuppressLint("HandlerLeak")
	private void loadThumbnail(final Video video) {

		if (imageThread != null) {
			imageThread.interrupt();
		}

		if (video == null || TextUtils.isEmpty(video.getMediumThumbnailUrl())) {
			return;
		}
		TraceLog.logInfo("Thumbnail: " + video.getMediumThumbnailUrl());
		imageThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String fileName = ImageLoadingHelper.cacheFilePath(
						MusicService.this, video.getMediumThumbnailUrl());
				File file = new File(fileName);
				if (file.exists()) {
					thumbnailBitmap.setCurrentBitmap(BitmapDecoder.decode(
							fileName, 100, 100));
				} else {
					Bitmap bitmap = BitmapDecoder.decode(
							video.getMediumThumbnailUrl(), 100, 100);
					thumbnailBitmap.setCurrentBitmap(bitmap);
				}
				// The source id is set after the bitmap, so matchesSource pairs the URL with a
				// finished bitmap.
				thumbnailBitmap.setSourceId(video.getMediumThumbnailUrl());
				TraceLog.logDebug("finish loading image");
				// Only a thread that was not replaced triggers the widget refresh.
				if (imageThread != null && !imageThread.isInterrupted()) {
					Intent intent = new Intent("action.update.music.widget");
					sendBroadcast(intent);
				}
			}
		});
		imageThread.start();
	}

	@SuppressLint("HandlerLeak")
	public boolean playIndex(int index) {
		// Do not play any video in this playlist if it is empty.
		if (videoList == null || videoList.size() == 0 || index >= videoList.size() || index < 0) {
			return false;
		}

		playListCleared = false;
		stopProgressUpdates();
		currentIndex = index;
		// Starting a new video clears the resume position so it plays from the beginning.
		positionSaveAfterPrepare = 0;

		Intent intent = new Intent("action.media.video.changed");
		sendBroadcast(intent);
		prepareMediaPlayer();

		// Show notification on status bar. We just need the video intent in
		// notification when on status bar since we need to back the app.
		if (NotificationController.shown) {
			updateNotification();
		}

		loadThumbnail(getCurrentVideo());

		return true;
	}

	/**
	 * Play the next video, or show a message if there is none.
	 */
	public void playNext() {
		if (videoList != null && videoList.size() > 0) {
			if (!playIndex(currentIndex + 1)) {
				showMessage("There's no next video."); 
			}
		}
	}

	/**
	 * Play previous video.
	 */
	public void playPrevious() {
		if (videoList != null && videoList.size() > 0) {
			if (!playIndex(currentIndex - 1)) {
				showMessage("There's no previous video.");
			}
		}
	}

	/**
	 * Get the current list.
	 */
	public List<Video> getVideoList() {
		return videoList;
	}

	/**
	 * Set the current list.
	 */
	public void setVideoList(List<Video> videoList) {
		this.videoList = videoList;
	}

	/**
	 * Set the current play list.
	 */
	public void setPlayList(PlayListTop playList) {
		this.playList = playList;
	}

	/**
	 * Call from the fragment and refresh the every components after it has been
	 * displaying. Call callback from the fragment for updating the UI
	 */
	public void playCurrent() {
		if (!isPlayable()) {
			prepareMediaPlayer();
		} else {
			// Media that is already prepared skips preparation and goes straight to the ready
			// path.
			onPrepared(mediaPlayer);
		}
	}

	public Video getCurrentVideo() {
		if (videoList == null || videoList.size() <= 0
				|| currentIndex >= videoList.size() || currentIndex < 0) {
			return null;
		}
		return videoList.get(currentIndex);
	}

	public PlayListTop getPlayList() {
		return playList;
	}

	public void setVolume(float volume) {
		if (mediaPlayer == null) {
			return;
		}
		if (playbackState == PlayerState.ERROR) {
			return;
		}
		mediaPlayer.setVolume(volume, volume);
	}

	public PlayerState getPlaybackState() {
		return playbackState;
	}

	/**
	 * These are the states where the player holds prepared media. IDLE, PREPARING, ERROR and END
	 * are excluded.
	 */
	public boolean isPlayable() {
		return (playbackState == PlayerState.PAUSED
				|| playbackState == PlayerState.PREPARED
				|| playbackState == PlayerState.STARTED || playbackState == PlayerState.LOADING_MORE);
	}

	/**
	 * Wake all threads waiting on the decode lock.
	 */
	private void wakeWaiters() {
		Thread wakeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (lockDecodeThread) {
					lockDecodeThread.notifyAll();
				}
			}
		});
		wakeThread.start();
	}

	/**
	 * Check to see if an video is what is currently playing.
	 */
	public boolean isCurrentVideo(Video video) {
		Video currentVideo = getCurrentVideo();
		if (currentVideo != null
				&& video.getYoutubeId().equals(currentVideo.getYoutubeId())) {
			return true;
		}
		return false;
	}

	/**
	 * Check to see if a playlist is current.
	 */
	public boolean isCurrentPlayList(PlayListTop playlist) {
		if (playlist != null && playList != null
				&& playlist.getYoutubeId().equals(playList.getYoutubeId())) {
			return true;
		}
		return false;
	}
	
	/**
	 * When ceil is 2 or more, the loop always ends because at least one index differs from
	 * currentIndex. For example, with ceil 3 and currentIndex 1, it returns 0 or 2. When ceil is 1
	 * or less, the answer is 0 without looping.
	 */
	private int randomIndex(int ceil) {
		if (ceil <= 1) {
			return 0;
		}
		while (true) {
			Random random = new Random();
			int next = random.nextInt(ceil);
			if (next != currentIndex) {
				return next;
			}
		}
	}

	// *****************************************************
	// *******GENERAL MEDIA PLAYER CALLBACKS ****

	/**
	 * Called when the current stream is finished.
	 */
	@Override
	public void onCompletion(MediaPlayer arg0) {
		// Nothing plays until the next video starts; at the end of the list the player stays
		// paused, and play starts the track again.
		playbackState = PlayerState.PAUSED;
		reloadControllerUi();
		TraceLog.logInfo("onCompletion");
		// REPEAT needs no case here because applyLooping has already set the player to loop, so
		// the stream restarts on its own.
		switch (playMode) {
		case NORMAL:
			playNext();
			break;
		case SHUFFLE:
			if (videoList != null && videoList.size() > 0) {
				playIndex(randomIndex(videoList.size()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called when an error occurs.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Every error, including the out-of-range index and empty id errors raised from
		// prepareMediaPlayer, ends here.
		playbackState = PlayerState.ERROR;
		stopProgressUpdates();
		TraceLog.logInfo("onError");

		Intent mediaErrorIntent = new Intent("action.media.error");
		mediaErrorIntent.putExtra("mediaErrorExtras", extra);
		sendBroadcast(mediaErrorIntent);

		reloadControllerUi();
		boolean isConnected = MediaSourceResolver.isNetworkConnected(this);
		if (!isConnected) {
			showMessage("Network is not available"); 
		} else {
			// On a working network the next video is tried automatically, unless clearPlaylist has
			// run. At the end of the list playNext only shows a message, so this does not loop.
			if (!playListCleared) {
				playNext();
			}
		}
		// Returning true tells MediaPlayer the error was handled, so onCompletion is not called as
		// well.
		return true;
	}

	/**
	 * Notify the player's Activity that the media is ready to play.
	 */
	@SuppressLint("NewApi")
	private void notifyMediaReady() {
		sendBroadcast(new Intent("action.media.ready"));
		TraceLog.logInfo("notifyMediaReadyToPlay");

		// A saved position above zero means the video was already playing before being prepared
		// again, so playback resumes there instead of at the start.
		if (positionSaveAfterPrepare > 0) {
			seekAndPlay(positionSaveAfterPrepare, true);
		} else {
			startPlayback();
		}

		// Add the current played video to history.
		if (getCurrentVideo() != null) {
			// history is set in initialize(), so this assumes the service was started or bound
			// before media became ready.
			history.addVideo(getCurrentVideo().getYoutubeId());
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer arg0, int arg1, int arg2) {
		TraceLog.logInfo("onVideoSizeChanged");
		// The PREPARED check keeps later size changes during playback from restarting it or
		// seeking again.
		if (playbackState == PlayerState.PREPARED) {
			notifyMediaReady();
		}
	}

	/**
	 * Called after prepare method is called. Playback starts right away when
	 * the media has a video height; otherwise it waits for
	 * onVideoSizeChanged.
	 */
	@Override
	public void onPrepared(MediaPlayer arg0) {
		playbackState = PlayerState.PREPARED;
		TraceLog.logInfo("onPrepared");
		// Playback starts here only when the media has a video track; audio-only or not-yet-sized
		// media waits for onVideoSizeChanged, which calls notifyMediaReady while the state is
		// still PREPARED.
		if (mediaPlayer.getVideoHeight() > 0) {
			notifyMediaReady();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// The 0 and 100 percent reports are not broadcast; only partial progress is sent.
		if (percent > 0 && percent < 100) {
			Intent intent = new Intent("action.media.buffering.updated");
			intent.putExtra("percentUpdate", percent);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer arg0) {
		TraceLog.logInfo("onSeekComplete");
		sendBroadcast(new Intent("action.media.ready"));
		// After a seek the state is always set to STARTED, even if the player was paused before.
		playbackState = PlayerState.STARTED;
		startProgressUpdates();
		wakeWaiters();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		TraceLog.logInfo("onInfo");
		// Buffering start and end switch the state between LOADING_MORE and STARTED, which
		// isPlayable and pausePlayback both accept.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			Intent intent = new Intent("action.media.waiting.for.loading");
			sendBroadcast(intent);
			playbackState = PlayerState.LOADING_MORE;
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			Intent intent = new Intent("action.media.ready");
			sendBroadcast(intent);
			playbackState = PlayerState.STARTED;
			wakeWaiters();
		}
		return true;
	}

	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	/**
	 * Quality.
	 */
	public VideoQuality.Quality getQualityLevel() {
		return quality;
	}

	/**
	 * Return current RepeatMode.
	 */
	public RepeatMode getPlayMode() {
		return playMode;
	}

	/**
	 * Keeps the quality and stores it, since every prepare applies the stored one again. It takes
	 * effect from the next prepare.
	 */
	public void setQuality(VideoQuality.Quality quality) {
		this.quality = quality;
		(history == null ? new VideoHistory(getApplicationContext()) : history).setQuality(quality);
	}

	/**
	 * Equalizer.
	 */
	public int getAudioSessionId() {
		// The session id is -1 when sessions are not supported or there is no player. The effect
		// broadcasts then carry -1.
		if (CacheConfig.isAudioSessionSupported() && mediaPlayer != null) {
			TraceLog.logInfo("Session id: " + mediaPlayer.getAudioSessionId());
			return mediaPlayer.getAudioSessionId();
		}
		return -1;
	}

	/**
	 * Show toast message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler toastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(getApplicationContext(), (String) msg.obj,
					Toast.LENGTH_SHORT).show();
		}
	};

	private void showMessage(String message) {
		Message msg = new Message();
		msg.obj = message;
		toastHandler.sendMessage(msg);
	}
}
