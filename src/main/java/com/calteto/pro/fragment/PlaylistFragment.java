/*
 * Shows YouTube playlists, either the channel's own through loadPlaylists or text search results
 * through searchPlaylists, using one shared YoutubeClient and PlaylistAdapter. Network calls run
 * on background threads that lock the client, then post results to the UI thread, where rows are
 * added and the progress bar hidden. Scroll callbacks note when the last row is visible, and once
 * scrolling stops there, isSearch picks the paging source. While resumed, a broadcast receiver
 * reloads the favourite ids from the database so the adapter can mark bookmarked rows.
 */
package com.calteto.pro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.calteto.pro.adapter.PlaylistAdapter;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.PlayListTopDao;
import com.calteto.pro.data.Video;
import com.calteto.pro.utils.DatabaseManager;
import com.calteto.pro.utils.MediaSourceResolver;
import com.calteto.pro.utils.TraceLog;
import com.calteto.pro.youtube.YoutubeClient;

import java.util.ArrayList;
import java.util.List;

import jp.itune.radio.R;

/**
 * Lists playlists, either the channel's or search results, and loads further
 * pages when scrolled to the end.
 */
public class PlaylistFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * The fragment's ListView.
	 */
	private ListView listView;

	/**
	 * The Adapter which will be used to populate the ListView with Views.
	 */
	private PlaylistAdapter adapter;

	private ProgressBar progressBar;

	/**
	 * One client per fragment. Its paging state (result total, next page) is shared by the channel
	 * flow and the search flow, which is why every worker locks it.
	 */
	private YoutubeClient repository = new YoutubeClient();

	/**
	 * Set when a search page or a next page starts and cleared once its rows are shown; the
	 * initial channel load does not touch it.
	 */
	private boolean loadingMore = false;
	/**
	 * Chooses the source onScrollStateChanged pages from; set by whichever of searchPlaylists or
	 * loadPlaylists ran last.
	 */
	private boolean isSearch = false;

	private String searchText = "";

	/**
	 * Updated on every onScroll and read only when scrolling stops.
	 */
	private boolean scrolledToEnd = false;

	/**
	 * Reacts only to the reload-bookmark action, the one action in the filter that
	 * registerBookmarkReceiver registers.
	 */
	private BroadcastReceiver bookmarkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.reload.bookmark".equals(intent.getAction())) {
				refreshBookmarks();
			}
		}
	};
	private DatabaseManager databaseManager;
	/**
	 * Lets onPause unregister only after a matching registration.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PlaylistFragment() {
	}

	@Override
	protected void initViews(View view) {
		databaseManager = DatabaseManager.getInstance(activity);
		progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
		listView = (ListView) view.findViewById(R.id.lvList);

		// Fetches only on the first view creation; later recreations reuse the adapter and its
		// rows without a new request.
		if (adapter == null) {
			adapter = new PlaylistAdapter(activity,
					new ArrayList<PlayListTop>(), false);

			loadPlaylists();
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_playlist;
	}

	public static PlaylistFragment newInstance(List<PlayListTop> playlists) {
		PlaylistFragment pf = new PlaylistFragment();
		return pf;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PlayListTop item = adapter.getItem(position);
		ArrayList<Video> list = new ArrayList<Video>();

		MediaSourceResolver.openPlayerActivity(activity, item,list, 0);
	}

	/**
	 * Page 1 starts a new search whose results replace the rows, and a larger page appends.
	 * Example: with 25 rows shown, the scroll handler asks for page 26, which returns early if the
	 * client reports 25 results and fetches if it reports more.
	 */
	public void searchPlaylists(String search, final int page) {
		isSearch = true;
		searchText = search;

		if (page == 1) {
			repository.resetTotalResults();
		} else if (page > 1) {
			// The feed's start index is 1-based: the scroll handler passes the index of the next
			// row, and past the result total there is nothing more to fetch.
			if (page > repository.getTotalResults()) {
				return;
			}
		}

		setLoadingVisibility(View.VISIBLE);
		loadingMore = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The lock keeps this fetch from overlapping the channel and next-page loads,
				// which read and advance the same client state.
				synchronized (repository) {
					final List<PlayListTop> results = repository
							.searchPlaylists(searchText, page);

					if (results == null) {
						return;
					}

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Page 0 or 1 replaces the list; later pages are appended to it.
							if (page <= 1) {
								adapter.clear();
							}

							for (PlayListTop item : results) {
								adapter.add(item);
							}

							adapter.notifyDataSetChanged();
							setLoadingVisibility(View.GONE);
							loadingMore = false;
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Replaces the rows with the channel's playlists and switches scroll paging back to
	 * getNextPlaylists.
	 */
	public void loadPlaylists() {
		isSearch = false;
		setLoadingVisibility(View.VISIBLE);

		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (repository) {
					final List<PlayListTop> playlists = repository
							.getChannelPlaylists();

					if (playlists == null) {
						return;
					}

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							TraceLog.logError("Size: " + playlists.size());
							adapter.clear();

							for (PlayListTop item : playlists) {
								adapter.add(item);
							}

							adapter.notifyDataSetChanged();
							setLoadingVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Compares the rows held with the client's reported total. For example, 50 rows of 50 shows
	 * "No more result!" without sending a request.
	 */
	private void loadNextPage() {
		if ((repository != null) && (this.adapter != null)) {
			if (adapter.getCount() >= repository.getTotalResults()) {
				Toast.makeText(getActivity(), "No more result!",
						Toast.LENGTH_SHORT).show();
			} else {
				setLoadingVisibility(View.VISIBLE);
				loadingMore = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						synchronized (repository) {
							final List<PlayListTop> playlists = repository
									.getNextPlaylists();

							if (playlists == null) {
								return;
							}

							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// An empty page also counts as the end and leaves the rows
									// unchanged.
									if (playlists.size() != 0) {
										for (PlayListTop playlist : playlists) {
											adapter.add(playlist);
										}

										adapter.notifyDataSetChanged();
									} else {
										Toast.makeText(getActivity(),
												"No more result!",
												Toast.LENGTH_SHORT).show();
									}

									setLoadingVisibility(View.GONE);
									loadingMore = false;
								}
							});
						}
					}
				}).start();
			}
		}
	}

	private void setLoadingVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row is on screen. For example, first 40 plus 10 visible equals 50
		// total.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			scrolledToEnd = true;
		} else {
			scrolledToEnd = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// loadingMore holds from the start of a load until its rows are shown, so a second scroll to
		// the end does not ask for the same page again.
		if (scrolledToEnd && scrollState == SCROLL_STATE_IDLE && !loadingMore) {
			// Search pages are addressed by the next row's index (count + 1); channel pages come
			// through getNextPlaylists.
			if (isSearch) {
				searchPlaylists(searchText, adapter.getCount() + 1);
			} else {
				loadNextPage();
			}
		}
	}

	/**
	 * Builds one string of every favourite playlist's YouTube id, each followed by ";" (two
	 * favourites a and b give "a;b;"), and hands it to the adapter on the UI thread.
	 */
	private void refreshBookmarks() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<PlayListTop> list = databaseManager
						.getDaoSession().getPlayListTopDao().queryBuilder()
						.where(PlayListTopDao.Properties.IsFavorite.eq(true))
						.list();

				StringBuilder ids = new StringBuilder();
				// Without a list no ids are appended, but the adapter is still updated.
				if (list != null) {
					for (PlayListTop playlistTop : list) {
						ids.append(playlistTop.getYoutubeId() + ";");
					}
				}

				final String bookmarkedIds = ids.toString();
				TraceLog.logDebug("bookmarkedIds: " + bookmarkedIds);
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (adapter != null) {
							adapter.setBookmarkedIds(bookmarkedIds);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	private void registerBookmarkReceiver() {
		receiverRegistered = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.reload.bookmark");
		activity.registerReceiver(bookmarkReceiver, filter);
	}
	
	/**
	 * The receiver is registered before the refresh starts, so a reload broadcast sent while the
	 * query runs triggers another refresh.
	 */
	@Override
	public void onResume() {
		super.onResume();
		registerBookmarkReceiver();
		refreshBookmarks();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (receiverRegistered) {
			receiverRegistered = false;
			activity.unregisterReceiver(bookmarkReceiver);
		}
	}
}
