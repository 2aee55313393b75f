/*
 * Lists playlists with a bookmark flag button and a text filter over their names. Three lists are
 * kept: the ArrayAdapter's own list holds the rows now shown, items holds the full unfiltered set,
 * and lowerCaseNames holds each item's lowercased name at the same index. setPlaylists rebuilds
 * all three, the filter narrows the shown rows by matching the query against lowerCaseNames, and
 * onPlayListRemoved drops a playlist from all three. Changes to items and lowerCaseNames happen
 * while holding the adapter's lock, which the filtering also takes.
 */
package com.calteto.pro.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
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
import java.util.List;

import jp.itune.radio.R;

public class FavoriteAdapter extends ArrayAdapter<PlayListTop> implements PlayListListener{	
	private LayoutInflater inflater;
	/**
	 * Starts at -1 so the first row bound, at position 0, counts as scrolling down and gets the
	 * up-from-bottom animation.
	 */
	private int lastPosition = -1;
	private Activity activity;
	private ImageLoadingHelper imageCache;
	private KeywordSearcher searcher;
	private ArrayList<PlayListTop> items = new ArrayList<>();
	/**
	 * Index i here always belongs to items.get(i); every add and remove touches both lists at the
	 * same index.
	 */
	private List<String> lowerCaseNames = new ArrayList<>();

