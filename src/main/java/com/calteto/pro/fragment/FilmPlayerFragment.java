/*
 * Playback controller UI for a MusicService: title, elapsed and total time, a seek bar with buffer
 * progress, and buttons for chapter skips, 10-second seeks, play/pause, repeat and shuffle. The
 * service arrives through setMusicService, and most handlers check it for null first, because the
 * receiver and the buttons are live before it is set. State changes reach the screen through a
 * broadcast receiver registered in initViews and unregistered in onDestroy, so those two calls
 * must stay paired. Mode toggles go out as broadcasts, while play, pause, seek and skips call the
 * service directly.
 */
package com.calteto.pro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calteto.pro.services.MusicService;
import com.calteto.pro.utils.MediaSourceResolver;
import com.calteto.pro.utils.PlaybackEnums;
import com.calteto.pro.utils.TraceLog;

import jp.itune.radio.R;

public class FilmPlayerFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
	protected View controllerView;
    protected TextView videoNameText;
    protected TextView playedTimeText;
    protected TextView totalTimeText;
    protected Button previousChapterButton,
                     nextChapterButton,
                     backwardButton,
                     forwardButton,
                     pauseButton,
                     repeatButton,
                     shuffleButton;
    
    protected SeekBar progressBar;
    
    protected MusicService musicService;
    /**
     * Maps each player action to a UI update; error, completion and waiting are only logged.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action.media.ready".equals(action)){
                Log.i("FilmPlayerFragment", "ACTION_MEDIA_READY_TO_PLAY");
                // On ready, playback is started and the duration is read first; refreshVideoInfo
                // then shows the title and icons.
                startPlayback();
                refreshVideoInfo();
            }
            else if("action.media.error".equals(action)){
            	Log.i("FilmPlayerFragment", "ACTION_MEDIA_ERROR");
            }
            else if("action.media.buffering.updated".equals(action)){
            	int percent = intent.getIntExtra("percentUpdate", 0);
            	// A zero or missing percent leaves the previous buffer mark in place.
            	if(percent > 0)
            		updateBufferProgress(percent);
            	Log.d("FilmPlayerFragment", "Buffering update: " + percent);
            }
            else if("action.media.completed".equals(action)){
            	Log.i("FilmPlayerFragment", "ACTION_MEDIA_COMPLETE");
            }
            else if("action.media.waiting.for.loading".equals(action)){
            	TraceLog.logInfo("ACTION_MEDIA_WAITING_FOR_LOADING");
            }
            else if("action.media.progress.updated".equals(action)){
            	updateProgress();
            }
            else if("action.media.video.changed".equals(action)){
            	refreshVideoInfo();
            }
            else if("action.media.controller.ui.reloaded".equals(action)){
            	updateControls();
            	Log.i("FilmPlayerFragment", "ACTION_MEDIA_RELOAD_CONTROLLER");
            }
            else if("action.update.surface.view".equals(action)){
            	Log.i("FilmPlayerFragment", "ACTION_UPDATE_SURFACE_VIEW");
            }
		}
	};
	
	/**
	 * True only while the user drags the seek bar, so onProgressChanged updates the time label for
	 * drags alone.
	 */
	private boolean tracking;
	/**
	 * Milliseconds cached by startPlayback. Both the seek bar maximum and the buffer calculation
	 * use it, so buffer updates that arrive before playback starts compute 0.
	 */
	private int duration = 0;
	
	public FilmPlayerFragment() {
		tracking = false;
	}
	
	private void registerPlayerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.media.buffering.updated");
		filter.addAction("action.media.completed");
		filter.addAction("action.media.error");
		filter.addAction("action.media.ready");
		filter.addAction("action.media.waiting.for.loading");
		filter.addAction("action.media.progress.updated");
		filter.addAction("action.media.video.changed");
		filter.addAction("action.media.controller.ui.reloaded");
		activity.registerReceiver(playerReceiver, filter);
	}
	
	private void bindViews(View parentView){
		controllerView = parentView.findViewById(R.id.viewController);
		videoNameText = (TextView) parentView.findViewById(R.id.tvVideoName);
		playedTimeText = (TextView) parentView.findViewById(R.id.tvPlayedTime);
		totalTimeText = (TextView) parentView.findViewById(R.id.tvTotalTime);
		previousChapterButton = (Button) parentView.findViewById(R.id.btnPreviousChapter);
		nextChapterButton = (Button) parentView.findViewById(R.id.btnNextChapter);
		backwardButton = (Button) parentView.findViewById(R.id.btnBackward);
		forwardButton = (Button) parentView.findViewById(R.id.btnForward);
		pauseButton = (Button) parentView.findViewById(R.id.btnPause);
		progressBar = (SeekBar) parentView.findViewById(R.id.sbFilmProgress);
		repeatButton = (Button) parentView.findViewById(R.id.btnRepeat);
		shuffleButton = (Button) parentView.findViewById(R.id.btnShuffle);
		
		previousChapterButton.setOnClickListener(this);
		nextChapterButton.setOnClickListener(this);
		backwardButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		pauseButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		shuffleButton.setOnClickListener(this);
		progressBar.setOnSeekBarChangeListener(this);
		// Seeking stays disabled until startPlayback, which runs only with a playable service; a
		// disabled seek bar takes no touches, so drags cannot reach seekTo before then.
		setControlsEnabled(false);
	}
	
	/**
	 * Only the 10-second seek buttons and the seek bar are toggled; pause, chapter and mode
	 * buttons stay usable.
	 */
	private void setControlsEnabled(boolean isEnabled){
		backwardButton.setClickable(isEnabled);
		forwardButton.setClickable(isEnabled);
		progressBar.setEnabled(isEnabled);
	}
	
	@Override
	protected void initViews(View parentView) {
		registerPlayerReceiver();
		bindViews(parentView);
	}
	
	private void refreshVideoInfo(){
		// Called on ready, on video change, on resume and when the service is set; it does nothing
		// until the service has a current video.
		if(musicService != null && musicService.getCurrentVideo() != null){
			videoNameText.setText("" + musicService.getCurrentVideo().getName());
			if(musicService.isPlayable()){
				startPlayback();
			}
			updateControls();
		}
	}
	
	protected void updateControls(){
		if(musicService != null){
			// Only the started, paused and error states change the icon; any other state keeps the
			// icon already shown.
			switch (musicService.getPlaybackState()) {
			case STARTED:
				pauseButton.setBackgroundResource(R.drawable.selector_controller_pause);
				break;
			case PAUSED:
				pauseButton.setBackgroundResource(R.drawable.selector_controller_play);
				break;
			case ERROR:
				pauseButton.setBackgroundResource(R.drawable.selector_controller_play);
				break;
			default:
				break;
			}
			showPlaybackMode(musicService.getPlayMode());
		}
	}

	protected void startPlayback(){
		// The total time is read from the service on each start, so a new video's length replaces
		// the old one.
		if(musicService != null && musicService.isPlayable()){			
			musicService.startPlayback();
			setControlsEnabled(true);
			pauseButton.setBackgroundResource(R.drawable.selector_controller_pause);
			duration = musicService.getDuration();
			progressBar.setMax(duration);
			totalTimeText.setText(MediaSourceResolver.formatDuration(duration));
		}
	}
	
	protected void pausePlayback(){
		if(musicService != null && musicService.isPlayable()){
			musicService.pausePlayback();
		}
		// The play icon is set even when there is no service to pause.
		pauseButton.setBackgroundResource(R.drawable.selector_controller_play);
	}
	
	private void updateProgress(){
		if(musicService != null 
				&& musicService.isPlayable()){
			int position = musicService.getCurrentPosition();
			playedTimeText.setText(MediaSourceResolver.formatDuration(position));
			progressBar.setProgress(position);
		}
	}
	
	private void updateBufferProgress(int percent){
		// Converts the buffered percentage to the seek bar's millisecond scale with integer math:
		// with a 200000 ms duration, 40 gives 80000.
		int buffered = duration * percent / 100;
		progressBar.setSecondaryProgress(buffered);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshVideoInfo();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initViews.
		activity.unregisterReceiver(playerReceiver);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_top_film_player;
	}
	
	public static FilmPlayerFragment newInstance(){
		return new FilmPlayerFragment();
	}

	public void setMusicService(MusicService service) {
		this.musicService = service;
		// Refreshes at once so that a service which is already playing fills in the title, times
		// and icons.
		refreshVideoInfo();
	}
	
	/**
	 * The seek target and the displayed position can differ: the skip buttons seek 5 ms short of
	 * the position shown. No clamping is done here; the backward button keeps both at 0 or above.
	 */
	private void seekTo(int position, int moveTo){
		musicService.seekTo(position);
		progressBar.setProgress(moveTo);
		playedTimeText.setText(MediaSourceResolver.formatDuration(moveTo));
	}
	
	/**
	 * Resets both mode buttons to their default images, then changes only the active mode's
	 * button; NORMAL leaves both at the default.
	 */
	private void showPlaybackMode(PlaybackEnums.RepeatMode mode){
		TraceLog.logInfo("show mode: " + mode.name());
		repeatButton.setBackgroundResource(R.drawable.play_restart_on);
		shuffleButton.setBackgroundResource(R.drawable.play_shuffle_1);
		switch (mode) {
		case REPEAT:
			repeatButton.setBackgroundResource(R.drawable.play_restart);
			break;
		case SHUFFLE:
			shuffleButton.setBackgroundResource(R.drawable.play_shuffle_0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnPreviousChapter:
			if(musicService != null ){
				musicService.playPrevious();
			}
	    	break;
		case R.id.btnNextChapter:
			if(musicService != null ){
				musicService.playNext();
			}
	    	break;
		case R.id.btnRepeat:
			if(musicService != null ){
				// The icon follows the mode just requested, not a value read back from the
				// service. A tap from any mode other than repeat, shuffle included, asks for
				// repeat.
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
		case R.id.btnBackward:
			if(musicService != null 
					&& musicService.isPlayable()){
				int position = musicService.getCurrentPosition();
				// At 30000 ms this seeks to 19995 and shows 20000; within the first ten seconds, to 0.
				seekTo(Math.max(0, position - 10 * 1000 - 5), Math.max(0, position - 10 * 1000));
			}
	    	break;
		case R.id.btnPause:
			if(musicService != null 
					&& musicService.isPlayable()){
				// Any state other than started, such as paused or error, resumes through
				// startPlayback.
				if(musicService.getPlaybackState() == PlaybackEnums.PlayerState.STARTED){
					pausePlayback();
				}
				else {
					startPlayback();
				}
			}
	    	break;
		case R.id.btnForward:
			if(musicService != null 
					&& musicService.isPlayable()){
				int position = musicService.getCurrentPosition();
				// At 30000 ms this seeks to 39995 and shows 40000.
				seekTo(position + 10 * 1000 - 5, position + 10 * 1000);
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
		case R.id.btnRestart:
			if(musicService != null){
				musicService.playCurrent();
			}
	    	break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Programmatic progress changes leave the label alone here; updateProgress sets the label
		// itself.
		if(tracking){
			playedTimeText.setText(MediaSourceResolver.formatDuration(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
		TraceLog.logDebug("onStartTrackingTouch");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
		// Releasing the thumb seeks to exactly the dragged position, without the 5 ms offset the
		// skip buttons use.
		seekTo(progressBar.getProgress(), progressBar.getProgress());
		TraceLog.logDebug("onStopTrackingTouch");
	}
}
