/*
 * Stand-in for YouTube's servers and for the app's ad config server, which can't be reached here.
 * A small server on 127.0.0.1, ports 80 and 443 (https with the build's keystore), that answers
 * the app's own requests from catalogue.json and ads-settings.json beside this folder's parent:
 * the Data API v3 (playlists, playlistItems, search, videos), the v2 JSON feeds (playlist search,
 * comments), watch pages with their stream map, the streams themselves (a WAV tone of the video's
 * length, with Range support), thumbnails and avatars (a small PNG made from the id), and the ad
 * config. The JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and the keystore as trust
 * store, so the app's code is unchanged.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's YouTube and ad-config requests on local ports 80 and 443 from two JSON files
 * loaded once at start. handle routes each path to a builder that turns the catalogue into JSON,
 * an HTML watch page, a WAV tone or a PNG, so nothing of YouTube's own data or media is served.
 */
public final class YoutubeStandIn implements HttpHandler {
    private static final String DIR = "stubs/youtube/";
    private static final int PAGE_SIZE = 40;
    private static final int SAMPLE_RATE = 8000;
    private static final String STARTED = "standin.youtube.started";

    /** Watch pages that are answered only once a test counts their latch down, by video id. */
    public static final Map<String, CountDownLatch> HELD_WATCH_PAGES = new ConcurrentHashMap<>();

    private static HttpServer http;
    private static HttpServer https;

    private final Gson gson = new Gson();
    private final Catalogue catalogue;
    private final Map<String, JsonElement> adSettings;
    private final Map<String, Video> videos = new HashMap<>();
    private final Map<String, Playlist> playlists = new LinkedHashMap<>();

    static final class Catalogue {
        Map<String, List<String>> channels;
        List<Playlist> playlists;
        List<Video> videos;
    }

    static final class Playlist {
        String id;
        String title;
        List<String> videos;
    }

    static final class Video {
        String id;
        String title;
        String description;
        int seconds;
        long views;
        long likes;
        long dislikes;
        String published;
        List<Comment> comments;
    }

    static final class Comment {
        String author;
        String userId;
        String text;
        String published;
    }

    private YoutubeStandIn() throws IOException {
        try (Reader in = reader("catalogue.json")) {
            catalogue = gson.fromJson(in, Catalogue.class);
        }
        try (Reader in = reader("ads-settings.json")) {
            adSettings = gson.fromJson(in, new TypeToken<Map<String, JsonElement>>() { }.getType());
        }
        for (Video video : catalogue.videos) {
            videos.put(video.id, video);
        }
        for (Playlist playlist : catalogue.playlists) {
            playlists.put(playlist.id, playlist);
        }
    }

    private static Reader reader(String name) throws IOException {
        return new InputStreamReader(new FileInputStream(DIR + name), StandardCharsets.UTF_8);
    }

    /** Starts the server once per JVM; later calls return at once. */
    public static synchronized void start() throws Exception {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        YoutubeStandIn handler = new YoutubeStandIn();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https = secure;
        for (HttpServer server : Arrays.asList(http, https)) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "youtube-stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        System.setProperty(STARTED, "true");
    }

