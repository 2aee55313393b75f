/*
 * Fetches playlists, playlist videos, search results, video details, comments and playable stream
 * URLs for YouTube videos, mapping each response into the app's PlayListTop, Video, YoutubeComment
 * and VideoStream objects. Playlist, playlist-item, search and detail calls go through one lazily
 * built static YouTube Data API client. Each first-page method stores its request so the matching
 * next-page method can resend it with the saved page token, and nextPageToken and totalResults are
 * instance state shared by all these flows. Playlist search and comments instead fetch JSON feeds
 * through HttpRequest2 and read them with org.json, while stream URLs come from downloading a
 * watch page, cutting out its stream map and parsing each entry into a format, quality and URL.
 * Most public methods catch their own errors and return what they have collected, so failures show
 * up as empty or short lists.
 */
package com.calteto.pro.youtube;

import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.VideoListResponse;
import com.calteto.pro.net.HttpRequest2;
import com.calteto.pro.data.PlayListTop;
import com.calteto.pro.data.Video;
import com.calteto.pro.utils.TraceLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeClient
{
    /**
     * Used only to build the static youTube client: the transport sends the Data API calls and the
     * factory parses their JSON.
     */
    private static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    private static final JsonFactory JSON_FACTORY = new JacksonFactory();
    /**
     * Built once by initYouTube and reused by all instances and by the static fillVideoDetails.
     */
    private static YouTube youTube;
    /**
     * Each request field is built by its first-page method and kept so the next-page method can
     * resend it with only the page token changed.
     */
    private YouTube.PlaylistItems.List playlistItemsRequest;
    private YouTube.Playlists.List playlistsRequest;
    private YouTube.Search.List searchRequest;
    /**
     * Page token from the latest API listing call of any kind; the next-page methods send it, so a
     * first-page call of another kind in between makes them continue the wrong listing.
     */
    private String nextPageToken = "";
    /**
     * Total result count from the last listing call that sets it; getNextSearchVideos leaves it
     * unchanged.
     */
    private int totalResults = 0;

    public YoutubeClient()
    {
        initYouTube();
    }

    /**
     * Builds the client only if none exists yet; the initializer adds nothing to requests, so each
     * request carries its own API key through setKey.
     */
    private static void initYouTube()
    {
        if (youTube == null)
            youTube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, new HttpRequestInitializer()
            {
                @Override
                public void initialize(HttpRequest request) throws IOException {
                }
            }).setApplicationName("MusicTube").build();
    }

    /**
     * Searches playlists by keyword through the JSON feed, one page of at most 40 entries starting
     * at startIndex; paging here goes by index, and nextPageToken is left alone.
     */
    public List<PlayListTop> searchPlaylists(String keyword, int startIndex)
    {
        List<PlayListTop> playlists = new ArrayList<PlayListTop>();
        try
        {
            // The keyword is URL-encoded as UTF-8 so spaces and symbols survive in the query
            // string; for example "rock pop" becomes rock+pop.
            String url = String.format("https://gdata.youtube.com/feeds/api/playlists/snippets?q=%s&start-index=%d&max-results=%d&v=2&alt=json",
            		URLEncoder.encode(keyword, "UTF-8"), startIndex, 40);
            String content = HttpRequest2.get(url, null);
            if (!TextUtils.isEmpty(content))
            {
                JSONObject obj = new JSONObject(content);
                JSONObject root = obj.getJSONObject("feed");
                // Most feed values sit under a "$t" key inside their field object, here and in the
                // entry fields read below.
                this.totalResults = root.getJSONObject("openSearch$totalResults").getInt(
                "$t");
                JSONArray entries = root.getJSONArray("entry");
                int length = entries.length();
                for (int i = 0; i < length; i++)
                {
                    // Title and thumbnail default to empty strings and their lookups are wrapped
                    // separately, so an entry missing either still yields a playlist.
                    String title = "";
                    String thumbnail = "";
                    JSONObject entry = entries.getJSONObject(i);
                    try
                    {
                        title = entry.getJSONObject("title").getString(
                        "$t");
                    }
                    catch (JSONException e) {
                    }
                    // The playlist id has no such guard: a missing id throws, ends the loop, and
                    // the outer catch returns the playlists collected before that entry.
                    String id = entry.getJSONObject("yt$playlistId").getString("$t");
                    try
                    {
                        // Takes the second thumbnail of the media group; with fewer than two,
                        // getJSONObject throws JSONException and the thumbnail stays empty.
                        thumbnail = entry.getJSONObject("media$group").getJSONArray("media$thumbnail").getJSONObject(1).getString(
                        "url");
                    }
                    catch (JSONException e) {
                    }
                    PlayListTop playList = new PlayListTop();
                    playList.setImageThumb(thumbnail);
                    playList.setName(title);
                    playList.setYoutubeId(id);
                    playlists.add(playList);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return playlists;
    }

    /**
     * Loads the first page of the configured channel's playlists and keeps the request in
     * playlistsRequest for getNextPlaylists.
     */
    public List<PlayListTop> getChannelPlaylists()
    {
        List<PlayListTop> playlists = new ArrayList<PlayListTop>();
        try
        {
            this.playlistsRequest = youTube.playlists().list("snippet");
            this.playlistsRequest.setKey("YOUR_API_KEY");
            this.playlistsRequest.setChannelId("YOUR_CHANNEL_ID");
            // The fields filter limits the response to paging info, the page token and each item's
            // id, title and thumbnails, which is all the loop reads.
            this.playlistsRequest.setFields("pageInfo,nextPageToken,items(id,snippet/title,snippet/thumbnails)");
            this.playlistsRequest.setMaxResults(40L);

            PlaylistListResponse playlistListResponse = this.playlistsRequest.execute();

            // Saving the token and total here is what lets getNextPlaylists continue and
            // getTotalResults report this listing.
            this.nextPageToken = playlistListResponse.getNextPageToken();
            this.totalResults = playlistListResponse.getPageInfo().getTotalResults();
            TraceLog.logInfo("total results: " + this.totalResults);

            List<Playlist> lists = playlistListResponse.getItems();
            if (lists != null)
            {
                for (Playlist item : lists) {
                String id = item.getId();
                String title = item.getSnippet().getTitle();
                // This first page uses the medium thumbnail, while getNextPlaylists takes the high
                // one.
                String thumbnail = item.getSnippet().getThumbnails().getMedium().getUrl();

                PlayListTop playList = new PlayListTop();
                playList.setImageThumb(thumbnail);
                playList.setName(title);
                playList.setYoutubeId(id);
                playlists.add(playList);
                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return playlists;
    }

    /**
     * Resends the stored playlistsRequest with the saved token, so getChannelPlaylists must run
     * first with no other listing call in between; a null request throws inside the try and gives
     * an empty list.
     */
    public List<PlayListTop> getNextPlaylists() {
        List<PlayListTop> playlists = new ArrayList<PlayListTop>();
        try {
            this.playlistsRequest.setPageToken(this.nextPageToken);

            PlaylistListResponse playlistListResponse = this.playlistsRequest.execute();

            this.nextPageToken = playlistListResponse.getNextPageToken();
            this.totalResults = playlistListResponse.getPageInfo().getTotalResults();

            List<Playlist> lists = playlistListResponse.getItems();
            if (lists != null)
            {
                for (Playlist item : lists) {
                String id = item.getId();
                String title = item.getSnippet().getTitle();
                String thumbnail = item.getSnippet().getThumbnails().getHigh().getUrl();

                PlayListTop playList = new PlayListTop();
                playList.setImageThumb(thumbnail);
                playList.setName(title);
                playList.setYoutubeId(id);
                playlists.add(playList);
                }

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return playlists;
    }

    /**
     * Builds the request for one playlist's items, keeps it for getNextPlaylistVideos and reads
     * the first page of up to 40 videos into the list.
     */
    public List<Video> getPlaylistVideos(String playlistID) {
        List<Video> videos = new ArrayList<Video>();
        try {
            this.playlistItemsRequest = youTube.playlistItems().list("snippet");
            this.playlistItemsRequest.setKey("YOUR_API_KEY");

            this.playlistItemsRequest.setPlaylistId(playlistID);
            // Only item titles and resource ids are requested, besides paging info, because
            // readPlaylistVideos reads nothing else.
            this.playlistItemsRequest.setFields("pageInfo,nextPageToken,items(snippet/title,snippet/resourceId)");
            this.playlistItemsRequest.setMaxResults(40L);

            readPlaylistVideos(videos);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return videos;
    }

    /**
     * Continues the playlistItemsRequest built by getPlaylistVideos with the stored page token. If
     * that method never ran, the null request throws, the exception is caught, and the result is an
     * empty list.
     */
    public List<Video> getNextPlaylistVideos() {
        List<Video> videos = new ArrayList<Video>();
        try {
            this.playlistItemsRequest.setPageToken(this.nextPageToken);
            readPlaylistVideos(videos);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return videos;
    }

    /**
     * Runs playlistItemsRequest, keeps its paging state and adds its videos to the given list, so
     * a failure part way still leaves the videos read before it.
     */
    private void readPlaylistVideos(List<Video> videos) throws IOException {
        PlaylistItemListResponse playlistItemListResponse = this.playlistItemsRequest.execute();

        this.nextPageToken = playlistItemListResponse.getNextPageToken();
        this.totalResults = playlistItemListResponse.getPageInfo().getTotalResults();
        TraceLog.logInfo("total results: " + this.totalResults);

        List<PlaylistItem> lists = playlistItemListResponse.getItems();
        if (lists != null) {
            for (PlaylistItem item : lists) {
            ResourceId rid = item.getSnippet().getResourceId();
            // Only resources of kind youtube#video become Video objects, so a page may give fewer
            // videos than it has items.
            if (rid.getKind().equals("youtube#video"))
            {
                Video video = new Video();
                video.setYoutubeId(rid.getVideoId());
                video.setName(item.getSnippet().getTitle());
                videos.add(video);
                TraceLog.logDebug(" Video Id" + video.getYoutubeId() + "\n Title: " + video.getName() + "\n---------------------------------\n");
            }
            }
            TraceLog.logInfo("Added lists: " + videos.size());
        }
    }

    /**
     * Starts a video search for the query, at most 40 results per page, keeping the request in
     * searchRequest for getNextSearchVideos.
     */
    public List<Video> searchVideos(String query) {
        List<Video> list = new ArrayList<Video>();
        try {
            this.searchRequest = youTube.search().list("id,snippet");

            this.searchRequest.setQ(query);

            this.searchRequest.setKey("YOUR_API_KEY");

            this.searchRequest.setType("video");

            this.searchRequest.setVideoCategoryId("10");

            // The fields filter keeps paging info, the page token and each result's id kind, video
            // id, title and publish time.
            this.searchRequest.setFields("pageInfo,nextPageToken,items(id/kind,id/videoId,snippet/title,snippet/publishedAt)");
            this.searchRequest.setMaxResults(40L);

            SearchListResponse searchListResponse = this.searchRequest.execute();

            this.nextPageToken = searchListResponse.getNextPageToken();

            this.totalResults = searchListResponse.getPageInfo().getTotalResults();
            Log.d("MovieWorldSearchingHelper", "Token: " + this.nextPageToken);
            Log.i("MovieWorldSearchingHelper", "total results: " + this.totalResults);
            List<SearchResult> searchResultList = searchListResponse.getItems();

            if (searchResultList != null) {
                for (SearchResult singleVideo : searchResultList) {
                ResourceId rid = singleVideo.getId();
                // Keeps only results whose id kind is youtube#video; others are skipped without
                // logging.
                if (rid.getKind().equals("youtube#video"))
                {
                    Video video = new Video();
                    video.setYoutubeId(rid.getVideoId());
                    video.setName(singleVideo.getSnippet().getTitle());
                    list.add(video);
                    Log.d("MovieWorldSearchingHelper", " Video Id" + video.getYoutubeId());
                    Log.d("MovieWorldSearchingHelper", " Title: " + video.getName());
                    Log.d("MovieWorldSearchingHelper", "\n---------------------------------\n");
                }
                }
            }

        }
        catch (GoogleJsonResponseException e)
        {
            // GoogleJsonResponseException is caught before IOException because it is a subclass of
            // it; in the other order the second catch would be unreachable and Java rejects it.
            System.err.println("There was a service error: " + e.getDetails().getCode() + 
            " : " + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        }
        catch (Throwable t) {
            // Any other error, such as a missing snippet, ends the loop; the list returned then
            // holds the videos added before it.
            t.printStackTrace();
        }
        return list;
    }

    /**
     * Resends searchRequest with the saved token for the next page of the same query; unlike
     * searchVideos it does not update totalResults, and only IOException is caught here.
     */
    public List<Video> getNextSearchVideos()
    {
        Log.i("MovieWorldSearchingHelper", "Next page");
        List<Video> list = new ArrayList<Video>();
        this.searchRequest.setPageToken(this.nextPageToken);
        try {
            SearchListResponse searchListResponse = this.searchRequest.execute();
            this.nextPageToken = searchListResponse.getNextPageToken();
            Log.d("MovieWorldSearchingHelper", "Token: " + this.nextPageToken);
            Log.i("MovieWorldSearchingHelper", "results/ page: " + searchListResponse.getPageInfo().getResultsPerPage());
            List<SearchResult> searchResultList = searchListResponse.getItems();

            if (searchResultList != null) {
                for (SearchResult singleVideo : searchResultList) {
                ResourceId rid = singleVideo.getId();
                if (rid.getKind().equals("youtube#video"))
                {
                    Video video = new Video();
                    video.setYoutubeId(rid.getVideoId());
                    video.setName(singleVideo.getSnippet().getTitle());
                    list.add(video);
                    Log.d("MovieWorldSearchingHelper", " Video Id" + video.getYoutubeId());
                    Log.d("MovieWorldSearchingHelper", " Title: " + video.getName());
                    Log.d("MovieWorldSearchingHelper", "\n--------------------------------\n");
                }
                }
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Fills an existing Video in place with view, like and dislike counts, description and title,
     * looked up by its YouTube id; being static, it calls initYouTube itself in case no instance
     * has built the client yet.
     */
    public static void fillVideoDetails(Video video)
    {
        try
        {
            initYouTube();
            YouTube.Videos.List videosRequest = youTube.videos().list("id,snippet,statistics");
            videosRequest.setKey("YOUR_API_KEY");
            videosRequest.setId(video.getYoutubeId());
            // The fields filter keeps only the snippet's publish time, title and description plus
            // statistics, so the item id is not returned.
            videosRequest.setFields("items(snippet(publishedAt,title,description),statistics)");
            videosRequest.setMaxResults(1L);
            VideoListResponse videoListResponse = videosRequest.execute();
            List<com.google.api.services.youtube.model.Video> videoList = videoListResponse.getItems();
            // An unknown id gives no items, and the video is left as it was.
            if ((videoList != null) && (videoList.size() > 0)) {
                com.google.api.services.youtube.model.Video singleVideo = videoList.get(0);
                // Setters run in order, so if an error stops partway, the fields set before it
                // keep their new values.
                video.setViewCount(singleVideo.getStatistics().getViewCount());
                video.setLikeCount(singleVideo.getStatistics().getLikeCount());
                video.setDislikeCount(singleVideo.getStatistics().getDislikeCount());
                video.setInformation(singleVideo.getSnippet().getDescription());
                video.setName(singleVideo.getSnippet().getTitle());
            }
        } catch (GoogleJsonResponseException e)
        {
            System.err.println("There was a service error: " + e.getDetails().getCode() + 
            " : " + e.getDetails().getMessage());
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : " + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reads a video's comments from the JSON comment feed, ordered by publish time through the
     * orderby parameter.
     */
    public static List<YoutubeComment> getVideoComments(String videoId)
    {
        List<YoutubeComment> result = new ArrayList<YoutubeComment>();
        try
        {
            String url = String.format("http://gdata.youtube.com/feeds/api/videos/%s/comments?v=2&alt=json&orderby=published", videoId);
            String content = HttpRequest2.get(url, null);
            if (!TextUtils.isEmpty(content))
            {
                JSONObject obj = new JSONObject(content);
                JSONObject feed = obj.getJSONObject("feed");
                JSONArray entries = feed.getJSONArray("entry");
                int length = entries.length();
                for (int i = 0; i < length; i++)
                {
                    JSONObject entry = entries.getJSONObject(i);
                    // Every field read here is required: a missing author, name, user id, title,
                    // date or content throws, ends the loop and returns the comments read so far.
                    JSONObject authorObj = entry.getJSONArray("author").getJSONObject(0);
                    JSONObject usernameObj = authorObj.getJSONObject("name");
                    JSONObject userIdObj = authorObj.getJSONObject("yt$userId");
                    JSONObject titleObj = entry.getJSONObject("title");
                    JSONObject publishedObj = entry.getJSONObject("published");
                    JSONObject contentObj = entry.getJSONObject("content");
                    YoutubeComment data = new YoutubeComment();
                    data.setComment(contentObj.getString("$t"));
                    data.setPublishedDate(publishedObj.getString("$t"));
                    data.setTitle(titleObj.getString("$t"));
                    data.setUserName(usernameObj.getString("$t"));
                    String userId = userIdObj.getString("$t");
                    // The avatar URL is built from the author's user id rather than read from the
                    // feed.
                    String avatarUrl = String.format("https://i2.ytimg.com/i/%s/1.jpg", userId);
                    data.setThumbnailUrl(avatarUrl);
                    result.add(data);
                }
                Log.i("MovieWorldSearchingHelper", "Comment's number: " + result.size());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns at most one stream per quality level, each the first matching entry in
     * fetchStreamInfos order; the list order follows the order in which qualities were first
     * found.
     */
    public static List<VideoStream> getStreamUrls(String videoId, Flag flag)
    {
        String url = "http://www.youtube.com/watch?v=" + videoId;
        Log.i("MovieWorldSearchingHelper", "Url: " + url);
        List<VideoStream> result = new ArrayList<VideoStream>();
        try
        {
            List<StreamInfo> streamInfos = fetchStreamInfos(url);
            if ((streamInfos != null) && (!streamInfos.isEmpty()))
            {
                // Each variable stays empty until its quality is taken; fetchStreamInfos drops
                // entries with empty URLs, so empty here means not yet filled.
                String quality720Url = "";

                String qualityMediumUrl = "";
                String qualityLowUrl = "";
                // Keeps only the first stream found for each quality
                for (StreamInfo sInfo : streamInfos) {
                    // For example, entries mp4/medium, 3gp/low, mp4/low give Medium from the first
                    // and Low from the second, and the third is skipped because the low slot is
                    // full; an entry with an empty quality or any format other than mp4 or 3gp
                    // matches nothing.
                    if ((TextUtils.isEmpty(qualityLowUrl)) && (sInfo.format.toLowerCase().contains("mp4")) && (sInfo.quality.toLowerCase().contains("low")))
                    {
                        qualityLowUrl = sInfo.url;
                        result.add(new VideoStream(VideoQuality.Quality.Low, sInfo.url));
                    }
                    else if ((TextUtils.isEmpty(qualityLowUrl)) && (sInfo.format.toLowerCase().contains("3gp")) && (sInfo.quality.toLowerCase().contains("low")))
                    {
                        qualityLowUrl = sInfo.url;
                        result.add(new VideoStream(VideoQuality.Quality.Low, sInfo.url));
                    }
                    else if ((TextUtils.isEmpty(qualityMediumUrl)) && (sInfo.format.toLowerCase().contains("mp4")) && (sInfo.quality.toLowerCase().contains("medium")))
                    {
                    	qualityMediumUrl = sInfo.url;
                        result.add(new VideoStream(VideoQuality.Quality.Medium, sInfo.url));
                    }
                    else if ((TextUtils.isEmpty(qualityMediumUrl)) && (sInfo.format.toLowerCase().contains("3gp")) && (sInfo.quality.toLowerCase().contains("medium")))
                    {
                        result.add(new VideoStream(VideoQuality.Quality.Medium, sInfo.url));
                        qualityMediumUrl = sInfo.url;
                    }
                    else if ((TextUtils.isEmpty(quality720Url)) && (sInfo.format.toLowerCase().contains("mp4")) && (sInfo.quality.toLowerCase().contains("high")))
                    {
                        quality720Url = sInfo.url;
                        result.add(new VideoStream(VideoQuality.Quality.High, sInfo.url));
                    }
                    else if ((TextUtils.isEmpty(quality720Url)) && (sInfo.format.toLowerCase().contains("3gp")) && (sInfo.quality.toLowerCase().contains("high")))
                    {
                        quality720Url = sInfo.url;
                        result.add(new VideoStream(VideoQuality.Quality.High, sInfo.url));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.d("MovieWorldSearchingHelper", result.toString());
        return result;
    }

    /**
     * Downloads the page at url and returns the stream entries found in its
     * url_encoded_fmt_stream_map value; it returns null only for a null url, and an empty list
     * when the page or the key is missing or a step throws.
     */
    public static ArrayList<StreamInfo> fetchStreamInfos(String url)
    {
        if (url == null) {
            return null;
        }
        ArrayList<StreamInfo> result = new ArrayList<StreamInfo>();
        // Everything from the first '&' on is cut off, so a watch URL such as watch?v=ID&t=10
        // keeps only watch?v=ID.
        int positionToCut = url.indexOf('&');
        if (positionToCut >= 0) {
            url = url.substring(0, positionToCut);
        }

        HttpClient httpClient = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet(url);
        try
        {
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without separators, and each JSON escape for '&' is turned back
            // into a real '&' so the stream map entries split on real ampersands later.
            while ((line = reader.readLine()) != null)
            {
                line = line.replace("\\u0026", "&");
                builder.append(line);
            }
            stream.close();
            String contentHtml = builder.toString();
            if (!TextUtils.isEmpty(contentHtml)) {
                String start = "url_encoded_fmt_stream_map";
                int strmapIndex = contentHtml.indexOf(start);
                // Index 0 counts as not found, as does -1; either way the list comes back empty.
                if (strmapIndex > 0) {
                    // Skips the key and the characters that separate it from its quoted value
                    String substr = contentHtml.substring(strmapIndex + start.length() + 4);
                    // The value ends at the first quote followed by a comma; if there is none,
                    // endIndex is -1, substring throws, and the catch leaves the list empty.
                    int endIndex = substr.indexOf("\",");

                    substr = substr.substring(0, endIndex);
                    if (!TextUtils.isEmpty(substr)) {
                        // Entries are comma-separated; entries that fail to parse or have no URL
                        // are dropped.
                        String[] streamEntries = substr.split(",");
                        for (String streamEntry : streamEntries)
                        {
                        	StreamInfo info = parseStreamInfo(streamEntry);
                            if ((info == null) || (TextUtils.isEmpty(info.url))) continue;
                            result.add(info);
                        }
                    }

                    // Returning here still runs the finally block that shuts the client down.
                    return result;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closes the connection and any response stream still open.
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }

    // Each stream entry is a '&'-separated list of URL-encoded parameters
    private static StreamInfo parseStreamInfo(String rawInfo)
    {
        // Fields start empty; a parameter that matches no rule changes nothing, and a later
        // matching parameter overwrites an earlier one for the same field.
        StreamInfo result = null;
        try {
            result = new StreamInfo("", "", "");

            String[] params = rawInfo.split("&");
            for (String param : params)
            {
                // Decoding happens before matching, so percent-encoded words and URLs are
                // matched in their plain form. The URL is matched first, as its own
                // parameters may name the type or quality.
                String decode = URLDecoder.decode(param, "UTF-8");
                if (TextUtils.isEmpty(decode)) continue;
                if (decode.contains("http")) {
                    // Text before "http" is cut away, so a decoded url=http... parameter keeps
                    // just the address.
                    decode = decode.substring(decode.indexOf("http"));
                    result.url = decode;
                } else if ((decode.contains("mp4")) || (decode.contains("flv"))) {
                    // flv streams are recorded with the format mp4, so getStreamUrls treats them
                    // the same as mp4.
                    result.format = "mp4";
                } else if (decode.contains("3gp"))
                {
                    result.format = "3gp";
                }
                else if ((decode.contains("hd")) || (decode.contains("high")))
                {
                    // For example quality=hd720 sets high, quality=medium sets medium and
                    // quality=small sets low; because the chain stops at the first match, a
                    // parameter naming both a format and a quality only sets the format.
                    result.quality = "high";
                }
                else if (decode.contains("medium"))
                {
                    result.quality = "medium";
                }
                else if ((decode.contains("low")) || (decode.contains("small")))
                {
                    result.quality = "low";
                }
            }
        }
        catch (Exception e)
        {
            // A malformed percent escape makes URLDecoder throw; the entry then becomes null and
            // fetchStreamInfos skips it.
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public int getTotalResults()
    {
        return this.totalResults;
    }

    /**
     * Sets the count back to 0 until the next listing call that sets it reports a new total.
     */
    public void resetTotalResults() {
        this.totalResults = 0;
    }

    /**
     * Mutable holder filled by parseStreamInfo; getStreamUrls matches on its lowercased format and
     * quality, and fetchStreamInfos keeps it only when url is non-empty.
     */
    private static class StreamInfo
    {
        public String format = "";
        public String quality = "";
        public String url = "";

        StreamInfo(String format, String quality, String url)
        {
            this.format = format;
            this.quality = quality;
            this.url = url;
        }
    }

    /**
     * Holds a boolean that starts false and has only a getter in this class.
     */
    public static class Flag
    {
        private boolean enabled = false;

        public boolean getEnabled()
        {
            return this.enabled;
        }

    }

}
