/*
 * Shows the videos of one playlist with a highlighted selected row and reports loads and taps to
 * the two listeners set by newInstance. Videos passed in are shown as given. If none were passed,
 * initViews fetches the playlist's first page on a worker thread. Stopping a scroll at the end
 * fetches further pages until the client's total is reached. Each fetch locks the shared
 * YoutubeClient, copies results into the list the adapter reads on the UI thread, then calls
 * onVideosLoaded or onMoreVideosLoaded.
 */
package com.calteto.pro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calteto.pro.adapter.VideoAdapter;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.youtube.YoutubeClient;

import java.util.ArrayList;
import java.util.List;

import jp.itune.radio.R;

/**
 * Lists the videos of a playlist and loads further pages when scrolled to
 * the end.
 */
public class PlaylistVideosFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private VideoAdapter adapter;

	/**
	 * Created in initViews if absent, so it exists before any fetch and is kept across view
	 * recreation.
	 */
	private YoutubeClient repository;
	private PlayListTop playlist;
	/**
	 * Points at the running fetch and is cleared on the UI thread after its results are applied. A
	 * worker exits without posting if this is null or interrupted when its network call returns.
	 */
	private Thread loadingThread;

	private ProgressBar progressBar;

	/**
	 * Kept across view recreation and applied again by scrollToPosition in initViews.
	 */
	private int selectedPosition = 0;

	private VideoSelectListener selectListener;
	private VideoListListener videoListListener;

	/**
	 * The same list instance the adapter reads; setVideos and the loaders change its contents but
	 * never replace it.
	 */
	private List<Video> videos = new ArrayList<Video>();

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.download.video.finished".equals(intent
					.getAction()) && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PlaylistVideosFragment() {
	}

	@Override
	protected void initViews(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
		listView = (ListView) view.findViewById(R.id.lvList);

		if (adapter == null) {
			adapter = new VideoAdapter(activity, videos);
		}

		if (repository == null) {
			repository = new YoutubeClient();
		}
		// The progress bar doubles as the empty view, so it shows whenever the list has no rows.
		listView.setEmptyView(progressBar);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		scrollToPosition(selectedPosition);
		listView.setOnScrollListener(this);

		try {
			// Fetches only when no videos were supplied, and never for the -1 server id used for
			// cached entries; playlists from YouTube or the favourites have no server id.
			if ((videos.size() == 0) && (playlist != null)
					&& (playlist.getServerId() == null || playlist.getServerId().longValue() != -1L)) {
				loadVideos();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_top_playlist_videos;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Highlights the row first, then reports the position; a null listener only skips the
		// report.
		selectedPosition = position;
		adapter.setSelectedPosition(selectedPosition);
		adapter.notifyDataSetChanged();
		if (selectListener != null) {
			selectListener.onVideoSelected(position);
		}

	}

	/**
	 * The setters run before the view exists, so setVideos only fills the list, and initViews
	 * later uses its size to decide whether to fetch.
	 */
	public static PlaylistVideosFragment newInstance(
			PlayListTop playlistTop, List<Video> videos,
			VideoSelectListener selectListener, VideoListListener videoListener) {

		PlaylistVideosFragment pvf = new PlaylistVideosFragment();
		pvf.setVideos(videos);
		pvf.setSelectListener(selectListener);

		pvf.setPlaylist(playlistTop);
		pvf.setVideoListListener(videoListener);

		return pvf;
	}

	@Override
	public void onResume() {
		super.onResume();
		registerReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(downloadReceiver);
	}

	private void registerReceiver() {
		Log.d(getClass().getName(), "registerReceiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.download.video.finished");
		activity.registerReceiver(downloadReceiver, filter);
	}

	/**
	 * Posting delays the scroll until the list has a layout to scroll in; the adapter's selection
	 * is set at once.
	 */
	private void scrollToPosition(final int position) {
		listView.post(new Runnable() {

			@Override
			public void run() {
				listView.smoothScrollToPosition(position);
			}
		});
		adapter.setSelectedPosition(selectedPosition);
	}

	public void setVideos(List<Video> videos) {

		this.videos.clear();
		for (Video vd : videos) {
			this.videos.add(vd);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	public void setSelectListener(VideoSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	// load next on scroll
	private boolean scrolledToEnd = false;
	private boolean loading = false;

	public interface VideoSelectListener {
		public void onVideoSelected(int position);
	}

	public interface VideoListListener {

		public void onVideosLoaded(List<Video> videos);

		public void onMoreVideosLoaded(List<Video> videos);

	}

	/**
	 * Before the view exists only the position is stored, and initViews applies it later.
	 */
	public void selectVideo(int position) {
		selectedPosition = position;
		if (listView != null) {
			adapter.setSelectedPosition(selectedPosition);
			adapter.notifyDataSetChanged();
			scrollToPosition(selectedPosition);
		}
	}

	/**
	 * Replaces the list with the playlist's first page. loading blocks scroll paging until the
	 * results are shown.
	 */
	private void loadVideos() {
		loading = true;
		setLoadingVisibility(View.VISIBLE);
		loadingThread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (repository) {
					final List<Video> loaded = repository
							.getPlaylistVideos(playlist.getYoutubeId());
					if (loadingThread == null || loadingThread.isInterrupted()) {
						return;
					}

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// update ui
							videos.clear();
							for (Video vd : loaded) {
								videos.add(vd);
							}

							// The listener gets the same videos that were just copied into the
							// adapter's list.
							adapter.notifyDataSetChanged();
							loadingThread = null;

							videoListListener.onVideosLoaded(loaded);
							loading = false;
							setLoadingVisibility(View.GONE);

						}
					});
				}
			}
		});

		loadingThread.start();
	}

	private void loadNextPage() {
		if ((repository != null) && (this.adapter != null)) {
			// For example, 50 videos held of a reported 50 shows "No more videos!" and sends no
			// request.
			if (repository.getTotalResults() <= adapter.getCount()) {
				Toast.makeText(activity, "No more videos!",
						Toast.LENGTH_SHORT).show();
			} else {
				loading = true;
				setLoadingVisibility(View.VISIBLE);
				loadingThread = new Thread(new Runnable() {

					@Override
					public void run() {
						synchronized (repository) {
							final List<Video> loaded = repository
									.getNextPlaylistVideos();
							if (loadingThread == null
									|| loadingThread.isInterrupted()) {
								return;
							}

							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// update ui
									loading = false;
									setLoadingVisibility(View.GONE);
									for (Video vd : loaded) {
										videos.add(vd);
									}

									adapter.notifyDataSetChanged();
									loadingThread = null;

									videoListListener
											.onMoreVideosLoaded(loaded);

								}
							});
						}
					}
				});

				loadingThread.start();
			}
		}
	}

	private void setLoadingVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row is on screen. For example, first 20 plus 8 visible equals 28
		// total.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			scrolledToEnd = true;
		} else {
			scrolledToEnd = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Paging starts when a fling stops at the end, not mid-scroll.
		if (scrolledToEnd && scrollState == SCROLL_STATE_IDLE && !loading) {
			loadNextPage();
		}
	}

	public void setPlaylist(PlayListTop playlist) {
		this.playlist = playlist;
	}

	public void setVideoListListener(
			VideoListListener videoListListener) {
		this.videoListListener = videoListListener;
	}

}
