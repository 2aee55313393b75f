/*
 * Covers bookmarking videos and caching them as files. VideoDownloader reads the bookmarked rows
 * of the VIDEO table, writes a file at MediaSourceResolver's cache path and records the outcome in
 * each row's cache state. In these tests 0 means not fetched yet, 1 means cached and -2 means no
 * stream was found. Off Wi-Fi a run fetches one video and on Wi-Fi it fetches all. The "Cached
 * Mp3" favourites entry then plays those files with the YouTube server stopped.
 */
package com.calteto.pro;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.data.VideoDao;
import com.calteto.pro.services.VideoDownloader;
import com.calteto.pro.utils.DatabaseManager;
import com.calteto.pro.utils.MediaSourceResolver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import jp.itune.radio.R;

import standin.Host;
import standin.YoutubeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookmarked videos: caching them to disk and playing them from "Cached Mp3". */
public class CachingTest extends PlayerTestBase {
    /**
     * The application, passed to DatabaseManager, MediaSourceResolver and VideoDownloader.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private VideoDao videoDao() {
        // AppTestBase clears DatabaseManager's static instance before each test, so every test
        // starts on a fresh database.
        return DatabaseManager.getInstance(app).getDaoSession().getVideoDao();
    }

    /**
     * Inserts a bookmarked video whose name equals its id, with cache state 0. Because the id is
     * null, the insert assigns one and stores it on the returned object, so refresh can find the
     * row later.
     */
    private Video favorite(String youtubeId) {
        Video video = new Video(null, youtubeId, youtubeId, true, 0);
        videoDao().insert(video);
        return video;
    }

    /**
     * The path the downloader writes to and the player reads from for this id.
     */
    private File cacheFile(String youtubeId) {
        return new File(MediaSourceResolver.getCacheFilePath(app, youtubeId));
    }

    /**
     * Replaces the Wi-Fi NetworkInfo, which the downloader checks to decide whether to fetch one
     * video or all of them.
     */
    private void setWifi(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /**
     * join blocks until this run of the downloader ends, so cache states read afterwards are
     * final.
     */
    private void runDownloader() throws InterruptedException {
        VideoDownloader downloader = VideoDownloader.getInstance(app);
        downloader.start();
        downloader.join();
    }

    /**
     * The downloader writes the row on its own thread, so the row is reloaded into the object
     * before the state is read.
     */
    private int cacheState(Video video) {
        videoDao().refresh(video);
        return video.getCacheState();
    }

    @Test
    public void bookmarkingAVideoCachesItAndRemovingClearsTheFlag() throws Exception {
        open(new PlayListTop(null, null, "Top Rock Music Tracks", false, ROCK, ""), new ArrayList<Video>(), 0);
        final ListView list = (ListView) player.findViewById(R.id.contentContainer).findViewById(R.id.lvList);
        Host.waitFor("rows", () -> list.getChildCount() > 0);
        // The favourite button asks for confirmation; the positive button adds the bookmark, which
        // starts caching.
        list.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final TextView cache = (TextView) list.getChildAt(0).findViewById(R.id.tvCache);
        Host.waitFor("the row to say Cached", () -> "Cached".equals(cache.getText().toString())
                && cache.getVisibility() == View.VISIBLE);
        // The file is renamed into place before its state is stored.
        Video stored = videoDao().findByYoutubeId("pTyGJMuHbEL");
        Host.waitFor("the stored state", () -> cacheState(stored) == 1);
        // The expected length is fixed, so a partial file fails this check.
        assertEquals(44 + 20 * 8000, cacheFile("pTyGJMuHbEL").length());

        // Pressing the button again on a bookmarked row and confirming removes the bookmark.
        list.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("the flag to clear", () -> cache.getVisibility() == View.GONE);
        // The stored flag is updated off the main thread, so the row is reloaded until it changes.
        Host.waitFor("the stored flag to clear", () -> {
            videoDao().refresh(stored);
            return !stored.getIsFavorite();
        });
    }

    @Test
    public void aVideoWithNoStreamIsMarkedAndNotFetchedAgain() throws Exception {
        setWifi(true);
        // The server has no stream for this id.
        Video missing = favorite("unknownVid1");
        runDownloader();
        // The row is marked -2 and no file is left behind.
        assertEquals(-2, cacheState(missing));
        assertFalse(cacheFile("unknownVid1").exists());

        // Off Wi-Fi one video is fetched per run: it must be the next one, not the missing one again.
        setWifi(false);
        Video next = favorite("31IeL2HPcHy");
        runDownloader();
        // The one fetch of this run went to the new video, so rows marked -2 are skipped; the
        // missing row keeps its mark.
        assertEquals(1, cacheState(next));
        assertEquals(-2, cacheState(missing));
    }

    @Test
    public void downloadsOneVideoOffWifiAndAllOnWifi() throws Exception {
        // Inserted in this order, which is the order the downloader fetches them in.
        Video first = favorite("pTyGJMuHbEL");
        Video second = favorite("31IeL2HPcHy");
        Video third = favorite("GcFRl1SPnXN");
        setWifi(false);
        runDownloader();
        assertEquals(1, cacheState(first));
        // Off Wi-Fi the run stopped after the first video.
        assertEquals(0, cacheState(second));

        // On Wi-Fi one run fetches every remaining video.
        setWifi(true);
        runDownloader();
        assertEquals(1, cacheState(second));
        assertEquals(1, cacheState(third));
        assertTrue(cacheFile("GcFRl1SPnXN").exists());
    }

    @Test
    public void cachedMp3PlaysTheBookmarkedVideosFromTheirFiles() throws Exception {
        favorite("pTyGJMuHbEL");
        favorite("31IeL2HPcHy");
        setWifi(true);
        runDownloader();
        // With the server stopped, playback can only come from the cached files; the finally block
        // restarts it for later tests.
        YoutubeStandIn.stop();
        try {
            Main2 main = launch(Main2.class, null).get();
            main.findViewById(R.id.btnTabFavorites).performClick();
            Host.waitFor("favourites", () -> main.findViewById(R.id.container).findViewById(R.id.lvList) != null);
            ListView favorites = (ListView) main.findViewById(R.id.container).findViewById(R.id.lvList);
            // Only the "Cached Mp3" entry is listed, since no playlist is bookmarked.
            Host.waitFor("Cached Mp3", () -> favorites.getCount() == 1);
            favorites.performItemClick(null, 0, 0);
            // The player is launched from the intent Main2 started, as the system would do.
            player = launch(Main3.class, shadowOf(main).getNextStartedActivity()).get();

            waitForPlaying(0);
            // Both cached videos make up the play list.
            assertEquals(2, service.getVideoList().size());
            // The media player reads the cache file, not a network URL.
            assertEquals(DataSource.toDataSource(app, Uri.fromFile(cacheFile("pTyGJMuHbEL"))),
                    shadowOf(mediaPlayer()).getDataSource());
            click(R.id.btnNextChapter);
            waitForPlaying(1);
            assertEquals(DataSource.toDataSource(app, Uri.fromFile(cacheFile("31IeL2HPcHy"))),
                    shadowOf(mediaPlayer()).getDataSource());
        } finally {
            YoutubeStandIn.start();
        }
    }
}
