package com.calteto.pro.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calteto.pro.data.Video;
import com.calteto.pro.data.VideoDao;
import com.calteto.pro.utils.DatabaseManager;
import com.calteto.pro.utils.MediaSourceResolver;
import com.calteto.pro.utils.TraceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * Background worker that downloads favorite videos one at a time and records each outcome as the
 * video's cache state before the next query.
 */
public class VideoDownloader extends Thread {
	private static VideoDownloader instance = null;
	private Context context;
	private VideoDao videoDao;
	private DatabaseManager databaseManager;	
	public static boolean downloading = false;

	private VideoDownloader(Context context) {
		this.context = context.getApplicationContext();
		databaseManager = DatabaseManager.getInstance(this.context);
		videoDao = databaseManager.getDaoSession().getVideoDao();
	}

	/**
	 * Not synchronized, so two threads calling this together may each create an instance; after
	 * run() finishes, instance is cleared so the next call builds a fresh thread, since a Thread
	 * can only be started once.
	 */
	public static VideoDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new VideoDownloader(context);
		}
		return instance;
	}
	
	@Override
	public void run() {
		super.run();
		// The flag is set inside the worker thread, so a caller checking it right after start()
		// may still see false.
		downloading = true;
		try {
		    // Fetches at least one video; it keeps going only while MediaSourceResolver.isCacheAll
		    // reports true, and stops at once when no candidate is left or a transfer failed.
		    do
		    {
		        Video video = getNextVideo();
		        if(video == null) // no video available
		            break;
		        downloadVideo(video);
		        // A failed transfer is tried again on the next run, not over and over in this one.
		        if(video.getCacheState() == -1)
		            break;
		    } while(MediaSourceResolver.isCacheAll(context));
		    
		    instance = null;
		} finally {
		    downloading = false;
		}
	}

	/**
	 * Outcome codes written as the cache state: 1 means the file is present, -2 means no audio link
	 * was found, -1 means the transfer threw.
	 */
	private void downloadVideo(Video video) {
	    Log.d("DownloadVideo", "Downloading chapter: " + video.toString());
	    
		String path = MediaSourceResolver.getCacheFilePath(context, video.getYoutubeId());
		
		File chapterFile = new File(path);
		if (chapterFile.exists()) {
		    Log.d("DownloadVideo", "File exists: " + path);
			// The file is already on disk, so the row is only marked done and no network call is
			// made.
			video.setCacheState(1);       // set cache state = 1 as marked
			videoDao.update(video);
		} else {
		    // Bytes go to a side file and are renamed into place only after the stream ends, so a
		    // partial file never sits at the final path.
		    String pathTemp = path + "temp";
		    
		    MediaSourceResolver.resolveVideoUrls(video);
		    String url = MediaSourceResolver.getStreamUrl(video);
            if (TextUtils.isEmpty(url)) {
                video.setCacheState(-2);
                videoDao.update(video);
                TraceLog.logDebug("Can't find mp3 links.");
                return;
            }
            try {
                URL chapterURL = new URL(url);
                URLConnection ucon = chapterURL.openConnection();
                
                File temp = new File(pathTemp);
                int byteTotal = 0;
                if (temp.exists()) {
                    Log.d("DownloadVideo", "Temp exists");
                    // Cast to int, so a temp file over about 2 GB would give a wrong offset here.
                    byteTotal = (int) temp.length();
                    // resume a partial download
                    ucon.setRequestProperty("Range", "bytes=" + temp.length() + "-");
                }

                ucon.setDoInput(true);
                // No request body: output left on would turn the GET into a POST.
                ucon.setDoOutput(false);
                FileOutputStream outStream;
                if (byteTotal > 0 && ((HttpURLConnection) ucon).getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    // Append only when the server sends the rest of the file; otherwise any stale
                    // temp content is truncated.
                    outStream = new FileOutputStream(temp, true);
                } else {
                    outStream = new FileOutputStream(temp);
                }
                byte[] buff = new byte[4096];
                InputStream inStream = ucon.getInputStream();
                do {
                    int numRead = inStream.read(buff);
                    if (numRead <= 0) {
                        break;
                    }
                    outStream.write(buff, 0, numRead);
                } while (true);
                outStream.flush();
                outStream.close();
                temp.renameTo(chapterFile);

                video.setCacheState(1);
                videoDao.update(video);
                TraceLog.logDebug("Download success!");
            } catch (Exception e) {
                e.printStackTrace();
                video.setCacheState(-1);
                videoDao.update(video);
                TraceLog.logDebug("Download failed!!");
            } finally {
                // Sent on success and on failure alike, but not on the early return for a missing
                // link.
                context.sendBroadcast(new Intent("action.download.video.finished"));
            }
		}
	}
	
	/**
	 * Returns the first favorite whose cache state is 0 or -1, or null when none match; limit(1)
	 * keeps the query to one row.
	 */
	private Video getNextVideo() {
	    List<Video> videoList = videoDao.queryBuilder().where(
	            VideoDao.Properties.IsFavorite.eq(true), 
	            videoDao.queryBuilder().or(
	                    VideoDao.Properties.CacheState.eq(0), 
	                    VideoDao.Properties.CacheState.eq(-1)))
	            .limit(1).list();
	    Video videoPlay = null;
	    if (videoList != null && videoList.size() > 0) {
	        videoPlay = videoList.get(0);
	    } else {
	        TraceLog.logDebug("No next video");
	    }
	    return videoPlay;
	}
}
