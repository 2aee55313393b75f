/*
 * Calls YoutubeClient, MediaSourceResolver and AdHelper directly, with no activity, and checks the
 * parsed results. It covers pages of 40 out of a total of 45, one-based search start indexes, and
 * empty lists for unknown ids or searches with no hits. It also checks video details and comments,
 * resolved stream URLs, and the ad settings stored in the AdsSetting singleton. client keeps
 * paging state between calls, so getNextPlaylists and getNextSearchVideos continue the previous
 * listing or search.
 */
package com.calteto.pro.youtube;

import com.calteto.pro.AppTestBase;
import com.calteto.pro.ads.AdHelper;
import com.calteto.pro.ads.AdsSetting;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.utils.MediaSourceResolver;

import org.junit.Test;

import java.math.BigInteger;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The YouTube client and the ad config request against the stand-in. */
public class YoutubeClientTest extends AppTestBase {
    /**
     * JUnit creates a new instance for each test, so every test starts with fresh paging state.
     */
    private final YoutubeClient client = new YoutubeClient();

    @Test
    public void channelPlaylistsComeInPagesOfForty() {
        List<PlayListTop> first = client.getChannelPlaylists();
        assertEquals(40, first.size());
        assertEquals(45, client.getTotalResults());
        assertEquals("Golden Mix", first.get(0).getName());
        assertEquals("PLx_ZmQF9oGxLMx00", first.get(0).getYoutubeId());
        assertTrue(first.get(0).getImageThumb().endsWith("/mqdefault.jpg"));

        // The next page holds the remaining 45 − 40 = 5 playlists.
        List<PlayListTop> next = client.getNextPlaylists();
        assertEquals(5, next.size());
        assertEquals("Last Mix", next.get(4).getName());
    }

    @Test
    public void playlistSearchTakesAOneBasedStartIndex() {
        List<PlayListTop> first = client.searchPlaylists("mix", 1);
        assertEquals(40, first.size());
        assertEquals(45, client.getTotalResults());
        assertEquals("Golden Mix", first.get(0).getName());

        // Start indexes are one-based: 1 gives items 1 to 40, and 41 gives items 41 to 45, which
        // is five.
        List<PlayListTop> rest = client.searchPlaylists("mix", 41);
        assertEquals(5, rest.size());
        assertEquals("Friday Mix", rest.get(0).getName());
        assertEquals("https://i.ytimg.com/vi/2OLzu6UQBGS/mqdefault.jpg", rest.get(4).getImageThumb());
    }

    @Test
    public void videoSearchComesInPages() {
        List<Video> first = client.searchVideos("love");
        assertEquals(40, first.size());
        assertEquals(45, client.getTotalResults());
        assertEquals("Golden Love - The Lanterns", first.get(0).getName());
        // getNextSearchVideos continues the "love" search with its last 5 results.
        assertEquals(5, client.getNextSearchVideos().size());
    }

    @Test
    public void searchesWithNoHitsGiveEmptyLists() {
        assertTrue(client.searchVideos("no such song").isEmpty());
        assertTrue(client.searchPlaylists("no such playlist", 1).isEmpty());
        assertTrue(client.getPlaylistVideos("PLunknown").isEmpty());
    }

    @Test
    public void listsAPlaylistsVideos() {
        List<Video> videos = client.getPlaylistVideos("PLhd1HyMTk3f6eUiVu0ZBtkn3JH6J6U1W_");
        assertEquals(6, videos.size());
        assertEquals("pTyGJMuHbEL", videos.get(0).getYoutubeId());
        assertEquals("Golden Love - The Lanterns", videos.get(0).getName());
    }

    @Test
    public void fillsVideoDetailsAndLeavesUnknownVideosAlone() {
        Video video = new Video();
        video.setYoutubeId("GcFRl1SPnXN");
        // fillVideoDetails is static and fills the passed video in place.
        YoutubeClient.fillVideoDetails(video);
        assertEquals("Silver Love - Northbound", video.getName());
        assertEquals(BigInteger.valueOf(16838), video.getViewCount());
        assertEquals(BigInteger.valueOf(112), video.getLikeCount());
        assertEquals(BigInteger.valueOf(6), video.getDislikeCount());
        assertTrue(video.getInformation().contains("Official audio by Northbound"));

        Video unknown = new Video();
        unknown.setYoutubeId("unknownVid1");
        unknown.setName("kept");
        // A video with no details keeps the name it already had, and its counts stay null.
        YoutubeClient.fillVideoDetails(unknown);
        assertEquals("kept", unknown.getName());
        assertNull(unknown.getViewCount());
    }

    @Test
    public void commentsComeNewestFirst() {
        List<YoutubeComment> comments = YoutubeClient.getVideoComments("GcFRl1SPnXN");
        assertEquals(2, comments.size());
        assertEquals("vinylhead", comments.get(0).getUserName());
        assertEquals("nightowl", comments.get(1).getUserName());
        assertEquals("https://i2.ytimg.com/i/UCv1nylHead004/1.jpg", comments.get(0).getThumbnailUrl());
        // An empty list is returned both for a video without comments and for an unknown id.
        assertTrue(YoutubeClient.getVideoComments("pTyGJMuHbEL").isEmpty());
        assertTrue(YoutubeClient.getVideoComments("unknownVid1").isEmpty());
    }

    @Test
    public void resolvesStreamUrlsFromTheWatchPage() {
        Video video = new Video();
        video.setYoutubeId("GcFRl1SPnXN");
        // Resolving returns true and sets the URLs on the video. getStreamUrl gives the default
        // stream, and getUrlHd gives the other one.
        assertTrue(MediaSourceResolver.resolveVideoUrls(video));
        assertEquals("http://www.youtube.com/videoplayback?v=GcFRl1SPnXN&itag=17&mime=video%2F3gpp", MediaSourceResolver.getStreamUrl(video));
        assertEquals("http://www.youtube.com/videoplayback?v=GcFRl1SPnXN&itag=22&mime=video%2Fmp4", video.getUrlHd());

        Video unknown = new Video();
        unknown.setYoutubeId("unknownVid1");
        // An unresolvable video returns false and has no stream URL.
        assertFalse(MediaSourceResolver.resolveVideoUrls(unknown));
        assertNull(MediaSourceResolver.getStreamUrl(unknown));
    }

    @Test
    public void fetchesTheAdConfig() {
        // The config is fetched synchronously and stored in the AdsSetting singleton, which the
        // next lines read.
        AdHelper.fetchAdConfig();
        AdsSetting settings = AdsSetting.getInstance();
        assertEquals(1, settings.getAdmobEnable());
        assertEquals("stub-interstitial-unit", settings.getLargeId());
        assertEquals("stub-banner-unit", settings.getSmallId());
    }
}
