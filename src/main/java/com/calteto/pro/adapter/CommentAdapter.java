/*
 * Shows YouTube comments in a list, one row per YoutubeComment with the author's avatar, name and
 * comment text. The ArrayAdapter base holds the list passed in, and each getView binds
 * getItem(position) into a recycled row. Avatars go through one ImageLoadingHelper built in the
 * constructor, which uses the default avatar drawable as its placeholder and is cleared in
 * finalize.
 */
package com.calteto.pro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calteto.pro.utils.caching.ImageLoadingHelper;
import com.calteto.pro.utils.caching.ImageViewForCaching;
import com.calteto.pro.youtube.YoutubeComment;

import java.util.ArrayList;

import jp.itune.radio.R;

public class CommentAdapter extends ArrayAdapter<YoutubeComment> {
	
	private LayoutInflater inflater;
	private ImageLoadingHelper imageCache;
	
	public CommentAdapter(Activity activity, ArrayList<YoutubeComment> comments) {
		super(activity, R.layout.item_top_comment, comments);
		inflater = activity.getLayoutInflater();
		
		final int imageWidth = activity.getResources().getDimensionPixelSize(R.dimen.image_chapter_width);
		final int imageHeight = activity.getResources().getDimensionPixelSize(R.dimen.image_chapter_height);
		
		// The helper gets the application context, and its width and height come from the chapter
		// image dimensions.
		imageCache = new ImageLoadingHelper(activity.getApplicationContext(), 8, imageWidth, imageHeight);
		imageCache.setPlaceholder(R.drawable.default_user_avatar);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		if(convertView == null) {
			holder = new CommentHolder();
			convertView = inflater.inflate(R.layout.item_top_comment, null);
			holder.icon = (ImageViewForCaching)convertView.findViewById(R.id.ivIcon);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.pbLoading);
			// The row's progress bar rides on the icon's tag, so code handed only the icon can
			// still reach that row's progress bar.
			holder.icon.setTag(holder.progress);
			holder.comment = (TextView)convertView.findViewById(R.id.tvComment);
			holder.name = (TextView)convertView.findViewById(R.id.tvName);
			
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder)convertView.getTag();
		}
		
		
		final YoutubeComment comment = getItem(position);
		// Called on every bind, so a recycled row's icon is pointed at the new comment's thumbnail
		// instead of keeping the previous one.
		imageCache.display(holder.icon, comment.getThumbnailUrl());
		holder.comment.setText(comment.getComment());
		
		holder.name.setText(comment.getUserName());
			
		return convertView;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		imageCache.clear();
	}

	private class CommentHolder{
		ImageViewForCaching icon;
		ProgressBar progress;
		TextView comment;
		TextView name;
	}
}
