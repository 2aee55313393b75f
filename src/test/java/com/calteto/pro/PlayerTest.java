/*
 * Drives the Main3 player screen under Robolectric, with the MusicService that PlayerTestBase
 * binds. Each test opens a playlist or a list of videos through open and waits until the service
 * reports the expected index as STARTED and the shadow MediaPlayer as really playing. It then
 * clicks controls, taps list rows, rotates the screen or fires player errors, and checks the
 * service state, the views, the toasts and the stored data. Time moves only when the main looper
 * is idled, so track ends, position labels and seeks are reached by idling for set durations.
 * Background work is awaited by polling conditions with Host.waitFor.
 */
package com.calteto.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calteto.pro.ads.AdsSetting;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.fragment.FullscreenPlayerFragment;
import com.calteto.pro.utils.DatabaseManager;
import com.calteto.pro.utils.PlaybackEnums.PlayerState;
import com.calteto.pro.utils.PlaybackEnums.RepeatMode;
import com.calteto.pro.utils.TopVerticalSeekBar;
import com.calteto.pro.utils.VideoHistory;
import com.calteto.pro.youtube.YoutubeComment;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import jp.itune.radio.R;

import standin.Host;
import standin.YoutubeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main3 with MusicService: playing a playlist, the controls, info, comments and the full screen. */
public class PlayerTest extends PlayerTestBase {
    @Test
    public void playsAChannelPlaylistFromItsFirstVideo() throws Exception {
        // With no ids and an empty video list, the player has only the ROCK playlist id, and the
        // service ends up holding that playlist's six videos.
        open(new PlayListTop(null, null, "Top Rock Music Tracks", false, ROCK, ""), new ArrayList<Video>(), 0);
        waitForPlaying(0);
        assertEquals(6, service.getVideoList().size());
        // The data source set on the MediaPlayer is the first video's resolved stream URL, in the
        // same form resolvesStreamUrlsFromTheWatchPage expects from getStreamUrl.
        assertEquals(DataSource.toDataSource("http://www.youtube.com/videoplayback?v=pTyGJMuHbEL&itag=17&mime=video%2F3gpp"),
                shadowOf(mediaPlayer()).getDataSource());
        ListView videos = (ListView) player.findViewById(R.id.contentContainer).findViewById(R.id.lvList);
        assertEquals(6, videos.getCount());
        assertEquals("Golden Love - The Lanterns", ((TextView) player.findViewById(R.id.tvVideoName)).getText().toString());
    }

