/*
 * Shows whether one playlist is bookmarked and lets the user toggle it. A click asks
 * MediaSourceResolver to confirm adding or removing the bookmark, passing this fragment as the
 * PlayListListener. Its callbacks then flip the playlist's favorite flag and redraw the label and
 * flag icon on the UI thread.
 */
package com.calteto.pro.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calteto.pro.ads.AdHelper;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.utils.MediaSourceResolver;
import com.calteto.pro.utils.PlayListListener;

import jp.itune.radio.R;

public class BookmarkFragment extends BaseFragment implements View.OnClickListener, PlayListListener{
	private Button favoriteButton;
	private TextView bookmarkText;
	
	@Override
	protected void initViews(View view) {
		favoriteButton = (Button) view.findViewById(R.id.btnFavorite);
		bookmarkText = (TextView) view.findViewById(R.id.tvBookmark);
		
		favoriteButton.setOnClickListener(this);
		bookmarkText.setOnClickListener(this);
		// setPlayList may already have run before the views existed, so the state is drawn again
		// now that they are bound.
		updateBookmarkState();
		AdHelper.loadBannerAd(activity, view);
	}
	
	private PlayListTop playList;
	
	public static BookmarkFragment newInstance(PlayListTop playList){
		BookmarkFragment fragment = new BookmarkFragment();
		fragment.setPlayList(playList);
		return fragment;
	}
	
	private void updateBookmarkState(){
		// Does nothing until initViews has bound the views. With no playlist, only the label is
		// set and the button keeps its current background.
		if(bookmarkText != null){
			if(this.playList != null){
				if(playList.getIsFavorite()){
					bookmarkText.setText(activity.getString(R.string.is_bookmarked));
					favoriteButton.setBackgroundResource(R.drawable.ic_flag_focus);
				}
				else{
					bookmarkText.setText(activity.getString(R.string.is_not_bookmarked));
					favoriteButton.setBackgroundResource(R.drawable.ic_flag);
				}
			}
			else{
				bookmarkText.setText(activity.getString(R.string.is_not_bookmarked));
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_top_book_mark;
	}
	
	public void setPlayList(PlayListTop playList) {
		this.playList = playList;
		updateBookmarkState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnFavorite:
		case R.id.tvBookmark:
			if(playList != null){
				 if(playList.getIsFavorite()){
					 MediaSourceResolver.confirmRemovePlaylistBookmark(activity, playList, this);
				 }
				 else {
					 MediaSourceResolver.confirmBookmarkPlaylist(activity, playList, this);
				 } 
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPlayListAdded(PlayListTop playList) {
		// The stored playlist is updated, not the argument. The redraw is posted to the UI thread
		// so the views are touched there, whichever thread calls back; the removal callback below
		// works the same way.
		this.playList.setIsFavorite(true);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateBookmarkState();
			}
		});
	}

	@Override
	public void onPlayListRemoved(PlayListTop playList) {
		this.playList.setIsFavorite(false);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateBookmarkState();
			}
		});
	}
}
