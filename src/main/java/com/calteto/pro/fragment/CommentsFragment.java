/*
 * Shows a list of YouTube comments. newInstance copies the given comments into a list the fragment
 * owns. initViews binds a CommentAdapter over that same list and loads a banner ad, and later
 * setComments calls refresh the adapter in place.
 */
package com.calteto.pro.fragment;

import android.view.View;
import android.widget.ListView;

import com.calteto.pro.adapter.CommentAdapter;
import com.calteto.pro.ads.AdHelper;
import com.calteto.pro.youtube.YoutubeComment;

import java.util.ArrayList;
import java.util.List;

import jp.itune.radio.R;

public class CommentsFragment extends BaseFragment {

	private ListView listView;
	private CommentAdapter adapter;

	/**
	 * The adapter holds this same list by reference, so it is refilled, never replaced.
	 */
	private ArrayList<YoutubeComment> comments = new ArrayList<YoutubeComment>();

	public CommentsFragment() {
		super();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_top_comments;
	}

	@Override
	protected void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.lvList);

		// The adapter survives view recreation, such as a return from the back stack, so rows
		// already set stay shown.
		if (adapter == null) {
			adapter = new CommentAdapter(activity, comments);
		}
		listView.setAdapter(adapter);

		AdHelper.loadBannerAd(activity, view);
	}

	public static CommentsFragment newInstance(List<YoutubeComment> comments) {
		CommentsFragment fragment = new CommentsFragment();
		fragment.setComments(comments);
		return fragment;
	}

	/**
	 * Copies element by element into the existing list. The adapter is still null when this runs
	 * before the view exists, as it does from newInstance, so only the list is filled then.
	 */
	public void setComments(List<YoutubeComment> comments) {
		this.comments.clear();
		for (YoutubeComment comment : comments) {
			this.comments.add(comment);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
