/*
 * Offers eight genre buttons, and each click builds a PlayListTop for a fixed YouTube playlist and
 * opens the player on it. No database or network work happens here. The playlist object carries a
 * display name and a hard-coded playlist id, and the player gets an empty video list starting at
 * position 0.
 */
package com.calteto.pro.fragment;

import android.view.View;

import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.utils.MediaSourceResolver;

import java.util.ArrayList;

import jp.itune.radio.R;

public class GenreFragment extends BaseFragment implements View.OnClickListener {

	public GenreFragment() {
		// Required empty public constructor
	}

	@Override
	protected void initViews(View view) {
		// All eight buttons share this fragment as their listener and onClick tells them apart by
		// view id, so a new genre needs both a listener here and a case in onClick.
		view.findViewById(R.id.rock_music).setOnClickListener(this);
		view.findViewById(R.id.reggae_music).setOnClickListener(this);
		view.findViewById(R.id.rap_music).setOnClickListener(this);
		view.findViewById(R.id.r_b_music).setOnClickListener(this);
		view.findViewById(R.id.electronic_music).setOnClickListener(this);
		view.findViewById(R.id.pop_music).setOnClickListener(this);
		view.findViewById(R.id.latin_music).setOnClickListener(this);
		view.findViewById(R.id.country_music).setOnClickListener(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_genres;
	}

	@Override
	public void onClick(View v) {
		// Stays null only for unknown ids, and those return before the player is opened.
		PlayListTop playlist = null;
		ArrayList<Video> videos = new ArrayList<>();
		switch (v.getId()){
			case R.id.rock_music:
				// Only the name and the playlist id differ between the cases; the other fields are
				// the same constants in each.
				playlist = new PlayListTop(0l,0l,"Top Rock Music Tracks",false,"PLhd1HyMTk3f6eUiVu0ZBtkn3JH6J6U1W_","");
				break;
			case R.id.reggae_music:
				playlist = new PlayListTop(0l,0l,"Top Reggae Tracks",false,"PLYAYp5OI4lRKYdabHhGnCKUT2MiiYP-KB","");
				break;
			case R.id.rap_music:
				playlist = new PlayListTop(0l,0l,"Top Rap & Hip-Hop Tracks",false,"PLH6pfBXQXHEDerzgz13A0nnKvepESBsqj","");
				break;
			case R.id.r_b_music:
				playlist = new PlayListTop(0l,0l,"Top R&B Tracks",false,"PLWNXn_iQ2yrLNCKeW9Pogt_5_3I8ocrm4","");
				break;
			case R.id.electronic_music:
				playlist = new PlayListTop(0l,0l,"Top Electronic Music Tracks",false,"PLFPg_IUxqnZM3uua-YwStHJ1qmlQKBnh0","");
				break;
			case R.id.pop_music:
				playlist = new PlayListTop(0l,0l,"Top Pop Music Tracks",false,"PLDcnymzs18LXX8I3ERVq0cgWnHE5ARBRc","");
				break;
			case R.id.latin_music:
				playlist = new PlayListTop(0l,0l,"Top Latin Music Tracks",false,"PLcfQmtiAG0X86jeHk7Tbhjqr6HaYLvZ-c","");
				break;
			case R.id.country_music:
				playlist = new PlayListTop(0l,0l,"Top Country Music Tracks",false,"PLvLX2y1VZ-tGEIwy9yX0CiZEaIWatHo7R","");
				break;
			// Clicks from any other view end here without opening the player.
			default:
				return;
		}
		// Starts the player at index 0 of an empty video list.
		MediaSourceResolver.openPlayerActivity(activity, playlist, videos,0);
	}
}
