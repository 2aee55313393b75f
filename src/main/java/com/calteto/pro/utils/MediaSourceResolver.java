/*
 * Static helpers for screens that show video lists: network checks, duration text, where
 * downloaded files live, a package-name check that can end the process, filling a Video's stream
 * URLs from its YouTube id, opening Main3 with a list, and confirmation dialogs that add or remove
 * bookmarks. Each bookmark dialog does its database work on a new thread only after the positive
 * button is pressed. It then calls the optional listener on that same worker thread and sends a
 * broadcast naming the YouTube id. getCacheFilePath builds on getDownloadDirectory, which creates
 * the folder as a side effect.
 */
package com.calteto.pro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.calteto.pro.Main3;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.PlayListTopDao;
import com.calteto.pro.data.Video;
import com.calteto.pro.data.VideoDao;
import com.calteto.pro.youtube.VideoQuality;
import com.calteto.pro.youtube.VideoStream;
import com.calteto.pro.youtube.YoutubeClient;
import com.calteto.pro.services.VideoDownloader;
import com.calteto.pro.utils.caching.CacheConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.itune.radio.R;

public class MediaSourceResolver {

	/**
	 * Checks every network the manager reports and returns true as soon as one is in the CONNECTED
	 * state; a missing manager or a null or empty list gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {
			NetworkInfo[] netInfo = conMgr.getAllNetworkInfo();
			if (netInfo != null)
				for (int i = 0; i < netInfo.length; i++)
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
		}
		return false;
	}
	
	/**
	 * True while the device is on Wi-Fi, so the downloader may go on to the next bookmarked video.
	 */
	public static boolean isCacheAll(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager or no Wi-Fi entry gives false instead of throwing.
		NetworkInfo wifi = conMgr == null ? null : conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * The slide animations are set right after startActivity so they apply to this launch; with
	 * closeTarget the calling activity is finished afterwards.
	 */
	public static void startActivityWithTransition(Activity activity, Intent intent, boolean closeTarget) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right_to_left,R.anim.slide_out_right_to_left);
 	    if(closeTarget) 
 	    	activity.finish();
	}
	
	/**
	 * Turns milliseconds into mm:ss and drops the sub-second part: 125000 gives 125 s, so "02:05",
	 * and 999 gives "00:00". Minutes are not wrapped into hours, so 3725000 gives "62:05". Zero or
	 * negative input returns "00:00" at once.
	 */
	public static String formatDuration(long duration) {
		String secondString = "00:00";
		if (duration <= 0) {
			return secondString;
		}
		long videoSeconds = duration/1000;
		int minutes = (int) (videoSeconds / 60);
		int seconds = (int) (videoSeconds % 60);
		secondString = String.format("%02d:%02d", minutes, seconds);
		return secondString;
	}
	
	/**
	 * Returns the DownloadedFilms folder under the cache base path and creates it on each call if
	 * it is absent; mkdir makes only that last folder, and the path is returned whether or not
	 * creation succeeded.
	 */
	public static String getDownloadDirectory(Context context) {
		String videoDownloadPath = CacheConfig.getBasePath(context) + File.separator + "DownloadedFilms";
		File f = new File(videoDownloadPath);
		if(!f.exists() || !f.isDirectory())
			f.mkdir();
		return videoDownloadPath;
	}

	// Returns true unless the Base64 form of the package name matches the expected one
	public static boolean isPackageNameInvalid(Context ctx) {
		boolean invalid = true;
		try {
			// Base64.DEFAULT ends the encoding with a line break, so trim runs before hashing;
			// only the String hashCode of the encoded name is compared, never the text itself.
			int pakageNameHash = Base64.encodeToString(ctx.getPackageName().getBytes("UTF-8"), Base64.DEFAULT).trim().hashCode();
			// The flag becomes false only when the hash equals the third constant's hash and
			// differs from the first two; an encoding exception leaves it true.
			if (pakageNameHash != "bmV3V2luLm1wM3R1YmU=".hashCode() && pakageNameHash != "dlRlY2hub2xvR3kubXAzdHViZQ==".hashCode()
					&& pakageNameHash == "anAuaXR1bmUucmFkaW8=".hashCode()) {
				invalid = false;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return invalid;
	}

	/**
	 * The file name is the YouTube id's hashCode, so it may be negative, as in "-12345", and two
	 * ids with equal hashes share one file.
	 */
	public static String getCacheFilePath(Context mContext, String youtubeId) {
		// Calling this also creates the download folder through getDownloadDirectory.
		String fileLocation = getDownloadDirectory(mContext) + File.separator
				+ youtubeId.hashCode();
		return fileLocation;
	}

	/**
	 * The OK button has a null listener, so it only dismisses the dialog.
	 */
	public static void showMessageDialog(Activity activity, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.dialog_information_title));
		builder.setMessage(message);
		builder.setPositiveButton(activity.getString(R.string.ok_label), null);
		builder.create().show();
	}

	/**
	 * Returns whether any stream came back; URLs are written into the passed Video itself, and a
	 * field with no matching stream keeps its old value.
	 */
	public static boolean resolveVideoUrls(Video video){

		YoutubeClient.Flag flag = new YoutubeClient.Flag();
		List<VideoStream> vstreams = null;

		//Try max 5 times
		for (int i = 0; i < 5; i++) {
			// The same flag object is passed to every attempt, so whatever the client sets on it
			// is seen by the check below.
			vstreams = YoutubeClient.getStreamUrls(video.getYoutubeId(), flag);
			if(vstreams.size() > 0)
				break;
			// An empty result with the flag enabled ends the retries early, so fewer than five
			// calls may be made.
			if(flag.getEnabled())
				break;
		}

		// Once a Medium stream has been seen, later Low streams no longer overwrite the medium
		// field, but a Low stream before it still sets it. Medium and High both write the HD
		// field, so the last of them in list order wins. Example: Low, High, Medium sets medium to
		// the Low URL and HD to the Medium URL.
		boolean videoGot = false;
		for (VideoStream videoStream : vstreams) {
			if(videoStream.getQuality() == VideoQuality.Quality.Low && !videoGot){
				video.setUrlMedium(videoStream.getStreamingUrl());
			}else if(videoStream.getQuality() == VideoQuality.Quality.Medium){
				video.setUrlHd(videoStream.getStreamingUrl());
				videoGot = true;
			}else if(videoStream.getQuality() == VideoQuality.Quality.High){
				video.setUrlHd(videoStream.getStreamingUrl());
			}
		}

		return vstreams.size() > 0;
	}

	/**
	 * Ends the whole process through System.exit when the package check reports invalid.
	 */
	public static void exitIfPackageInvalid(Context context) {
		if (isPackageNameInvalid(context))
			System.exit(0);
	}

	/**
	 * Returns the medium stream URL if set, otherwise the HD one, which may itself be empty or
	 * null.
	 */
	public static String getStreamUrl(Video video) {
		return TextUtils.isEmpty(video.getUrlMedium()) ? video.getUrlHd() : video.getUrlMedium();
	}
	
	/**
	 * The playlist extra is put only when a playlist is given, so otherwise it is absent from the
	 * intent.
	 */
	public static void openPlayerActivity(Activity activity, PlayListTop playlist, List<Video> videos, int position){
		Intent intent = new Intent(activity, Main3.class);
			if (playlist != null) {
				intent.putExtra("pickedPlaylist", playlist);
			}
		// The cast needs the list to really be an ArrayList or a ClassCastException is thrown; it
		// is then stored through the Serializable overload of putExtra.
		intent.putExtra("pickedVideos", (ArrayList) videos);
		intent.putExtra("videoPosition", position);
		MediaSourceResolver.startActivityWithTransition(activity, intent, false);
	}

	public static boolean isHttpUrl(String url) {
		// Null or empty gives false; this is a plain prefix test, so https addresses and any other
		// text starting with "http" also pass.
		return TextUtils.isEmpty(url) ? false : url.startsWith("http");
	}

	public static void showNoInternetDialog(final Activity activity) {
		// The dialog is posted to the UI thread, so this may be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(activity.getString(R.string.dialog_no_internet_title));
				builder.setMessage(activity.getString(R.string.dialog_no_internet_message));
				builder.setPositiveButton(activity.getString(R.string.ok_label), null);
				builder.create().show();

			}
		});
	}

	/**
	 * On confirm, a worker thread marks the object favorite and inserts it only if no row with its
	 * YouTube id exists yet.
	 */
	public static void confirmBookmarkPlaylist(final Context context, final PlayListTop playlist, final PlayListListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.bookmark_playlist_title));
		builder.setMessage(context.getString(R.string.bookmark_playlist_message) + playlist.getName() + "?");

		builder.setPositiveButton(context.getString(R.string.bookmark_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						PlayListTopDao playListTopDao = DatabaseManager.getInstance(context).getDaoSession().getPlayListTopDao();
						playlist.setIsFavorite(true);
						// When a row with this YouTube id already exists, nothing is written and
						// only the in-memory object carries the favorite flag.
						List<PlayListTop> fetchedListTops = playListTopDao.queryBuilder().where(PlayListTopDao.Properties.YoutubeId.eq(playlist.getYoutubeId())).list();
						if(null == fetchedListTops || 0 >= fetchedListTops.size()){
							// Clearing the id and server id lets insert assign a fresh row id,
							// which is then written back onto the object.
							playlist.setId(null);
							playlist.setServerId(null);
							long pId = playListTopDao.insert(playlist);
							playlist.setId(pId);
						}
						// The listener and the broadcast run on the worker thread after the
						// database step; the extra key playlistAdded carries the YouTube id.
						if(null != listener)
							listener.onPlayListAdded(playlist);
						Intent i = new Intent("action.reload.bookmark");
						i.putExtra("playlistAdded", playlist.getYoutubeId());
						context.sendBroadcast(i);
					}
				}).start();
			}
		});

		builder.setNegativeButton(context.getString(R.string.bookmark_cancel), null);
        builder.create().show();
	}

	public static void confirmRemovePlaylistBookmark(final Context context, final PlayListTop playlist, final PlayListListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.bookmark_delete_title));
		builder.setMessage(context.getString(R.string.bookmark_delete_playlist_message));

		builder.setPositiveButton(context.getString(R.string.bookmark_remove_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						PlayListTopDao playListTopDao = DatabaseManager.getInstance(context).getDaoSession().getPlayListTopDao();
						playlist.setIsFavorite(false);
						List<PlayListTop> fetchedListTops = playListTopDao.queryBuilder().where(PlayListTopDao.Properties.YoutubeId.eq(playlist.getYoutubeId())).list();
						// Only the first row with this YouTube id is deleted, and nothing happens
						// in the database if there is none.
						if(null != fetchedListTops && fetchedListTops.size() > 0){
							playListTopDao.delete(fetchedListTops.get(0));
						}

						if (null != listener)
							listener.onPlayListRemoved(playlist);
						Intent i = new Intent("action.reload.bookmark");
						// The key is spelled playlistDelted, and a receiver has to use that exact
						// string.
						i.putExtra("playlistDelted", playlist.getYoutubeId());
						context.sendBroadcast(i);
					}
				}).start();

			}
		});

		builder.setNegativeButton(context.getString(R.string.bookmark_cancel), null);
		builder.create().show();
	}



	/**
	 * On confirm, a worker thread saves the video as favorite, tells the listener, starts the
	 * downloader if it is idle, shows a toast and broadcasts the YouTube id.
	 */
	public static void confirmBookmarkVideo(final Activity activity, final Video video, final VideoListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.bookmark_dialog_title));
		builder.setMessage(activity.getString(R.string.bookmark_dialog_message) + video.getName() + "?");

		builder.setPositiveButton(activity.getString(R.string.bookmark_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						VideoDao vdao = DatabaseManager.getInstance(activity).getDaoSession().getVideoDao();
						video.setIsFavorite(true);
						// A null or non-positive id means the object is not tied to a row, so the
						// row is looked up by YouTube id. If none is found, this object is
						// inserted and gets the new id. If one is found, that row gets its own
						// favorite flag and is updated, and this object's id stays unset.
						if(null == video.getId() || video.getId() <= 0){
							Video fetchedVideo = vdao.findByYoutubeId(video.getYoutubeId());
							if(null == fetchedVideo) {
								video.setId(null);
								long videoId = vdao.insert(video);
								video.setId(videoId);
							}else{
								fetchedVideo.setIsFavorite(true);
								vdao.update(fetchedVideo);
							}
						}else{
							vdao.update(video);
						}

						if(null != listener)
							listener.onVideoAdded(video);

						// The shared downloader is started only while its static downloading flag
						// is off.
						if(!VideoDownloader.downloading)
							VideoDownloader.getInstance(activity).start();
						// A toast needs the UI thread, so the message is posted there from the
						// worker.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "Start caching...", Toast.LENGTH_SHORT).show();
							}
						});


						Intent i = new Intent("action.reload.video.bookmarked");
						i.putExtra("bookmarkedIdAdded", video.getYoutubeId());
						activity.sendBroadcast(i);
					}
				}).start();

			}
		});

		builder.setNegativeButton(activity.getString(R.string.bookmark_cancel), null);
		builder.create().show();
	}

	/**
	 * Unlike the playlist case, the row is kept and only its favorite flag is cleared.
	 */
	public static void confirmRemoveVideoBookmark(final Context context, final Video video, final VideoListener listener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.bookmark_delete_title));
		builder.setMessage(context.getString(R.string.bookmark_delete_message) + video.getName() + "?");

		builder.setPositiveButton(context.getString(R.string.bookmark_remove_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						VideoDao vdao = DatabaseManager.getInstance(context).getDaoSession().getVideoDao();
						video.setIsFavorite(false);
						// Without a row id, the stored row is found by YouTube id; if none exists
						// nothing is written, but the listener and the broadcast still run.
						if(null == video.getId() || video.getId() <= 0){
							Video fetchedVideo = vdao.findByYoutubeId(video.getYoutubeId());
							if(null != fetchedVideo){
								fetchedVideo.setIsFavorite(false);
								vdao.update(fetchedVideo);
							}
						}else{
							vdao.update(video);
						}

						if(null != listener)
							listener.onVideoRemoved(video);
						Intent i = new Intent("action.reload.video.bookmarked");
						i.putExtra("bookmarkedIdDeleted", video.getYoutubeId());
						context.sendBroadcast(i);
					}
				}).start();

			}
		});

		builder.setNegativeButton(context.getString(R.string.bookmark_cancel), null);
		builder.create().show();
	}
}
