/*
 * Drives Main2 through its tabs: channel playlists with paging, the offline dialog, playlist and
 * video search, favourites with their filter, genres, categories, the rate button and back. Data
 * comes from the YouTube server that Host starts, so the tests wait on list counts instead of
 * reading them once. Where a tap opens another screen, the tests check only the intent it starts
 * and its extras; the started activity is not run. AppTestBase resets the database and the ad
 * config before each test and ends what was launched after it.
 */
package com.calteto.pro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.calteto.pro.ads.AdsSetting;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.utils.DatabaseManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import jp.itune.radio.R;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main2's tabs and the jobs behind them, on the YouTube stand-in. */
public class MainScreenTest extends AppTestBase {
    /**
     * Set by open and used by the helpers below.
     */
    private Main2 main;

    private Main2 open() {
        main = launch(Main2.class, null).get();
        return main;
    }

    /**
     * Looked up again on every call because switching tabs replaces the fragment in the container;
     * it can be null while the new fragment is not yet attached.
     */
    private ListView tabList() {
        return (ListView) main.findViewById(R.id.container).findViewById(R.id.lvList);
    }

    /**
     * Fills the shared search box and presses search; the current tab decides whether this
     * searches playlists, videos or filters favourites.
     */
    private void search(String text) {
        ((EditText) main.findViewById(R.id.etSearch)).setText(text);
        main.findViewById(R.id.btnSearch).performClick();
    }

    private static void waitForCount(String what, ListView list, int count) throws InterruptedException {
        Host.waitFor(what, () -> list.getCount() == count);
    }

    /**
     * Takes the next intent Main2 started, or null when it started none.
     */
    private Intent startedActivity() {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Stored directly in the database as a bookmarked playlist, before Main2 opens and reads it.
     */
    private static PlayListTop bookmark(String youtubeId, String name) {
        PlayListTop playlist = new PlayListTop(null, null, name, true, youtubeId, "");
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getPlayListTopDao().insert(playlist);
        return playlist;
    }

    @Test
    public void startsOnTheChannelPlaylistsAndPagesToTheEnd() throws Exception {
        open();
        ListView list = tabList();
        // The first page holds 40 playlists.
        waitForCount("channel playlists", list, 40);
        assertEquals("Golden Mix", ((PlayListTop) list.getItemAtPosition(0)).getName());
        // The ad config is loaded on another thread; an AdMob value of 1 shows it has arrived.
        Host.waitFor("the ad config, fetched off the main thread", () -> AdsSetting.getInstance().getAdmobEnable() == 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The fragment in the container is the list's scroll listener.
        AbsListView.OnScrollListener fragment = (AbsListView.OnScrollListener) main.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Reports the last ten rows as visible and the scroll as idle, which requests the next
        // page.
        scrollToEnd(list, fragment);
        // A second fling before the page arrives asks for nothing more.
        scrollToEnd(list, fragment);
        // Waits for the page request to finish so the count below is final.
        waitForTheAppsThreads();
        // 40 rows plus a second page of 5 give 45.
        assertEquals(45, list.getCount());
        assertEquals("Last Mix", ((PlayListTop) list.getItemAtPosition(44)).getName());

        // A further fling after the last page adds nothing and shows a toast instead.
        scrollToEnd(list, fragment);
        assertEquals("No more result!", ShadowToast.getTextOfLatestToast());
        assertEquals(45, list.getCount());
    }

    @Test
    public void saysSoWhenOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network Main2 shows the no-internet dialog.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        open();
        // Runs the posted work that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialog_no_internet_message), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void searchesPlaylistsPageByPage() throws Exception {
        open();
        ListView list = tabList();
        waitForCount("channel playlists", list, 40);
        search("top rock");
        // The search replaces the 40 channel playlists with 2 results.
        Host.waitFor("search results", () -> list.getCount() == 2);
        assertEquals("Top Rock Music Tracks", ((PlayListTop) list.getItemAtPosition(0)).getName());

        search("mix");
        // The earlier results stay listed until the new ones arrive, so the wait is on the first
        // name, not on the count.
        Host.waitFor("search results", () -> ((PlayListTop) list.getItemAtPosition(0)).getName().equals("Golden Mix"));
        assertEquals(40, list.getCount());
        AbsListView.OnScrollListener fragment = (AbsListView.OnScrollListener) main.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        // Search results page the same way as the channel list: 40 and then 5 more.
        scrollToEnd(list, fragment);
        waitForCount("the next page", list, 45);
        assertEquals("Friday Mix", ((PlayListTop) list.getItemAtPosition(40)).getName());

        search("no such playlist");
        // An empty result clears the list.
        waitForCount("no results", list, 0);
    }

    @Test
    public void searchesVideosAndOpensThePlayerOnATappedRow() throws Exception {
        // Stored as bookmarked before the search so the result row can be matched against it.
        Video bookmarked = new Video(null, "pTyGJMuHbEL", "Golden Love - The Lanterns", true, 0);
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getVideoDao().insert(bookmarked);
        open();
        main.findViewById(R.id.btnTabVideos).performClick();
        // Video results use a separate list, shown in place of the container.
        ListView videos = (ListView) main.findViewById(R.id.lvVideos);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.container).getVisibility());

        search("love");
        waitForCount("video results", videos, 40);
        // The favourite flag is applied to result rows after they load, so it is polled.
        Host.waitFor("the bookmarked flag", () -> ((Video) videos.getItemAtPosition(0)).getIsFavorite());
        assertFalse(((Video) videos.getItemAtPosition(1)).getIsFavorite());

        // For the video list, Main2 itself is the scroll listener.
        scrollToEnd(videos, main);
        waitForCount("the next page", videos, 45);
        scrollToEnd(videos, main);
        assertEquals("No more result!", ShadowToast.getTextOfLatestToast());

