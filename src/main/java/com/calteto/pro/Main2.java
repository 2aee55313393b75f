/*
 * Runs the main screen: onCreate wires the buttons, the video list and the category list, builds
 * the three fragments once and opens the playlists tab. showTab hides the fragment container and
 * both lists, shows only the one picked, and records it in currentTab, which search reads to
 * choose between filtering favourites, searching videos and searching playlists. Video searches
 * run on a worker thread under a lock on the shared YoutubeClient and post their rows back to the
 * UI thread. Reaching the list's end while idle asks for the next page. Bookmark flags are
 * reloaded on resume and on each broadcast received while resumed.
 */
package com.calteto.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.calteto.pro.adapter.CategoryExpandableAdapter;
import com.calteto.pro.adapter.YoutubeVideoAdapter;
import com.calteto.pro.ads.AdHelper;
import com.calteto.pro.data.Category;
import com.calteto.pro.data.CategoryGroup;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.data.VideoDao;
import com.calteto.pro.fragment.FavoriteFragment;
import com.calteto.pro.fragment.FragmentHelper;
import com.calteto.pro.fragment.GenreFragment;
import com.calteto.pro.fragment.PlaylistFragment;
import com.calteto.pro.presets.CategoryPresets;
import com.calteto.pro.utils.CategoryConstants;
import com.calteto.pro.utils.DatabaseManager;
import com.calteto.pro.utils.MediaSourceResolver;
import com.calteto.pro.utils.StoreLauncher;
import com.calteto.pro.youtube.YoutubeClient;
import com.startapp.android.publish.StartAppAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.itune.radio.R;

/**
 * Main screen: a search box over tabs for playlists, video search, favourites, genres and
 * categories. The fragment tabs share one container; the video and category lists are shown in
 * its place.
 */
public class Main2 extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener {

	/**
	 * The three fragment instances below are created once in onCreate and the same objects are
	 * handed to replaceFragment on every tab switch.
	 */
	private FragmentHelper fragmentHelper;
	private PlaylistFragment playlistFragment;
	private FavoriteFragment favoriteFragment;
	private GenreFragment genreFragment;

	private EditText searchText;
	private View container;
	private ListView videoList;
	private ExpandableListView categoryList;

	private YoutubeVideoAdapter videoAdapter;
	/**
	 * Backing list shared with videoAdapter; it is cleared and appended only inside runOnUiThread,
	 * so the adapter never sees it change off the main thread.
	 */
	private final ArrayList<Video> videos = new ArrayList<Video>();
	/**
	 * Keeps the last search, which getNextSearchVideos continues and getTotalResults bounds;
	 * worker threads lock on it so two fetches never interleave.
	 */
	private final YoutubeClient videoRepository = new YoutubeClient();
	/**
	 * Set before a fetch starts and cleared when its rows arrive, so scroll events in between
	 * cannot start a second page load.
	 */
	private boolean videosLoading = false;
	private boolean videosScrolledToEnd = false;

	private StartAppAd startAppAd;
	/**
	 * Starts as the playlists tab, matching the showTab call at the end of onCreate.
	 */
	private int currentTab = R.id.btnTabPlaylists;

	/**
	 * Registered only between onResume and onPause.
	 */
	private BroadcastReceiver videoBookmarkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshVideoBookmarks();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaSourceResolver.exitIfPackageInvalid(this);
		setContentView(R.layout.main2);

