/*
 * Shows a playlist's videos, with the selected one's title in dark yellow, a bookmark flag button,
 * and for bookmarked videos a label telling whether the video's cache file exists yet. Rows come
 * from the ArrayAdapter list given to the constructor and are recycled through VideoHolder tags.
 * Flag clicks go through MediaSourceResolver with this adapter as the listener, and its add and
 * remove callbacks only redraw the list so each row rereads getIsFavorite.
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

import java.io.File;
import java.util.List;

import jp.itune.radio.R;

public class VideoAdapter extends ArrayAdapter<Video> implements VideoListener {	
		
	private LayoutInflater inflater;
	private Activity activity;
	private int lastPosition = -1;
	private ImageLoadingHelper imageCache;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = 0;	

	public VideoAdapter(Activity activity, List<Video> videos) {
		super(activity, R.layout.item_play_list_videos, videos);		
		inflater = activity.getLayoutInflater();
		
		final int imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.image_chapter_width);
		final int imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.image_chapter_height);
		// Thumbnails load through the application context, sized by the chapter image dimensions.
		imageCache = new ImageLoadingHelper(activity.getApplicationContext(), 16, imageWidth, imageHeight);	
		this.activity = activity;
	}
	
	public void setSelectedPosition(int position){
		// Nothing is redrawn here; the highlight moves when rows are next bound, for example after
		// notifyDataSetChanged.
		selectedPosition = position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoHolder holder;
		if(convertView == null) {
			holder = new VideoHolder();
			convertView = inflater.inflate(R.layout.item_play_list_videos, null);
			holder.icon = (ImageViewForCaching)convertView.findViewById(R.id.ivIcon);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.pbLoading);
			holder.icon.setTag(holder.progress);
			holder.favoriteButton = (Button)convertView.findViewById(R.id.btnFavorite);
			holder.favoriteButton.setFocusable(false);
			holder.cacheStatus = (TextView)convertView.findViewById(R.id.tvCache);
			holder.title = (TextView)convertView.findViewById(R.id.tvChapterName);			
						
			convertView.setTag(holder);
		} else {
			holder = (VideoHolder)convertView.getTag();
		}
		
		// Moving to a higher position slides the row up from the bottom; going back to a lower one
		// slides it down from the top.
		Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);		
		convertView.startAnimation(animation);		
		lastPosition = position;
		
		final Video video = getItem(position);
		holder.title.setText(video.getName());		
		imageCache.display(holder.icon, video.getMediumThumbnailUrl());
		// Both colours are set so a recycled row never keeps another row's highlight.
		if(selectedPosition == position){
			holder.title.setTextColor(getContext().getResources().getColor(R.color.yellow_dark));			
		}else{
			holder.title.setTextColor(getContext().getResources().getColor(R.color.black));
		}
		
		if(video.getIsFavorite()) {
			holder.favoriteButton.setBackgroundResource(R.drawable.ic_flag_focus);
			holder.favoriteButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					MediaSourceResolver.confirmRemoveVideoBookmark(VideoAdapter.this.getContext(), video, VideoAdapter.this);
				}
			});
			
		} else {
			holder.favoriteButton.setBackgroundResource(R.drawable.ic_flag);
			holder.favoriteButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// getContext() returns the activity handed to super in the constructor, so
					// this cast holds.
					MediaSourceResolver.confirmBookmarkVideo((Activity)VideoAdapter.this.getContext(), video, VideoAdapter.this);
				}
			});							
		}		
		
		// The label is hidden for videos that aren't bookmarked; for bookmarked ones it reads
		// "Cached" once a file exists at the path MediaSourceResolver gives for the YouTube id,
		// and "Caching" until then.
		if(!video.getIsFavorite()){			
			holder.cacheStatus.setVisibility(View.GONE);
		}else{
			holder.cacheStatus.setVisibility(View.VISIBLE);
			
			String cacheFilePath = MediaSourceResolver.getCacheFilePath(activity, video.getYoutubeId());
			if(new File(cacheFilePath).exists()){	
				holder.cacheStatus.setText("Cached");
			}else{
				holder.cacheStatus.setText("Caching");
			}
		}		
		return convertView;
	}
	
	@Override
	public void onVideoAdded(final Video video) {
		// Posted to the UI thread, where the list's views are updated; the list's contents are not
		// changed here.
		activity.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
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
	
	private class VideoHolder{
		public ImageViewForCaching icon;
		public ProgressBar progress;
		public Button favoriteButton;
		public TextView title;
		public TextView cacheStatus;
	}	
}
