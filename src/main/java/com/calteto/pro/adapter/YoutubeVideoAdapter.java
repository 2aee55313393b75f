/*
 * Shows videos with a thumbnail, title and bookmark flag button, recomputing each video's
 * favourite flag at bind time from the bookmarkedIds string set through setBookmarkedIds. Rows
 * come from the ArrayAdapter list passed to the constructor and are recycled through YoutubeHolder
 * tags. Thumbnails go through an ImageLoadingHelper built with download switched off and cleared
 * in finalize. Flag clicks go through MediaSourceResolver with this adapter as the listener; its
 * add and remove callbacks only redraw, so the flag shown after a change comes from bookmarkedIds
 * at that time.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calteto.pro.data.Video;
import com.calteto.pro.utils.MediaSourceResolver;
import com.calteto.pro.utils.VideoListener;
import com.calteto.pro.utils.caching.ImageLoadingHelper;
import com.calteto.pro.utils.caching.ImageViewForCaching;
import com.calteto.pro.utils.keywordsearch.KeywordSearcher;

import java.util.ArrayList;
import java.util.Iterator;

import jp.itune.radio.R;

/**
 * Video rows whose bookmark flag is worked out from bookmarkedIds on every bind.
 */
public class YoutubeVideoAdapter extends ArrayAdapter<Video> implements VideoListener {	
		
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Starts at -1 so the first row bound, at position 0, gets the up-from-bottom animation.
	 */
	private int lastPosition = -1;
	private ImageLoadingHelper imageCache;	
	/**
	 * Replaced on every bind and used only inside getView.
	 */
	private KeywordSearcher searcher;
	/**
	 * The string each row's YouTube id is searched for; it stays empty until setBookmarkedIds is
	 * called.
	 */
	private String bookmarkedIds = "";	

	public YoutubeVideoAdapter(Activity activity, ArrayList<Video> videos) {
		super(activity, R.layout.item_top_youtube_list, videos);		
		inflater = activity.getLayoutInflater();
		
		final int imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.image_film_width);
		final int imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.image_film_height);
		imageCache = new ImageLoadingHelper(activity.getApplicationContext(), 8, imageWidth, imageHeight);
		imageCache.setAllowDownload(false);
		this.activity = activity;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		imageCache.clear();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		YoutubeHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_top_youtube_list, null);
			holder = new YoutubeHolder();
			holder.favoriteButton = (Button)convertView.findViewById(R.id.btnBookmarks);
			holder.favoriteButton.setFocusable(false);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.pbLoading);
			holder.icon = (ImageViewForCaching)convertView.findViewById(R.id.ivIcon);
			holder.icon.setTag(holder.progress);
			holder.title = (TextView)convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);			
		} else {
			holder = (YoutubeHolder)convertView.getTag();
		}
		
		// A position above the last bound one slides up from the bottom; a lower one slides down
		// from the top.
		Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);		
		convertView.startAnimation(animation);		
		lastPosition = position;
		
		final Video video = getItem(position);
		imageCache.display(holder.icon, video.getMediumThumbnailUrl());
		holder.title.setText(video.getName());
		
		// Each bind builds a searcher for this video's YouTube id and scans bookmarkedIds for it.
		// Any hit marks the video as a favourite and no hit clears the flag, overwriting any flag set
		// elsewhere on the shared Video object.
		searcher = new KeywordSearcher();	
		searcher.addKeyword(video.getYoutubeId().getBytes(), video.getYoutubeId());		                		
		searcher.prepare();
		// Example: with bookmarkedIds "x1;y2" and a video id "y2" the search hits and the video is
		// flagged; an id absent from the string is unflagged even if it was flagged before.
		Iterator<?> iterator = searcher.search(bookmarkedIds.getBytes());		 
		if(iterator.hasNext()){
			video.setIsFavorite(true);
		}else{
			video.setIsFavorite(false);
		}
		
		// The flag read here is the one just computed, and each branch sets a fresh listener so a
		// recycled button acts on this row's video.
		if(video.getIsFavorite()) {
			holder.favoriteButton.setBackgroundResource(R.drawable.ic_flag_focus);
			holder.favoriteButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					MediaSourceResolver.confirmRemoveVideoBookmark(YoutubeVideoAdapter.this.getContext(), video, YoutubeVideoAdapter.this);
				}
			});
			
		} else {
			holder.favoriteButton.setBackgroundResource(R.drawable.ic_flag);
			holder.favoriteButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// getContext() is the activity passed to super in the constructor, so the cast
					// to Activity holds.
					MediaSourceResolver.confirmBookmarkVideo((Activity)YoutubeVideoAdapter.this.getContext(), video, YoutubeVideoAdapter.this);
				}
			});					
		}			

		return convertView;
	}
	
	@Override
	public void onVideoAdded(final Video video) {
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Redraw only, on the UI thread; getView then recomputes each flag from
				// bookmarkedIds.
				notifyDataSetChanged();				
			}
		});		
	}

	@Override
	public void onVideoRemoved(final Video video) {
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				notifyDataSetChanged();				
			}
		});		
	}
	
	private class YoutubeHolder{
		ImageViewForCaching icon;
		ProgressBar progress;
		TextView title;
		Button favoriteButton;
	}
	
	public void setBookmarkedIds(String bookmarkedIds){
		// Nothing is redrawn here; the new string takes effect on the next getView, for example
		// after notifyDataSetChanged.
		this.bookmarkedIds = bookmarkedIds;
	}
}