		// The ad config is fetched on its own thread so onCreate does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdHelper.fetchAdConfig();
			}
		}).start();
		// Without a connection a dialog is shown, but setup still continues.
		if (!MediaSourceResolver.isNetworkConnected(this)) {
			MediaSourceResolver.showNoInternetDialog(this);
		}
		startAppAd = new StartAppAd(this);

		searchText = (EditText) findViewById(R.id.etSearch);
		container = findViewById(R.id.container);
		videoList = (ListView) findViewById(R.id.lvVideos);
		categoryList = (ExpandableListView) findViewById(R.id.elvCategories);
		// Tab buttons reach the default branch of onClick, where the button id itself is the tab
		// id passed to showTab.
		for (int id : new int[] { R.id.btnSearch, R.id.btnTabPlaylists, R.id.btnTabVideos, R.id.btnTabFavorites,
				R.id.btnTabGenres, R.id.btnTabCategories, R.id.btnRate }) {
			findViewById(id).setOnClickListener(this);
		}

		// The adapter wraps the same videos list, so appending to it and calling
		// notifyDataSetChanged redraws the rows.
		videoAdapter = new YoutubeVideoAdapter(this, videos);
		videoList.setAdapter(videoAdapter);
		videoList.setOnItemClickListener(this);
		videoList.setOnScrollListener(this);

		// Group order is categories, popular songs, popular artists; onChildClick reads the
		// clicked Category back through the adapter's getChild.
		List<CategoryGroup> groups = new ArrayList<CategoryGroup>();
		groups.add(new CategoryGroup("CATEGORIES", Arrays.asList(CategoryConstants.categories)));
		groups.add(CategoryPresets.createPopularSongsGroup());
		groups.add(CategoryPresets.createPopularArtistsGroup());
		categoryList.setAdapter(new CategoryExpandableAdapter(this, groups));
		categoryList.setOnChildClickListener(this);

		fragmentHelper = new FragmentHelper(this, R.id.container);
		playlistFragment = PlaylistFragment.newInstance(null);
		favoriteFragment = FavoriteFragment.newInstance(null);
		genreFragment = new GenreFragment();
		showTab(R.id.btnTabPlaylists);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Broadcasts sent while paused are missed, so the refresh right after registering picks up
		// any bookmark changes made meanwhile.
		registerReceiver(videoBookmarkReceiver, new IntentFilter("action.reload.video.bookmarked"));
		refreshVideoBookmarks();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(videoBookmarkReceiver);
	}

	private void showTab(int tab) {
		currentTab = tab;
		// All three views are hidden first so exactly one is visible afterwards; any id not
		// matched below, such as the playlists button, falls to the playlist fragment.
		container.setVisibility(View.GONE);
		videoList.setVisibility(View.GONE);
		categoryList.setVisibility(View.GONE);
		if (tab == R.id.btnTabVideos) {
			videoList.setVisibility(View.VISIBLE);
		} else if (tab == R.id.btnTabCategories) {
			categoryList.setVisibility(View.VISIBLE);
		} else {
			// For example btnTabGenres selects genreFragment, while btnTabPlaylists matches
			// neither test and gets playlistFragment.
			Fragment fragment = tab == R.id.btnTabFavorites ? favoriteFragment
					: tab == R.id.btnTabGenres ? genreFragment : playlistFragment;
			fragmentHelper.replaceFragment(fragment, false);
			container.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			// Trimming turns whitespace-only input into an empty string, which search ignores on
			// every tab except favourites.
			search(searchText.getText().toString().trim());
			break;
		case R.id.btnRate:
			StoreLauncher.open(this, getPackageName());
			break;
		default:
			showTab(v.getId());
			break;
		}
	}

	/**
	 * Acts on the tab shown: searches playlists or videos, or filters the favourites. On the other
	 * tabs, a search goes to the playlists.
	 */
	private void search(String text) {
		// The favourites filter is applied even with empty text.
		if (currentTab == R.id.btnTabFavorites) {
			favoriteFragment.applyFilter(text);
		} else if (text.length() > 0) {
			if (currentTab == R.id.btnTabVideos) {
				loadVideos(text);
			} else {
				searchPlaylists(text);
			}
		}
	}

	private void searchPlaylists(String text) {
		// executePendingTransactions makes the fragment replace happen now, before searchPlaylists
		// is called on the fragment.
		if (currentTab != R.id.btnTabPlaylists) {
			showTab(R.id.btnTabPlaylists);
			getSupportFragmentManager().executePendingTransactions();
		}
		playlistFragment.searchPlaylists(text, 1);
	}

	/**
	 * Searches videos for the text; with null, appends the next page of the last search until the
	 * list holds the search's total.
	 */
	private void loadVideos(final String text) {
		// Only a continuation can stop here: with a total of 50 and 50 rows held, a null call
		// shows the toast and loads nothing.
		if (text == null && videos.size() >= videoRepository.getTotalResults()) {
			Toast.makeText(this, "No more result!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Set before the thread starts so further idle scroll events are ignored at once.
		videosLoading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The lock serialises fetches on the shared repository; the posted UI update runs
				// later on the main thread.
				synchronized (videoRepository) {
					final List<Video> results = text == null ? videoRepository.getNextSearchVideos()
							: videoRepository.searchVideos(text);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							videosLoading = false;
							// A new search replaces the rows and jumps to the top; a next page is
							// appended without moving the list.
							if (text != null) {
								videos.clear();
							}
							videos.addAll(results);
							videoAdapter.notifyDataSetChanged();
							if (text != null) {
								videoList.setSelection(0);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Reads the bookmarked video ids from the database and hands them, joined with ';', to the
	 * video adapter, which sets the row flags from them.
	 */
	private void refreshVideoBookmarks() {
		// The database query runs off the main thread; only the adapter update is posted back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Video> favorites = DatabaseManager.getInstance(Main2.this).getDaoSession().getVideoDao()
						.queryBuilder().where(VideoDao.Properties.IsFavorite.eq(true)).list();
				final StringBuilder ids = new StringBuilder();
				for (Video video : favorites) {
					// Ids "a1" and "b2" give "a1;b2;"; no favourites gives an empty string.
					ids.append(video.getYoutubeId()).append(";");
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						videoAdapter.setBookmarkedIds(ids.toString());
						videoAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The player gets a copy, so later page appends to videos do not change the list it was
		// given; position indexes that same order.
		MediaSourceResolver.openPlayerActivity(this, null, new ArrayList<Video>(videos), position);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 10, 5 visible, 15 in total gives true; an empty list never counts
		// as at the end.
		videosScrolledToEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Rows come only from a search, so a list scrolled to its end has a search to continue.
		if (videosScrolledToEnd && scrollState == SCROLL_STATE_IDLE && !videosLoading) {
			loadVideos(null);
		}
	}

	/**
	 * A category with a playlist of its own opens it in the player; any other searches playlists
	 * by its name.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Category category = (Category) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		String playlistId = CategoryConstants.playlistIds.get(category.getId());
		if (playlistId != null) {
			// Built with server id 0, not -1, so Main3 does not treat it as the cached entry; the
			// empty video list leaves the player screen to load the playlist's videos itself.
			PlayListTop playlist = new PlayListTop(0l, 0l, category.getName(), false, playlistId, "");
			MediaSourceResolver.openPlayerActivity(this, playlist, new ArrayList<Video>(), 0);
		} else {
			// The name is put in the search box so the search button repeats the same search.
			searchText.setText(category.getName());
			searchPlaylists(category.getName());
		}
		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Broadcasts the stop action and shows the StartApp ad before finishing; the default back
		// handling is never called here.
		sendBroadcast(new Intent("action.media.stop.service"));
		AdHelper.showStartAppAd(startAppAd);
		finish();
	}
}