        // Tapping row 3 opens Main3 with that position and all 45 loaded videos, and with no
        // playlist.
        videos.performItemClick(null, 3, 3);
        Intent player = startedActivity();
        assertEquals(Main3.class.getName(), player.getComponent().getClassName());
        assertEquals(3, player.getIntExtra("videoPosition", -1));
        assertEquals(45, ((List<?>) player.getSerializableExtra("pickedVideos")).size());
        assertNull(player.getSerializableExtra("pickedPlaylist"));

        search("no such song");
        waitForCount("no results", videos, 0);
    }

    @Test
    public void bookmarksAPlaylistAndFindsItInFavorites() throws Exception {
        open();
        ListView list = tabList();
        waitForCount("channel playlists", list, 40);
        Host.waitFor("rows", () -> list.getChildCount() > 0);
        // Bookmarks the second row; the first must stay unbookmarked.
        list.getChildAt(1).findViewById(R.id.btnFavorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("the bookmark", () -> ((PlayListTop) list.getItemAtPosition(1)).getIsFavorite());
        assertFalse(((PlayListTop) list.getItemAtPosition(0)).getIsFavorite());

        main.findViewById(R.id.btnTabFavorites).performClick();
        // Favourites list "Cached Mp3" first and then the bookmarked playlists.
        Host.waitFor("favourites", () -> tabList() != null && tabList().getCount() == 2);
        ListView favorites = tabList();
        assertEquals("Cached Mp3", ((PlayListTop) favorites.getItemAtPosition(0)).getName());
        assertEquals("Silver Mix", ((PlayListTop) favorites.getItemAtPosition(1)).getName());
    }

    @Test
    public void filtersFavoritesByNameAndOpensThem() throws Exception {
        bookmark("PLx_ZmQF9oGxLMx00", "Golden Mix");
        bookmark("PLUczZ8XbFzUxMx01", "Silver Mix");
        open();
        main.findViewById(R.id.btnTabFavorites).performClick();
        // "Cached Mp3" plus the two bookmarks make 3.
        Host.waitFor("favourites", () -> tabList() != null && tabList().getCount() == 3);
        ListView favorites = tabList();

        // The filter ignores case: "GOLD" matches only Golden Mix.
        search("GOLD");
        Host.waitFor("the filter", () -> favorites.getCount() == 1);
        assertEquals("Golden Mix", ((PlayListTop) favorites.getItemAtPosition(0)).getName());
        // The filter also applies to "Cached Mp3".
        search("mp3");
        Host.waitFor("the filter", () -> favorites.getCount() == 1
                && ((PlayListTop) favorites.getItemAtPosition(0)).getName().equals("Cached Mp3"));
        // The row that showed Golden Mix now shows Cached Mp3, whose flag does nothing.
        Host.waitFor("the row", () -> favorites.getChildCount() == 1);
        favorites.getChildAt(0).findViewById(R.id.btnFavorite).performClick();
        // The flag on "Cached Mp3" opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // An empty filter brings back all three rows.
        search("");
        Host.waitFor("no filter", () -> favorites.getCount() == 3);

        // Position 2 is Silver Mix, after "Cached Mp3" and Golden Mix.
        favorites.performItemClick(null, 2, 2);
        PlayListTop picked = (PlayListTop) startedActivity().getSerializableExtra("pickedPlaylist");
        assertEquals("PLUczZ8XbFzUxMx01", picked.getYoutubeId());
    }

    @Test
    public void opensGenresAndCategoriesInThePlayer() throws Exception {
        open();
        main.findViewById(R.id.btnTabGenres).performClick();
        // Runs the posted work so the genre buttons are in place before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rock_music).performClick();
        PlayListTop genre = (PlayListTop) startedActivity().getSerializableExtra("pickedPlaylist");
        assertEquals("PLhd1HyMTk3f6eUiVu0ZBtkn3JH6J6U1W_", genre.getYoutubeId());

        main.findViewById(R.id.btnTabCategories).performClick();
        ExpandableListView categories = (ExpandableListView) main.findViewById(R.id.elvCategories);
        // Three groups of categories.
        assertEquals(3, categories.getExpandableListAdapter().getGroupCount());
        // Flat list positions exist only for children of expanded groups, so both groups are
        // expanded before tapping.
        categories.expandGroup(0);
        categories.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        // "Top Rock", the last of the first group, has a playlist of its own.
        categories.performItemClick(null, categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 8)), 8);
        PlayListTop category = (PlayListTop) startedActivity().getSerializableExtra("pickedPlaylist");
        assertEquals("PLB48002B2DB638705", category.getYoutubeId());

        // "Billboard 2014" has none, so playlists are searched by its name.
        categories.performItemClick(null, categories.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        // No activity starts; the container is shown with search results instead.
        assertNull(startedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());
        Host.waitFor("search results", () -> tabList() != null && tabList().getCount() == 1);
        assertEquals("Billboard 2014 Hot 100", ((PlayListTop) tabList().getItemAtPosition(0)).getName());
    }

    @Test
    public void rateOpensTheStore() {
        open();
        main.findViewById(R.id.btnRate).performClick();
        Intent store = startedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Opens the store page for this app's package.
        assertEquals("market://details?id=jp.itune.radio", store.getDataString());
    }

    @Test
    public void backStopsTheServiceAndShowsTheStartAppAd() {
        open();
        // Back finishes Main2 and broadcasts the action that stops the media service.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertNotNull(broadcasts.stream().filter(i -> "action.media.stop.service".equals(i.getAction())).findFirst().orElse(null));
        // The ad appears after a delay, so the clock is moved one second ahead before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("StartApp ad", ShadowToast.getTextOfLatestToast());
    }
}
