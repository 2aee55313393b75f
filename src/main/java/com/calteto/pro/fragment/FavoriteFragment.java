/*
 * Shows the playlists marked as favourite in the local database, in a grid or a list depending on
 * the layout. Each onResume starts a background query ordered by name and puts a "Cached Mp3"
 * entry at index 0. The result goes to the adapter on the UI thread, and the stored search text is
 * then applied again. A tap opens the player with the tapped playlist and an empty video list.
 */
package com.calteto.pro.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.calteto.pro.adapter.FavoriteAdapter;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.PlayListTopDao;
import com.calteto.pro.data.Video;
import com.calteto.pro.utils.DatabaseManager;
import com.calteto.pro.utils.MediaSourceResolver;
import com.calteto.pro.utils.TraceLog;

import java.util.ArrayList;
import java.util.List;

import jp.itune.radio.R;

public class FavoriteFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private DatabaseManager databaseManager;

    private FavoriteAdapter adapter;

    private AbsListView listView;
    /**
     * Last text passed to applyFilter; it is applied again after each reload, so a filter survives
     * onResume.
     */
    private String searchQuery = "";

    public FavoriteFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initViews(View view) {
        databaseManager = DatabaseManager.getInstance(activity);
        listView = (AbsListView) view.findViewById(R.id.lvList);

        if (adapter == null) {
            adapter = new FavoriteAdapter(activity, new ArrayList<PlayListTop>());
        }

        // The lvList view may be a GridView or a ListView depending on the layout; a view of any
        // other type gets no adapter.
        if (listView instanceof GridView) {
            ((GridView) listView).setAdapter(adapter);
        } else if (listView instanceof ListView) {
            ((ListView) listView).setAdapter(adapter);
        }

        listView.setOnItemClickListener(this);
    }

    private void loadFavorites() {
        TraceLog.logInfo("load all favorite");
        // The database query runs off the UI thread; its results reach the adapter only through
        // runOnUiThread.
        new Thread(new Runnable() {

            public void run() {
                final List<PlayListTop> favorites = databaseManager.getDaoSession().getPlayListTopDao()
                        .queryBuilder().where(PlayListTopDao.Properties.IsFavorite.eq(true))
                        .orderAsc(PlayListTopDao.Properties.Name).list();

                // the cached mp3 entry always comes first
                favorites.add(0, new PlayListTop(-1l, -1l,"Cached Mp3", true, "-1",""));
                // The new list is set before applyFilter runs, so the stored query filters the
                // fresh rows and not the old ones.
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        adapter.setPlaylists(favorites);
                        adapter.notifyDataSetChanged();
                        applyFilter(searchQuery);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavorites();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_top_my_favorite;
    }

    /**
     * The text is stored even when the adapter is null, so the first load after the view exists
     * still applies it.
     */
    public void applyFilter(String searchQuery) {
        this.searchQuery = searchQuery;
        if (adapter != null) {
            adapter.getFilter().filter(searchQuery);
        }
    }

    public static FavoriteFragment newInstance(List<PlayListTop> playlists) {
        FavoriteFragment fragment = new FavoriteFragment();
        return fragment;
    }

    /**
     * Opens the player with the tapped playlist, an empty video list and start index 0.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ArrayList<Video> list = new ArrayList<Video>();
        PlayListTop item = adapter.getItem(position);

        MediaSourceResolver.openPlayerActivity(activity, item,list, 0);
    }

}
