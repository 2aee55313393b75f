package com.calteto.pro;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calteto.pro.ads.AdHelper;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.data.VideoDao;
import com.calteto.pro.fragment.BookmarkFragment;
import com.calteto.pro.fragment.CommentsFragment;
import com.calteto.pro.fragment.FilmPlayerFragment;
import com.calteto.pro.fragment.FragmentHelper;
import com.calteto.pro.fragment.FullscreenPlayerFragment;
import com.calteto.pro.fragment.PlaylistVideosFragment;
import com.calteto.pro.fragment.VideoInfoFragment;
import com.calteto.pro.services.MusicService;
import com.calteto.pro.utils.DatabaseManager;
import com.calteto.pro.youtube.YoutubeClient;
import com.calteto.pro.youtube.YoutubeComment;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import jp.itune.radio.R;

/**
 * Player screen. Binds MusicService, hands it the playlist's videos and shows the player controls;
 * in portrait, tabs below switch between the videos, the video's info, its comments and the
 * playlist's bookmark. In landscape the full-screen player is shown alone.
 */
public class Main3 extends FragmentActivity implements View.OnClickListener,
		PlaylistVideosFragment.VideoSelectListener, PlaylistVideosFragment.VideoListListener {

	/**
	 * Null until the service connects and again after it disconnects; every use checks for null.
	 */
	private MusicService musicService;
	private PlayListTop playlist;
	private ArrayList<Video> videos = new ArrayList<Video>();
	private int videoPosition;
	/** False after a rotation, when the service is already playing this list. */
	private boolean startPlaying;

	private FilmPlayerFragment playerFragment;
	private FragmentHelper contentHelper;
	private PlaylistVideosFragment videosFragment;
	private VideoInfoFragment infoFragment;
	private CommentsFragment commentsFragment;
	private BookmarkFragment bookmarkFragment;
	private InterstitialAd interstitial;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The local binder cast only works because the service runs in this process.
			musicService = ((MusicService.LocalBinder) service).getService();
			playerFragment.setMusicService(musicService);
			// On a fresh start the service gets the list; after a rotation it keeps playing and
			// only the view is updated.
			if (startPlaying) {
				musicService.setPlayList(playlist);
				// With no videos nothing plays yet; onVideosLoaded starts playback later.
				if (!videos.isEmpty()) {
					// The service gets a copy, so this list and the service's list are separate.
					// onMoreVideosLoaded must therefore append to both.
					musicService.setVideoList(new ArrayList<Video>(videos));
					musicService.playIndex(videoPosition);
				}
			} else {
				showCurrentVideo();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			musicService = null;
		}
	};

	private BroadcastReceiver videoChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCurrentVideo();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored: after a rotation they are built anew for the new layout,
		// which in landscape has no content container.
		super.onCreate(null);
		setContentView(R.layout.main3);
		startPlaying = savedInstanceState == null;

		Intent intent = getIntent();
		// May be null. Without a playlist the bookmark tab is hidden.
		playlist = (PlayListTop) intent.getSerializableExtra("pickedPlaylist");
		List<Video> picked = (List<Video>) intent.getSerializableExtra("pickedVideos");
		if (picked != null) {
			videos.addAll(picked);
		}
		videoPosition = intent.getIntExtra("videoPosition", 0);
		// The "Cached Mp3" entry (server id -1) plays the bookmarked videos.
		boolean cachedEntry = playlist != null && playlist.getServerId() != null && playlist.getServerId() == -1L;
		if (cachedEntry) {
			// The bookmarked videos replace any passed in. This query runs on the main thread.
			videos.clear();
			videos.addAll(DatabaseManager.getInstance(this).getDaoSession().getVideoDao().queryBuilder()
					.where(VideoDao.Properties.IsFavorite.eq(true)).list());
		}

		// Only the landscape layout lacks the content container.
		boolean fullscreen = findViewById(R.id.contentContainer) == null;
		playerFragment = fullscreen ? new FullscreenPlayerFragment() : FilmPlayerFragment.newInstance();
		// Must exist before the service connects, since onServiceConnected hands the service to
		// it.
		new FragmentHelper(this, R.id.playerContainer).replaceFragment(playerFragment, false);
		if (!fullscreen) {
			contentHelper = new FragmentHelper(this, R.id.contentContainer);
			videosFragment = PlaylistVideosFragment.newInstance(playlist, videos, this, this);
			// Highlights the starting row before any service callback arrives.
			videosFragment.selectVideo(videoPosition);
			infoFragment = VideoInfoFragment.newInstance(null);
			commentsFragment = CommentsFragment.newInstance(new ArrayList<YoutubeComment>());
			for (int id : new int[] { R.id.btnTabVideos, R.id.btnTabInfo, R.id.btnTabComments, R.id.btnTabBookmark }) {
				findViewById(id).setOnClickListener(this);
			}
			// Without a playlist, bookmarkFragment stays null. Its button is hidden, so onClick
			// never receives that id.
			if (playlist != null) {
				bookmarkFragment = BookmarkFragment.newInstance(playlist);
			} else {
				findViewById(R.id.btnTabBookmark).setVisibility(View.GONE);
			}
			contentHelper.replaceFragment(videosFragment, false);
		} else if (startPlaying && videos.isEmpty() && playlist != null && !cachedEntry) {
			loadPlaylistVideos();
		}

		// Kept registered until onDestroy, so video changes are still received while the screen is
		// stopped.
		registerReceiver(videoChangedReceiver, new IntentFilter("action.media.video.changed"));
		Intent serviceIntent = new Intent(this, MusicService.class);
		// Started as well as bound, so the service keeps playing after unbindService in onDestroy.
		startService(serviceIntent);
		bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
		interstitial = AdHelper.createInterstitial(this, true);
	}

	@Override
	public void onClick(View v) {
		// Listeners are set only in portrait, so contentHelper is never null here. Unknown ids
		// show the videos tab.
		switch (v.getId()) {
		case R.id.btnTabInfo:
			contentHelper.replaceFragment(infoFragment, false);
			break;
		case R.id.btnTabComments:
			contentHelper.replaceFragment(commentsFragment, false);
			break;
		case R.id.btnTabBookmark:
			contentHelper.replaceFragment(bookmarkFragment, false);
			break;
		default:
			contentHelper.replaceFragment(videosFragment, false);
			break;
		}
	}

	/**
	 * Highlights the playing row, then loads the video's details and comments off the main thread.
	 */
	private void showCurrentVideo() {
		final Video video = musicService == null ? null : musicService.getCurrentVideo();
		// Landscape has no videosFragment, so nothing is shown there. In portrait, infoFragment
		// and commentsFragment exist too.
		if (video == null || videosFragment == null) {
			return;
		}
		// Video does not override equals, so indexOf matches only the same instance.
		videosFragment.selectVideo(musicService.getVideoList().indexOf(video));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetches over the network and fills fields of the shared Video object.
				YoutubeClient.fillVideoDetails(video);
				final List<YoutubeComment> comments = YoutubeClient.getVideoComments(video.getYoutubeId());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A later change may have replaced this video meanwhile.
						if (musicService != null && musicService.getCurrentVideo() == video) {
							infoFragment.setVideo(video);
							commentsFragment.setComments(comments);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onVideoSelected(int position) {
		if (musicService != null) {
			musicService.playIndex(position);
		}
	}

	/**
	 * The first page of a playlist loaded by the videos tab, or by loadPlaylistVideos in landscape,
	 * becomes the play list, from its first video; after a rotation the service already plays it.
	 */
	@Override
	public void onVideosLoaded(List<Video> loaded) {
		videos.clear();
		videos.addAll(loaded);
		videoPosition = 0;
		// startPlaying is false after a rotation, when the service already plays this list.
		if (musicService != null && startPlaying) {
			musicService.setVideoList(new ArrayList<Video>(loaded));
			musicService.playIndex(0);
		}
	}

	/**
	 * In landscape there is no videos tab to load the playlist, so its first page is loaded here
	 * and handed on as the tab would.
	 */
	private void loadPlaylistVideos() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A new client per call, so no paging state is shared with other loads.
				final List<Video> loaded = new YoutubeClient().getPlaylistVideos(playlist.getYoutubeId());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity may have finished before the load returns.
						if (!isFinishing()) {
							onVideosLoaded(loaded);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onMoreVideosLoaded(List<Video> loaded) {
		videos.addAll(loaded);
		if (musicService != null) {
			musicService.getVideoList().addAll(loaded);
		}
	}

	/**
	 * The player leaves the screen: the service shows its notification, unless the screen is only
	 * being rebuilt for a rotation.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isChangingConfigurations()) {
			sendBroadcast(new Intent("action.media.play.in.background"));
		}
	}

	@Override
	public void onBackPressed() {
		AdHelper.showInterstitialThenFinish(interstitial, this);
	}

	@Override
	protected void onDestroy() {
		// Mirrors onCreate: the receiver registered there is removed, and unbinding leaves the
		// started service running.
		super.onDestroy();
		unregisterReceiver(videoChangedReceiver);
		unbindService(connection);
	}
}