    @Test
    public void theVideosTabPagesToTheEndOfALongPlaylist() throws Exception {
        open(new PlayListTop(null, null, "Marathon Long Haul", false, "PLMarathonLongHaul45", ""), new ArrayList<Video>(), 0);
        ListView list = (ListView) player.findViewById(R.id.contentContainer).findViewById(R.id.lvList);
        // The list first fills to 40 rows, which is one page, as the YoutubeClient tests also
        // show: 40 items out of a total of 45.
        Host.waitFor("the first page", () -> list.getCount() == 40);
        // The fragment in contentContainer is cast to the list's scroll listener, so scrolling to
        // the end fires its callback and the remaining 5 rows are fetched.
        scrollToEnd(list, (AbsListView.OnScrollListener) player.getSupportFragmentManager().findFragmentById(R.id.contentContainer));
        Host.waitFor("the second page", () -> list.getCount() == 45);
        // Collecting the ids into a set proves the second page was appended without repeating any
        // of the first 40: 40 + 5 gives 45 distinct ids.
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((Video) list.getItemAtPosition(i)).getYoutubeId());
        }
        assertEquals(45, ids.size());
        // The appended page reaches the service's queue too, not only the adapter.
        assertEquals(45, service.getVideoList().size());
    }

    @Test
    public void controlsDriveTheService() throws Exception {
        open(new PlayListTop(null, null, "Top Rock Music Tracks", false, ROCK, ""), new ArrayList<Video>(), 0);
        waitForPlaying(0);
        // The first track is 20 seconds long, which is why the track-end test idles for 21
        // seconds.
        assertEquals("00:20", text(R.id.tvTotalTime));

        // btnPause toggles. The service state changes at once, but the MediaPlayer stops later, so
        // that part is polled.
        click(R.id.btnPause);
        assertEquals(PlayerState.PAUSED, service.getPlaybackState());
        Host.waitFor("the pause", () -> !shadowOf(mediaPlayer()).isReallyPlaying());
        click(R.id.btnPause);
        waitForPlaying(0);

        // Idling the main looper for 3 seconds advances the shadow playback and the played-time
        // label to 00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:03", text(R.id.tvPlayedTime));
        // Forward jumps about 10 seconds, from 3000 ms to about 13000 ms. The threshold of 12990
        // leaves room for a position a few milliseconds short.
        click(R.id.btnForward);
        Host.waitFor("the seek", () -> service.getCurrentPosition() >= 12990);
        assertEquals("00:13", text(R.id.tvPlayedTime));
        click(R.id.btnBackward);
        // Backward returns about 10 seconds, from about 13000 ms to about 3000 ms, so any position
        // below 4000 ms counts.
        Host.waitFor("the seek", () -> service.getCurrentPosition() < 4000);

        // At index 0 there is nothing to go back to. The toast is posted, so the looper must idle
        // before it can be read, and playback stays on index 0.
        click(R.id.btnPreviousChapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There's no previous video.", ShadowToast.getTextOfLatestToast());
        click(R.id.btnNextChapter);
        waitForPlaying(1);
        click(R.id.btnPreviousChapter);
        waitForPlaying(0);

        // The two buttons cycle the service's mode: repeat sets REPEAT, the first shuffle click
        // sets SHUFFLE, and the second returns to NORMAL.
        click(R.id.btnRepeat);
        Host.waitFor("repeat", () -> service.getPlayMode() == RepeatMode.REPEAT);
        click(R.id.btnShuffle);
        Host.waitFor("shuffle", () -> service.getPlayMode() == RepeatMode.SHUFFLE);
        click(R.id.btnShuffle);
        Host.waitFor("normal", () -> service.getPlayMode() == RepeatMode.NORMAL);
    }

    @Test
    public void theEndOfATrackPlaysTheNextTheSameOrARandomOne() throws Exception {
        open(new PlayListTop(null, null, "Top Rock Music Tracks", false, ROCK, ""), new ArrayList<Video>(), 0);
        waitForPlaying(0);
        // Idling 21 seconds passes the end of the 20-second first track, so normal mode moves on
        // to index 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitForPlaying(1);

        click(R.id.btnRepeat);
        // duration / 1000 is integer division, and the +1 guarantees passing the end. For example,
        // 20000 ms gives 21 seconds. In repeat mode the same index 1 starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(service.getDuration() / 1000 + 1));
        waitForPlaying(1);

        click(R.id.btnShuffle);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(service.getDuration() / 1000 + 1));
        // In shuffle mode the test waits for any index other than 1 to be started.
        Host.waitFor("a random other video", () -> service.getVideoList().indexOf(service.getCurrentVideo()) != 1
                && service.getPlaybackState() == PlayerState.STARTED);

        // The end of the last video in normal mode leaves it paused; play starts it again.
        click(R.id.btnShuffle);
        ((ListView) player.findViewById(R.id.contentContainer).findViewById(R.id.lvList)).performItemClick(null, 5, 5);
        // Row 5 is the last of the six videos, so its end tests the case with no next video.
        waitForPlaying(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(service.getDuration() / 1000 + 1));
        Host.waitFor("the end", () -> !shadowOf(mediaPlayer()).isReallyPlaying());
        assertEquals(PlayerState.PAUSED, service.getPlaybackState());
        assertEquals("There's no next video.", ShadowToast.getTextOfLatestToast());
        click(R.id.btnPause);
        waitForPlaying(5);
    }

    @Test
    public void errorsAndUnresolvableVideosMoveToTheNext() throws Exception {
        // Index 0 has no resolvable watch page and index 2 fails when its source is set, so only
        // indexes 1 and 3 can play.
        List<Video> videos = Arrays.asList(video("unknownVid1"), video("pTyGJMuHbEL"), video("31IeL2HPcHy"), video("GcFRl1SPnXN"));
        // The third video's source can't be set.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://www.youtube.com/videoplayback?v=31IeL2HPcHy&itag=17&mime=video%2F3gpp"),
                new IOException("unreadable"));
        // A null playlist makes the player use the given list, starting at position 0.
        open(null, videos, 0);
        // Index 0 fails to resolve, so playback goes straight on to index 1.
        waitForPlaying(1);
        // An error on index 1 moves to index 2, whose IOException moves it again to index 3.
        shadowOf(mediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        waitForPlaying(3);
        // At the end of the list there is no next video to move to.
        shadowOf(mediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // The "no next video" toast is posted, so the looper must idle before the text is checked.
        // The current video stays at index 3.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There's no next video.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, service.getVideoList().indexOf(service.getCurrentVideo()));

        // The history keeps only the videos that actually played, each followed by ';'. The two
        // failed ids are absent.
        String played = RuntimeEnvironment.getApplication().getSharedPreferences("video_history", 0).getString("played", "");
        assertEquals("pTyGJMuHbEL;GcFRl1SPnXN;", played);
    }

    @Test
    public void aVideoThatFailsToResolveAfterAnotherWasTappedLeavesThatOnePlaying() throws Exception {
        // Each latch holds back the watch-page response for one id, so the test decides when each
        // resolution finishes.
        CountDownLatch first = new CountDownLatch(1);
        CountDownLatch tapped = new CountDownLatch(1);
        YoutubeStandIn.HELD_WATCH_PAGES.put("unknownVid1", first);
        YoutubeStandIn.HELD_WATCH_PAGES.put("pTyGJMuHbEL", tapped);
        try {
            open(null, Arrays.asList(video("unknownVid1"), video("pTyGJMuHbEL"), video("31IeL2HPcHy")), 0);
            // playbackThread is set once the first video's resolution is running, and it is held
            // at its latch.
            Host.waitFor("the first video's resolution", () -> ReflectionHelpers.getField(service, "playbackThread") != null);
            // The thread is captured before the tap, because the tap may replace the field with a
            // new resolution thread.
            Thread firstResolution = ReflectionHelpers.getField(service, "playbackThread");
            ((ListView) player.findViewById(R.id.contentContainer).findViewById(R.id.lvList)).performItemClick(null, 1, 1);
            // The first video is released only after row 1 was tapped. Its failed resolution then
            // finishes late, and join makes sure it is fully done before the tapped video may
            // resolve.
            first.countDown();
            firstResolution.join();
            tapped.countDown();
            // The late failure of the first video must not move playback past the video the user
            // chose.
            waitForPlaying(1);
        } finally {
            // Counting down a latch already at zero does nothing. Releasing both again and
            // clearing the map keeps a failed assertion from leaving threads blocked or holds in
            // place for later tests.
            first.countDown();
            tapped.countDown();
            YoutubeStandIn.HELD_WATCH_PAGES.clear();
        }
    }

    @Test
    public void tappedRowsPlayAndEachVideoShowsItsInfoAndComments() throws Exception {
        List<Video> videos = Arrays.asList(video("pTyGJMuHbEL"), video("31IeL2HPcHy"), video("GcFRl1SPnXN"));
        open(null, videos, 0);
        waitForPlaying(0);
        // The bookmark tab is hidden when the player is opened with a list of videos and no
        // playlist.
        assertEquals(View.GONE, player.findViewById(R.id.btnTabBookmark).getVisibility());
        ListView list = (ListView) player.findViewById(R.id.contentContainer).findViewById(R.id.lvList);
        list.performItemClick(null, 2, 2);
        waitForPlaying(2);
        // Waiting for three child rows makes sure the list has laid out before row 2's title
        // colour is read. The playing row's title turns yellow_dark.
        Host.waitFor("the highlight", () -> list.getChildCount() == 3 && ((TextView) list.getChildAt(2)
                .findViewById(R.id.tvChapterName)).getCurrentTextColor() == player.getResources().getColor(R.color.yellow_dark));

        // The test waits for the ad config to enable AdMob before opening the info tab, because
        // the check after it expects a visible AdView banner.
        Host.waitFor("the ad config", () -> AdsSetting.getInstance().getAdmobEnable() == 1);
        click(R.id.btnTabInfo);
        // tvTotalViews does not exist until the info fragment is inflated, so the null check
        // guards the text read. The 16,838 views and 112 likes match the details the client test
        // fills for GcFRl1SPnXN, the video at index 2.
        Host.waitFor("the video's details", () -> player.findViewById(R.id.tvTotalViews) != null
                && text(R.id.tvTotalViews).equals("16,838 views"));
        assertEquals("112", text(R.id.tvLikeCount));
        ViewGroup banner = (ViewGroup) player.findViewById(R.id.contentContainer).findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // The comments tab reuses the lvList id inside contentContainer. Its two rows come newest
        // first, as in commentsComeNewestFirst.
        click(R.id.btnTabComments);
        shadowOf(Looper.getMainLooper()).idle();
        ListView comments = (ListView) player.findViewById(R.id.contentContainer).findViewById(R.id.lvList);
        assertEquals(2, comments.getCount());
        assertEquals("vinylhead", ((YoutubeComment) comments.getItemAtPosition(0)).getUserName());
    }

    @Test
    public void theBookmarkTabBookmarksThePlaylist() throws Exception {
        // This playlist has ids of 0 rather than null, unlike the other tests.
        open(new PlayListTop(0l, 0l, "Top Rock Music Tracks", false, ROCK, ""), new ArrayList<Video>(), 0);
        click(R.id.btnTabBookmark);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(player.getString(R.string.is_not_bookmarked), text(R.id.tvBookmark));
        click(R.id.btnFavorite);
        // The favorite button asks for confirmation; the positive button saves the playlist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("the bookmark", () -> text(R.id.tvBookmark).equals(player.getString(R.string.is_bookmarked)));
        // The first stored PlayListTop row holds the ROCK id.
        PlayListTop stored = DatabaseManager.getInstance(player).getDaoSession().getPlayListTopDao().loadAll().get(0);
        assertEquals(ROCK, stored.getYoutubeId());
    }

    /**
     * Applies a new orientation qualifier and pushes the configuration change through the
     * controller. player is read again afterwards, since the controller may now hold a recreated
     * activity, and idling runs the work posted during the change.
     */
    private void rotate(String orientation) {
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        player = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void landscapeShowsTheFullScreenPlayer() throws Exception {
        open(new PlayListTop(null, null, "Top Rock Music Tracks", false, ROCK, ""), new ArrayList<Video>(), 0);
        waitForPlaying(0);
        click(R.id.btnNextChapter);
        waitForPlaying(1);

        rotate("+land");
        // In landscape, playerContainer holds FullscreenPlayerFragment and contentContainer is
        // absent, so the list is not shown.
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.playerContainer) instanceof FullscreenPlayerFragment);
        assertNull(player.findViewById(R.id.contentContainer));
        // Playback keeps index 1 across the rotation.
        waitForPlaying(1);
        assertEquals("Midnight Night - Northbound", text(R.id.tvVideoName));

        // The volume bar starts at 100.
        click(R.id.btnVolume);
        TopVerticalSeekBar volume = (TopVerticalSeekBar) player.findViewById(R.id.sbVolume);
        assertEquals(View.VISIBLE, volume.getVisibility());
        assertEquals(100, volume.getProgress());
        volume.setProgress(40);
        // The value is saved only on ACTION_UP. Progress 40 becomes 0.4, which is stored in
        // VideoHistory and applied to the player's left volume.
        volume.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(0.4f, new VideoHistory(player).getVolume(), 0.001f);
        assertEquals(0.4f, shadowOf(mediaPlayer()).getLeftVolume(), 0.001f);

        // Back in portrait, the list is loaded again with all six videos while index 1 keeps
        // playing.
        rotate("+port");
        ListView videos = (ListView) player.findViewById(R.id.contentContainer).findViewById(R.id.lvList);
        Host.waitFor("the reloaded list", () -> videos.getCount() == 6);
        waitForPlaying(1);

        rotate("+land");
        // In landscape, btnBack finishes the activity.
        click(R.id.btnBack);
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPlaylistOpenedInLandscapePlaysFromItsFirstVideo() throws Exception {
        // The qualifier is set before open, so Main3 starts directly in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        open(new PlayListTop(null, null, "Top Rock Music Tracks", false, ROCK, ""), new ArrayList<Video>(), 0);
        waitForPlaying(0);
        assertEquals(6, service.getVideoList().size());
    }

    @Test
    public void theQualityButtonsChooseTheStreamOfTheNextVideo() throws Exception {
        open(new PlayListTop(null, null, "Top Rock Music Tracks", false, ROCK, ""), new ArrayList<Video>(), 0);
        waitForPlaying(0);
        rotate("+land");
        // The quality choice applies to the next video loaded, so the test moves on a video before
        // checking the data source.
        click(R.id.btnQuality720);
        click(R.id.btnNextChapter);
        waitForPlaying(1);
        // The selected button shows its quality drawable, and the next video's source is its HD
        // URL.
        assertEquals(R.drawable.quality_720, shadowOf(player.findViewById(R.id.btnQuality720).getBackground()).getCreatedFromResId());
        assertEquals(DataSource.toDataSource(service.getCurrentVideo().getUrlHd()), shadowOf(mediaPlayer()).getDataSource());
        assertTrue(service.getCurrentVideo().getUrlHd().endsWith("itag=22&mime=video%2Fmp4"));

        // Switching to 360 makes the following video use its medium URL.
        click(R.id.btnQuality360);
        click(R.id.btnNextChapter);
        waitForPlaying(2);
        assertEquals(R.drawable.quality_360, shadowOf(player.findViewById(R.id.btnQuality360).getBackground()).getCreatedFromResId());
        assertTrue(service.getCurrentVideo().getUrlMedium().endsWith("itag=17&mime=video%2F3gpp"));
        assertEquals(DataSource.toDataSource(service.getCurrentVideo().getUrlMedium()), shadowOf(mediaPlayer()).getDataSource());
    }

    @Test
    public void showsAnInterstitialOnOpenAndAnotherOnBack() throws Exception {
        // Opening the player shows an interstitial as an AlertDialog titled "Ad".
        open(new PlayListTop(null, null, "Top Rock Music Tracks", false, ROCK, ""), new ArrayList<Video>(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog opening = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ad", shadowOf(opening).getTitle().toString());
        opening.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back does not finish at once. It shows a second dialog, and the activity finishes only
        // after that dialog's positive button is clicked.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        AlertDialog leaving = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(opening, leaving);
        leaving.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
