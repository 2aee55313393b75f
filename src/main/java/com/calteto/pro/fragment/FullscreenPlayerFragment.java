/*
 * Full-screen variant of the player controller. On top of the inherited controls it adds a back
 * button, a vertical volume slider shown on demand, and 360/720 quality buttons. Its own click
 * cases are checked first, and any other id falls through to the parent handler, so chapter, pause
 * and seek buttons behave as in the parent. Repeat and shuffle are looked up here by the same ids
 * the parent binds, so both classes draw the mode on the same buttons.
 */
package com.calteto.pro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calteto.pro.utils.PlaybackEnums;
import com.calteto.pro.utils.TopVerticalSeekBar;
import com.calteto.pro.utils.TraceLog;
import com.calteto.pro.utils.VideoHistory;
import com.calteto.pro.youtube.VideoQuality;

import jp.itune.radio.R;

public class FullscreenPlayerFragment extends FilmPlayerFragment{
	private View headerController;
	private View qualityController;
    private TopVerticalSeekBar volumeSeekBar;
    private View volumeButton;
    private Button quality360Button;
	private Button quality720Button;
	private VideoHistory history;
	private TextView volumeText;
	private Button repeatModeButton;
	private Button shuffleModeButton;
	
	@Override
	protected void initViews(View view) {
		history = new VideoHistory(activity);
		volumeText = (TextView) view.findViewById(R.id.tvVolume);
		qualityController = view.findViewById(R.id.viewVideoQualityController);
		headerController = view.findViewById(R.id.viewHeaderController);
		
		view.findViewById(R.id.btnBack).setOnClickListener(this);
		quality360Button = (Button) view.findViewById(R.id.btnQuality360);
		quality720Button = (Button) view.findViewById(R.id.btnQuality720);
		volumeButton = view.findViewById(R.id.btnVolume);
		volumeSeekBar = (TopVerticalSeekBar) view.findViewById(R.id.sbVolume);
		repeatModeButton = (Button) view.findViewById(R.id.btnRepeat);
		shuffleModeButton = (Button) view.findViewById(R.id.btnShuffle);
		
		quality360Button.setOnClickListener(this);
		quality720Button.setOnClickListener(this);
		volumeButton.setOnClickListener(this);
		repeatModeButton.setOnClickListener(this);
		shuffleModeButton.setOnClickListener(this);
		setupVolumeSlider();
		// The parent binds the shared controls and registers the receiver here. videoNameText is
		// bound only by this call, so it can be made visible only afterwards.
		super.initViews(view);
		videoNameText.setVisibility(View.VISIBLE);
	}
	
	private void setupVolumeSlider() {
		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress runs from 0 to 100 and is stored as a fraction: 65 becomes 0.65 in
				// history and in the service, and the label shows 65. The volume is applied only
				// when the drag ends.
				float volume = seekBar.getProgress() / 100f;
				history.setVolume(volume);
				volumeText.setText("" + (int) (100f * volume));
				if(musicService != null)
					musicService.setVolume(volume);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// During a drag, only the label follows the thumb.
				if(fromUser){
					volumeText.setText("" + progress);
				}
			}
		});
	}
	
	@Override
	protected void updateControls() {
		super.updateControls();
		quality360Button.setBackgroundResource(R.drawable.quality_360_1);
		quality720Button.setBackgroundResource(R.drawable.quality_720_1);
		// High highlights 720, and both Medium and Low highlight 360; any other level leaves both
		// at the unselected images set just above.
		switch (musicService.getQualityLevel()) {
		case High:
			quality720Button.setBackgroundResource(R.drawable.quality_720);
			break;
		case Medium:
		case Low:
			quality360Button.setBackgroundResource(R.drawable.quality_360);
			break;
		default:
			break;
		}
		
    	// The parent's updateControls already drew the mode through its own private method on the
    	// same buttons; this draws it again.
    	showPlaybackMode(musicService.getPlayMode());
	}
	
	/**
	 * A private copy of the parent's method that works on this class's button fields; it does not
	 * override the parent's version.
	 */
	private void showPlaybackMode(PlaybackEnums.RepeatMode mode){
		TraceLog.logInfo("show mode: " + mode.name());
		repeatModeButton.setBackgroundResource(R.drawable.play_restart_on);
		shuffleModeButton.setBackgroundResource(R.drawable.play_shuffle_1);
		switch (mode) {
		case REPEAT:
			repeatModeButton.setBackgroundResource(R.drawable.play_restart);
			break;
		case SHUFFLE:
			shuffleModeButton.setBackgroundResource(R.drawable.play_shuffle_0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnRepeat:
			if(musicService != null ){
				if(musicService.getPlayMode() == PlaybackEnums.RepeatMode.REPEAT){
					intent = new Intent("action.media.play.normal");
					activity.sendBroadcast(intent);
					showPlaybackMode(PlaybackEnums.RepeatMode.NORMAL); 
				}
				else{
					intent = new Intent("action.media.play.repeat");
					activity.sendBroadcast(intent);
					showPlaybackMode(PlaybackEnums.RepeatMode.REPEAT);
				}
			}
	    	break;
		case R.id.btnShuffle:
			if(musicService != null){
				if(musicService.getPlayMode() == PlaybackEnums.RepeatMode.SHUFFLE){
					intent = new Intent("action.media.play.normal");
					activity.sendBroadcast(intent);
					showPlaybackMode(PlaybackEnums.RepeatMode.NORMAL); 
				}
				else {
					intent = new Intent("action.media.play.shuffle");
					activity.sendBroadcast(intent);
					showPlaybackMode(PlaybackEnums.RepeatMode.SHUFFLE);
				}
			}
	    	break;

		case R.id.btnBack:
			activity.finish();
			break;
		case R.id.btnVolume:
			volumeButton.setVisibility(View.GONE);
			volumeSeekBar.setVisibility(View.VISIBLE);
			volumeText.setVisibility(View.VISIBLE);
			// The slider starts from the stored fraction, and the cast truncates toward zero, so
			// 0.5 shows 50.
			int currentVolume = (int) (history.getVolume() * 100f);
			volumeSeekBar.setProgress(currentVolume);
			volumeText.setText(currentVolume + "");
			break;
		case R.id.btnQuality720:
			if(musicService != null){
				// The icons are switched right away instead of waiting for updateControls.
				musicService.setQuality(VideoQuality.Quality.High);
				quality720Button.setBackgroundResource(R.drawable.quality_720);
				quality360Button.setBackgroundResource(R.drawable.quality_360_1);
			}
			break;
		case R.id.btnQuality360:
			if(musicService != null){
				musicService.setQuality(VideoQuality.Quality.Medium);
				quality720Button.setBackgroundResource(R.drawable.quality_720_1);
				quality360Button.setBackgroundResource(R.drawable.quality_360);
			}
			break;
		default:
			// The remaining ids go to the parent, which handles chapter skips, seeking, pause and
			// restart.
			super.onClick(v);
			break;
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_top_film_player_fullscreen;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