	public FavoriteAdapter(Activity activity, ArrayList<PlayListTop> lists) {
		super(activity, R.layout.item_top_playlist, lists);
		this.activity = activity;	
		inflater = activity.getLayoutInflater();
		final int imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.image_film_width);
		final int imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.image_film_height);
		imageCache = new ImageLoadingHelper(this.activity, 8, imageWidth, imageHeight);
		
		// The same list reaches both the base class and setPlaylists, which copies it before
		// clearing, so the rows survive the clear.
		setPlaylists(lists);
	}	
	
	@Override
	public Filter getFilter() {		
		 // A new Filter is made on each call; Android's Filter runs performFiltering on a worker
		 // thread and publishResults on the UI thread.
		 return new Filter() {           
	            @SuppressWarnings("unchecked")
				@Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {	                
	            	try{
	            		// Replaces the shown rows with the result list; if results.values is null
	            		// the loop throws NullPointerException, which is caught and logged,
	            		// leaving the shown rows empty.
	            		clear();
	            		for (PlayListTop filterResult : (ArrayList<PlayListTop>) results.values){
	            			add(filterResult);
	            		}
	                	notifyDataSetChanged();	         
	            	}catch(NullPointerException e){
	            		e.printStackTrace();
	            	}	                
	            }
	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {	                
	                FilterResults results = new FilterResults();                
	                // Holding the adapter's lock keeps setPlaylists and the removal callback from
	                // changing items and lowerCaseNames while the scan walks them by index.
	                synchronized (FavoriteAdapter.this) {
		                // An empty or all-space query publishes the full set; a shallow copy of
		                // items is returned so later changes to items don't alter the published
		                // list.
		                if(!TextUtils.isEmpty(constraint) && !TextUtils.isEmpty(constraint.toString().trim())){
		                	try{
		                		// The text is trimmed and lowercased, so a query like " rock" matches "Rock".
		                		String keywords = constraint.toString().trim().toLowerCase();
		                		Log.i("Search", "Searched text: " + keywords);	
		                		ArrayList<PlayListTop> matchList = new ArrayList<PlayListTop>();		
	                		
		                		// A fresh searcher is built for each query with the query as its
		                		// only keyword; a name counts as a match when searching it yields
		                		// at least one hit.
		                		searcher = new KeywordSearcher();	
		                		searcher.addKeyword(keywords.getBytes(), keywords);		                		
		                		searcher.prepare();
		                		// index starts at -1 and is bumped before use, so it always equals
		                		// res's position in items. Example: query "rock" against names
		                		// "Rock Hits" and "Jazz" gives a hit on "rock hits" and none on
		                		// "jazz", so only the first playlist is published.
		                		int index = -1;
		                		for (PlayListTop res: items){	                			
		                			index += 1;
		                			Iterator<?> iterator = searcher.search(lowerCaseNames.get(index).getBytes());		 
		                			if(iterator.hasNext()){
		                				matchList.add(res);
		                			}
		                        }
	                		
		                		results.count = matchList.size();
			                	results.values = matchList;    
		                	}catch(OutOfMemoryError e){
		                		e.printStackTrace();
		                		results.count = items.size();
			                	results.values = items.clone();    
		                	}
		                } else{        	                	
		                	results.count = items.size();
		                	results.values = items.clone();	                	
		                }	        
	                }
	                return results;
	            }	                
	        };
	}
	
	public synchronized void setPlaylists(List<PlayListTop> lists){	
		// Copy first: the given list may be the adapter's own backing list, which clear() empties
		List<PlayListTop> source = new ArrayList<>(lists);
		lowerCaseNames.clear();
		items.clear();
		clear();
		
		for(PlayListTop playlist: source){			
			items.add(playlist);
			lowerCaseNames.add(playlist.getName().toLowerCase());
			add(playlist);
		}
		notifyDataSetChanged();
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
		
		// Direction follows scrolling: binding position 5 after 4 slides up from the bottom,
		// binding 3 after 4 slides down from the top.
		Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);		
		convertView.startAnimation(animation);		
		lastPosition = position;
		
		final PlayListTop playlist = getItem(position);
		holder.title.setText(playlist.getName());
		bindFavoriteButton(playlist, holder);
		
		boolean isSpecialItem = false;				
		// A YouTube id of "-1" marks a special row with the launcher icon and a red title; a fixed
		// set of other known ids use bundled drawables, and every other playlist shows its own
		// thumbnail.
		if (playlist.getYoutubeId().equals("-1"))
		{
			imageCache.display(holder.icon, R.drawable.ic_launcher);
			isSpecialItem = true;			
		}
		else if (playlist.getYoutubeId().equals("PLvLX2y1VZ-tGEIwy9yX0CiZEaIWatHo7R"))
		{
			// Country Music
			imageCache.display(holder.icon, R.drawable.country_music);
		}
		else if (playlist.getYoutubeId().equals("PLFPg_IUxqnZM3uua-YwStHJ1qmlQKBnh0"))
		{
			// Electronic Music
			imageCache.display(holder.icon, R.drawable.electronic_music);
		}
		else if (playlist.getYoutubeId().equals("PLcfQmtiAG0X86jeHk7Tbhjqr6HaYLvZ-c"))
		{
			// Latin Music
			imageCache.display(holder.icon, R.drawable.latin_music);
		}
		else if (playlist.getYoutubeId().equals("PLDcnymzs18LXX8I3ERVq0cgWnHE5ARBRc"))
		{
			// Pop songs
			imageCache.display(holder.icon, R.drawable.pop_music);
		}
		else if (playlist.getYoutubeId().equals("PLWNXn_iQ2yrLNCKeW9Pogt_5_3I8ocrm4"))
		{
			// R&B songs
			imageCache.display(holder.icon, R.drawable.r_b_music);
		}
		else if (playlist.getYoutubeId().equals("PLH6pfBXQXHEDerzgz13A0nnKvepESBsqj"))
		{
			// Rap Songs
			imageCache.display(holder.icon, R.drawable.rap_music);
		}
		else if (playlist.getYoutubeId().equals("PLYAYp5OI4lRKYdabHhGnCKUT2MiiYP-KB"))
		{
			// Reggae Songs
			imageCache.display(holder.icon, R.drawable.reggae_music);
		}
		else if (playlist.getYoutubeId().equals("PLhd1HyMTk3f6eUiVu0ZBtkn3JH6J6U1W_"))
		{
			// Rock Songs
			imageCache.display(holder.icon, R.drawable.rock_music);
		}
		else
		{
			isSpecialItem = false;
			imageCache.display(holder.icon, playlist.getImageThumb());
		}
		
		// Both colours are set because a recycled row would otherwise keep the previous playlist's
		// title colour.
		if (isSpecialItem)
		{
			holder.title.setTextColor(getContext().getResources().getColor(R.color.red));
		}
		else
		{
			holder.title.setTextColor(getContext().getResources().getColor(R.color.black));
		}	
			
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
			// Each branch sets a new listener on every bind, so the button always acts on the
			// playlist now in the row; passing this adapter brings the add or remove callback back
			// here.
			holder.favoriteButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					MediaSourceResolver.confirmRemovePlaylistBookmark(activity, playlist, FavoriteAdapter.this);
				}
			});
			
		}else{
			holder.favoriteButton.setBackgroundResource(R.drawable.ic_flag);
			holder.favoriteButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					MediaSourceResolver.confirmBookmarkPlaylist(activity, playlist, FavoriteAdapter.this);
				}
			});
			
		}
	}
	
	@Override
	public void onPlayListAdded(final PlayListTop playlist) {		
		// Only redraws, on the UI thread where adapter views are updated; bindFavoriteButton then
		// reads each playlist's current favourite flag.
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
				// The playlist leaves the shown rows and the full set, so no filter shows it again.
				remove(playlist);
				synchronized (FavoriteAdapter.this) {
					// indexOf compares with equals; a playlist not in the full set gives -1 and
					// nothing changes, and removing the same index from both lists keeps them
					// aligned.
					int index = items.indexOf(playlist);
					if (index >= 0) {
						items.remove(index);
						lowerCaseNames.remove(index);
					}
				}
				notifyDataSetChanged();
			}
		});
	}
}
