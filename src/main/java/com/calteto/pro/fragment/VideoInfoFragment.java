/*
 * Shows one video's title, thumbnail, description, and view, like and dislike counts, plus a
 * banner ad. The video can arrive through newInstance before the view exists, or later through
 * setVideo. initViews fills the views when a video is already set and shows placeholders
 * otherwise; setVideo refills them only once the views exist. The thumbnail runs a rotation
 * animation.
 */
package com.calteto.pro.fragment;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calteto.pro.ads.AdHelper;
import com.calteto.pro.data.Video;
import com.calteto.pro.utils.caching.ImageLoadingHelper;
import com.calteto.pro.utils.caching.ImageViewForCaching;

import java.math.BigInteger;

import jp.itune.radio.R;

public class VideoInfoFragment extends BaseFragment {

	private TextView titleView;
	private TextView viewsCount;
	private TextView likeCount;
	private TextView dislikeCount;
	private TextView description;
	private ImageViewForCaching thumbnail;
	private ProgressBar progressBar;

	private ImageLoadingHelper imageLoader;
	private Animation rotateAnimation;

	private Video video;

	public VideoInfoFragment() {
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_top_information;
	}

	@Override
	protected void initViews(View view) {
		titleView = (TextView) view.findViewById(R.id.tvVideoName);
		thumbnail = (ImageViewForCaching) view.findViewById(R.id.ivIcon);
		progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);
		// Links the progress bar to the thumbnail through its tag; only the thumbnail is passed to
		// imageLoader.display.
		thumbnail.setTag(progressBar);
		description = (TextView) view.findViewById(R.id.tvDescription);
		likeCount = (TextView) view.findViewById(R.id.tvLikeCount);
		dislikeCount = (TextView) view.findViewById(R.id.tvDislikeCount);
		viewsCount = (TextView) view.findViewById(R.id.tvTotalViews);
		description.setMovementMethod(new ScrollingMovementMethod());

		// Width and height both use the big icon dimension.
		imageLoader = new ImageLoadingHelper(activity,
				8, activity.getResources()
						.getDimensionPixelSize(R.dimen.icon_big_size),
				activity.getResources()
						.getDimensionPixelSize(R.dimen.icon_big_size));
		rotateAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.rotate_infinte);
		thumbnail.startAnimation(rotateAnimation);
		if (video != null) {
			populateViews();
		} else {
			showEmptyState();
		}
		AdHelper.loadBannerAd(activity, view);
	}

	private void populateViews() {
		description.setText(video.getInformation());
		dislikeCount.setText(formatCount(video.getDislikeCount()));
		likeCount.setText(formatCount(video.getLikeCount()));
		viewsCount.setText(formatCount(video.getViewCount()) + " views");

		titleView.setText(video.getName());
		imageLoader.display(thumbnail, video.getHighThumbnailUrl());
	}

	/**
	 * A null count shows as "0". Other counts get the default locale's grouping separators, e.g.
	 * 1234567 becomes "1,234,567" in an English locale.
	 */
	private String formatCount(BigInteger count) {
		return count == null ? "0" : String.format("%,d", count);
	}

	/**
	 * Leaves the title and thumbnail unchanged.
	 */
	private void showEmptyState() {
		description.setText("Unknown");
		dislikeCount.setText("0");
		likeCount.setText("0");
		viewsCount.setText("0 views");
	}

	public static VideoInfoFragment newInstance(Video video) {
		VideoInfoFragment vif = new VideoInfoFragment();
		vif.setVideo(video);
		return vif;
	}

	public void setVideo(Video video) {
		this.video = video;
		// description is assigned in initViews, so a non-null value means the views exist; before
		// that the video is only stored, and initViews fills the views from it.
		if (description != null) {
			populateViews();
		}
	}
}
