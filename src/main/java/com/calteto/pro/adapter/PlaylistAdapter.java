/*
 * Shows playlists with a bookmark flag button, working out each row's flag at bind time from the
 * bookmarkedIds string. The rows live in the ArrayAdapter list passed to the constructor;
 * setBookmarkedIds only swaps the string, and later getView calls apply it. Flag clicks go through
 * MediaSourceResolver with this adapter as the listener, and its add and remove callbacks redraw
 * the list, dropping a removed playlist only when filtering was enabled.
 */
package com.calteto.pro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.utils.MediaSourceResolver;
import com.calteto.pro.utils.PlayListListener;
import com.calteto.pro.utils.caching.ImageLoadingHelper;
import com.calteto.pro.utils.keywordsearch.KeywordSearcher;

import java.util.ArrayList;
import java.util.Iterator;

import jp.itune.radio.R;

/**
 * Playlist rows whose bookmark flag is worked out from bookmarkedIds on every bind. filterEnabled
 * decides whether a removal also drops the row.
 */
public class PlaylistAdapter extends ArrayAdapter<PlayListTop> implements PlayListListener{	
	private LayoutInflater inflater;
	/**
	 * Starts at -1 so the first row bound, at position 0, gets the up-from-bottom animation.
	 */
	private int lastPosition = -1;
	private Activity activity;
	private ImageLoadingHelper imageCache;
	/**
	 * Replaced on every getView and used only inside it.
	 */
	private KeywordSearcher searcher;
	private boolean filterActive = false;	
	/**
	 * The bookmarked YouTube ids, joined with ';', that each row's id is matched against. It stays
	 * empty until setBookmarkedIds is called.
	 */
	private String bookmarkedIds = "";

	public PlaylistAdapter(Activity activity, ArrayList<PlayListTop> lists, boolean filterEnabled) {
		super(activity, R.layout.item_top_playlist, lists);
		this.activity = activity;	
		inflater = activity.getLayoutInflater();
		this.filterActive = filterEnabled;
		
		final int imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.image_film_width);
		final int imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.image_film_height);
		imageCache = new ImageLoadingHelper(this.activity, 8, imageWidth, imageHeight);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {			
		final PlaylistHolder holder;
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_top_playlist, null);
			holder = new PlaylistHolder();
			holder.title = (TextView)convertView.findViewById(R.id.tvName);
			holder.favoriteButton = (Button)convertView.findViewById(R.id.btnFavorite);
			holder.favoriteButton.setFocusable(false);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.pbLoading);
			holder.icon = (ImageView)convertView.findViewById(R.id.ivIcon);
			holder.icon.setTag(holder.progress);
			convertView.setTag(holder);			
		} else {
			holder = (PlaylistHolder)convertView.getTag();
		}
		
		// A position above the last bound one slides up from the bottom; a lower one slides down
		// from the top.
		Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);		
		convertView.startAnimation(animation);		
		lastPosition = position;
		
		final PlayListTop playlist = getItem(position);
		
		// Each bind builds a searcher for this playlist's YouTube id and scans bookmarkedIds for
		// it. Any hit marks the playlist as a favourite and no hit clears the flag, overwriting
		// whatever flag the item had before.
		searcher = new KeywordSearcher();	
		searcher.addKeyword(playlist.getYoutubeId().getBytes(), playlist.getYoutubeId());		                		
		searcher.prepare();
		// Example: with bookmarkedIds "a1;b2" and a playlist id "b2", the scan finds "b2" and the
		// row is flagged; an id absent from the string is unflagged.
		Iterator<?> iterator = searcher.search(bookmarkedIds.getBytes());		 
		if(iterator.hasNext()){
			playlist.setIsFavorite(true);
		}else{
			playlist.setIsFavorite(false);
		}		
				
				
		holder.title.setText(playlist.getName());
		bindFavoriteButton(playlist, holder);
		// Called on every bind so a recycled icon switches to this playlist's thumbnail.
		imageCache.display(holder.icon, playlist.getImageThumb());
			
		return convertView;
	}
	
	private class PlaylistHolder{
		public TextView title;
		public Button favoriteButton;
		public ImageView icon;
		public ProgressBar progress;
	}
	
	private void bindFavoriteButton(final PlayListTop playlist, PlaylistHolder holder){
		// An id of -1 gets the focused flag, and a recycled row's click listener is cleared.
		if(playlist.getId() != null && playlist.getId() == -1){
			holder.favoriteButton.setBackgroundResource(R.drawable.ic_flag_focus);
			holder.favoriteButton.setOnClickListener(null);
		}else if(playlist.getIsFavorite()){
			holder.favoriteButton.setBackgroundResource(R.drawable.ic_flag_focus);
			holder.favoriteButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					MediaSourceResolver.confirmRemovePlaylistBookmark(activity, playlist, PlaylistAdapter.this);
				}
			});
			
		}else{
			holder.favoriteButton.setBackgroundResource(R.drawable.ic_flag);
			holder.favoriteButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					MediaSourceResolver.confirmBookmarkPlaylist(activity, playlist, PlaylistAdapter.this);
				}
			});
			
		}
	}
	
	@Override
	public void onPlayListAdded(final PlayListTop playlist) {		
		// Only redraws; each row's flag is worked out again from bookmarkedIds in getView.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();	
			}
		});
	}

	@Override
	public void onPlayListRemoved(final PlayListTop playlist) {	
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Without filtering the row stays and is just redrawn, its flag then coming from
				// whatever bookmarkedIds holds at that moment.
				if(filterActive){
					remove(playlist);
				}				
				notifyDataSetChanged();	
			}
		});
	}
		
	/**
	 * Nothing is redrawn here; the new string is used from the next getView on.
	 */
	public void setBookmarkedIds(String bookmarkedIds){
		this.bookmarkedIds = bookmarkedIds;
	}
}