    /** Stops the server, as when the network is gone; start() brings it back. */
    public static synchronized void stop() {
        if (System.getProperty(STARTED) == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        System.clearProperty(STARTED);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher matcher;
            if (path.equals("/youtube/v3/playlists")) {
                json(exchange, 200, channelPlaylists(query));
            } else if (path.equals("/youtube/v3/playlistItems")) {
                playlistItems(exchange, query);
            } else if (path.equals("/youtube/v3/search")) {
                json(exchange, 200, searchVideos(query));
            } else if (path.equals("/youtube/v3/videos")) {
                json(exchange, 200, videoDetails(query));
            } else if (path.equals("/feeds/api/playlists/snippets")) {
                json(exchange, 200, searchPlaylists(query));
            } else if ((matcher = Pattern.compile("/feeds/api/videos/([^/]+)/comments").matcher(path)).matches()) {
                comments(exchange, matcher.group(1));
            } else if (path.equals("/watch")) {
                watchPage(exchange, query.get("v"));
            } else if (path.equals("/videoplayback")) {
                stream(exchange, query.get("v"));
            } else if (path.matches("/vi/[^/]+/(mq|hq)?default\\.jpg") || path.matches("/i/[^/]+/1\\.jpg")) {
                send(exchange, 200, "image/png", image(path.split("/")[2]));
            } else if (path.equals("/s8/api/Services/App/json/admod")) {
                JsonElement settings = adSettings.get(query.get("app"));
                if (settings == null) {
                    notFound(exchange);
                } else {
                    json(exchange, 200, settings);
                }
            } else {
                notFound(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- Data API v3 -------------------------------------------------------------------------

    private Map<String, Object> channelPlaylists(Map<String, String> query) {
        // An unknown or absent channelId gets an empty 200 list here, since getOrDefault falls
        // back to no playlists.
        List<String> ids = catalogue.channels.getOrDefault(query.get("channelId"), Collections.<String>emptyList());
        List<Object> items = new ArrayList<>();
        int start = pageStart(query);
        for (String id : page(ids, start, query)) {
            Playlist playlist = playlists.get(id);
            String first = playlist.videos.get(0);
            items.add(map("kind", "youtube#playlist", "id", id, "snippet", map("title", playlist.title,
                    "thumbnails", map("medium", map("url", thumbnail(first, "mq")), "high", map("url", thumbnail(first, "hq"))))));
        }
        return listResponse(ids.size(), start, query, items);
    }

    private void playlistItems(HttpExchange exchange, Map<String, String> query) throws IOException {
        Playlist playlist = playlists.get(query.get("playlistId"));
        if (playlist == null) {
            json(exchange, 404, map("error", map("code", 404, "message", "Playlist not found",
                    "errors", Collections.singletonList(map("domain", "youtube.playlistItem", "reason", "playlistNotFound",
                            "message", "Playlist not found")))));
            return;
        }
        List<Object> items = new ArrayList<>();
        int start = pageStart(query);
        for (String id : page(playlist.videos, start, query)) {
            items.add(map("kind", "youtube#playlistItem", "snippet", map("title", videos.get(id).title,
                    "resourceId", map("kind", "youtube#video", "videoId", id))));
        }
        json(exchange, 200, listResponse(playlist.videos.size(), start, query, items));
    }

    private Map<String, Object> searchVideos(Map<String, String> query) {
        List<String> hits = new ArrayList<>();
        for (Video video : catalogue.videos) {
            if (matches(video.title, query.get("q"))) {
                hits.add(video.id);
            }
        }
        List<Object> items = new ArrayList<>();
        int start = pageStart(query);
        for (String id : page(hits, start, query)) {
            Video video = videos.get(id);
            items.add(map("kind", "youtube#searchResult", "id", map("kind", "youtube#video", "videoId", id),
                    "snippet", map("title", video.title, "publishedAt", video.published)));
        }
        return listResponse(hits.size(), start, query, items);
    }

    /** Looks up each comma-separated id; unknown ids are left out, as YouTube does. */
    private Map<String, Object> videoDetails(Map<String, String> query) {
        List<Object> items = new ArrayList<>();
        for (String id : query.getOrDefault("id", "").split(",")) {
            Video video = videos.get(id);
            if (video != null) {
                items.add(map("kind", "youtube#video", "id", id,
                        "snippet", map("publishedAt", video.published, "title", video.title, "description", video.description),
                        "statistics", map("viewCount", String.valueOf(video.views), "likeCount", String.valueOf(video.likes),
                                "dislikeCount", String.valueOf(video.dislikes))));
            }
        }
        return map("pageInfo", map("totalResults", items.size(), "resultsPerPage", items.size()), "items", items);
    }

    private static int pageStart(Map<String, String> query) {
        String token = query.get("pageToken");
        // Page tokens here are readable, "page" plus the start index (for example "page5" starts
        // at item 5), unlike the Data API's opaque tokens; any token not starting with "page"
        // gives the first page, and a token like "pageX" throws NumberFormatException, which
        // handle turns into a 500.
        return token == null || !token.startsWith("page") ? 0 : Integer.parseInt(token.substring(4));
    }

    private static int pageSize(Map<String, String> query) {
        return Integer.parseInt(query.getOrDefault("maxResults", "5"));
    }

    private static <T> List<T> page(List<T> all, int start, Map<String, String> query) {
        return all.subList(Math.min(start, all.size()), Math.min(start + pageSize(query), all.size()));
    }

    private static Map<String, Object> listResponse(int total, int start, Map<String, String> query, List<Object> items) {
        // resultsPerPage echoes the requested maxResults even when the last page holds fewer
        // items; with 12 items and maxResults 5, the third page has 2 items, still reports 5 and
        // carries no nextPageToken, since 10 + 5 is not below 12.
        Map<String, Object> response = map("pageInfo", map("totalResults", total, "resultsPerPage", pageSize(query)));
        if (start + pageSize(query) < total) {
            response.put("nextPageToken", "page" + (start + pageSize(query)));
        }
        response.put("items", items);
        return response;
    }

    // ---- v2 JSON feeds -----------------------------------------------------------------------

    /** start-index is 1-based; a page past the end has no "entry", as the feed had. */
    private Map<String, Object> searchPlaylists(Map<String, String> query) {
        List<Playlist> hits = new ArrayList<>();
        for (Playlist playlist : catalogue.playlists) {
            if (matches(playlist.title, query.get("q"))) {
                hits.add(playlist);
            }
        }
        // Unlike the Data API pages above, this feed pages by a 1-based start-index with a default
        // of 40 results; start-index 41 over 40 hits clamps the sublist to empty, so the feed
        // carries totals but no "entry" key.
        int start = Math.max(1, Integer.parseInt(query.getOrDefault("start-index", "1")));
        int max = Integer.parseInt(query.getOrDefault("max-results", String.valueOf(PAGE_SIZE)));
        Map<String, Object> feed = map("openSearch$totalResults", text(hits.size()), "openSearch$startIndex", text(start),
                "openSearch$itemsPerPage", text(max));
        List<Object> entries = new ArrayList<>();
        for (Playlist playlist : hits.subList(Math.min(start - 1, hits.size()), Math.min(start - 1 + max, hits.size()))) {
            String first = playlist.videos.get(0);
            List<Object> thumbnails = new ArrayList<>();
            for (String size : new String[] {"", "mq", "hq"}) {
                thumbnails.add(map("url", thumbnail(first, size)));
            }
            entries.add(map("title", text(playlist.title), "yt$playlistId", text(playlist.id),
                    "media$group", map("media$thumbnail", thumbnails)));
        }
        if (!entries.isEmpty()) {
            feed.put("entry", entries);
        }
        return map("version", "1.0", "feed", feed);
    }

    private void comments(HttpExchange exchange, String videoId) throws IOException {
        Video video = videos.get(videoId);
        if (video == null) {
            notFound(exchange);
            return;
        }
        List<Comment> sorted = new ArrayList<>(video.comments);
        // Comments are always returned newest first by comparing the published strings as text, so
        // the order is right only while every date uses one fixed-width format.
        sorted.sort(Comparator.comparing((Comment comment) -> comment.published).reversed());
        List<Object> entries = new ArrayList<>();
        for (Comment comment : sorted) {
            String title = comment.text.length() > 20 ? comment.text.substring(0, 20) + "..." : comment.text;
            entries.add(map("published", text(comment.published), "title", text(title), "content", text(comment.text),
                    "author", Collections.singletonList(map("name", text(comment.author), "yt$userId", text(comment.userId)))));
        }
        Map<String, Object> feed = map("openSearch$totalResults", text(entries.size()));
        if (!entries.isEmpty()) {
            feed.put("entry", entries);
        }
        json(exchange, 200, map("version", "1.0", "feed", feed));
    }

    private static Map<String, Object> text(Object value) {
        return map("$t", value);
    }

    // ---- watch pages, streams and images -----------------------------------------------------

    /**
     * The stream map lists a small 3gp, a medium mp4 and an hd720 mp4 stream, joined as the player
     * page did, each URL naming its type as stream URLs do; in this order
     * MediaSourceResolver.resolveVideoUrls keeps the small one as urlMedium and the hd720 one as
     * urlHd.
     */
    private void watchPage(HttpExchange exchange, String videoId) throws IOException {
        // A held watch page blocks its server thread with no timeout until the test counts the
        // latch to zero; the cached thread pool lets other requests go on meanwhile.
        CountDownLatch held = videoId == null ? null : HELD_WATCH_PAGES.get(videoId);
        try {
            if (held != null) {
                held.await();
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (videoId == null || !videos.containsKey(videoId)) {
            send(exchange, 404, "text/html", "<html><body>This video is unavailable.</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String medium = "type=" + encode("video/mp4") + "\\u0026quality=medium\\u0026itag=18\\u0026url="
                + encode("http://www.youtube.com/videoplayback?v=" + videoId + "&itag=18&mime=video%2Fmp4");
        String small = "type=" + encode("video/3gpp") + "\\u0026quality=small\\u0026itag=17\\u0026url="
                + encode("http://www.youtube.com/videoplayback?v=" + videoId + "&itag=17&mime=video%2F3gpp");
        String hd = "type=" + encode("video/mp4") + "\\u0026quality=hd720\\u0026itag=22\\u0026url="
                + encode("http://www.youtube.com/videoplayback?v=" + videoId + "&itag=22&mime=video%2Fmp4");
        String page = "<html><head><title>" + videos.get(videoId).title + "</title></head><body><script>\n"
                + "var ytplayer = {\"args\": {\"url_encoded_fmt_stream_map\": \"" + small + "," + medium + "," + hd + "\", \"video_id\": \""
                + videoId + "\"}};\n</script></body></html>\n";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A WAV tone (8 kHz, 8 bit, mono) of the video's length; "Range: bytes=N-" gets the rest from N. */
    private void stream(HttpExchange exchange, String videoId) throws IOException {
        Video video = videoId == null ? null : videos.get(videoId);
        if (video == null) {
            notFound(exchange);
            return;
        }
        byte[] wav = wav(video);
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (matcher != null && matcher.matches()) {
            int from = (int) Math.min(Long.parseLong(matcher.group(1)), wav.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (wav.length - 1) + "/" + wav.length);
            send(exchange, 206, "audio/wav", Arrays.copyOfRange(wav, from, wav.length));
        } else {
            send(exchange, 200, "audio/wav", wav);
        }
    }

    private static byte[] wav(Video video) {
        int samples = video.seconds * SAMPLE_RATE;
        byte[] wav = new byte[44 + samples];
        putText(wav, 0, "RIFF");
        putInt(wav, 4, 36 + samples);
        putText(wav, 8, "WAVEfmt ");
        putInt(wav, 16, 16);
        wav[20] = 1; // PCM
        wav[22] = 1; // mono
        putInt(wav, 24, SAMPLE_RATE);
        putInt(wav, 28, SAMPLE_RATE); // bytes per second
        wav[32] = 1; // block align
        wav[34] = 8; // bits per sample
        putText(wav, 36, "data");
        putInt(wav, 40, samples);
        // The tone's pitch is one of eight steps from 220 Hz to 605 Hz, picked from the id's hash,
        // so one id always gives the same pitch.
        double frequency = 220 + 55 * Math.floorMod(video.id.hashCode(), 8);
        for (int i = 0; i < samples; i++) {
            wav[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
        }
        return wav;
    }

    private static void putText(byte[] target, int offset, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, target, offset, bytes.length);
    }

    private static void putInt(byte[] target, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            target[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    /** A 120x90 PNG in a colour made from the id, with a lighter band, so each id looks its own. */
    private static byte[] image(String id) throws IOException {
        // Thumbnails and avatars come back as PNG with a PNG content type even though their URLs
        // end in .jpg, and show a flat colour from the id's hash rather than a picture.
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        Color color = new Color(Color.HSBtoRGB(Math.floorMod(id.hashCode(), 360) / 360f, 0.6f, 0.7f));
        graphics.setColor(color);
        graphics.fillRect(0, 0, 120, 90);
        graphics.setColor(color.brighter().brighter());
        graphics.fillRect(0, 60, 120, 30);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String thumbnail(String videoId, String size) {
        return "https://i.ytimg.com/vi/" + videoId + "/" + size + "default.jpg";
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** True when every word of the query appears in the title, ignoring case. */
    private static boolean matches(String title, String query) {
        // Search here only matches titles and requires every query word as a substring, so a blank
        // or missing q gives no hits rather than a ranked result list.
        if (query == null || query.trim().isEmpty()) {
            return false;
        }
        String lower = title.toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8");
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
