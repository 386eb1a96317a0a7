// Stand-in for the video sites and the Twitter API, which can't be reached here: one small local
// HTTP server that answers, for any video id, in the page shape each site's code parses, with
// stream URLs pointing back at small media files that it serves itself.
//   /instagram.com/p/ID/            post page (an id starting with "photo" is a picture post)
//   /vm.tiktok.com/ID/              share page
//   /dailymotion.com/embed/video/ID embed page with the player config (an id starting with
//                                   "bare": the config alone, without the player statement)
//   /player.vimeo.com/video/ID/config      player config (the app's "vimeo_url" setting)
//   /api.twitter.com/1.1/statuses/show/ID.json   tweet (twitter4j.restBaseURL; an id ending in 1
//                                   has one video variant, any other id two)
//   /youtube.com/watch?v=ID         watch page with the player response
//   /media/NAME                     the media files
// An id starting with "none" gets the site's page without a video; any other path gets 404.
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteServer {

    private static HttpServer server;

    /** Starts the server on the loopback port (0: any free one) once; returns its port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", SiteServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** Runs the server alone: java sites.SiteServer [port] */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("sites.port", 8765));
        System.out.println("Sites stand-in on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String media = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/";
        String id;
        if ((id = match(".*/media/(.+)", path)) != null) {
            boolean audio = id.endsWith(".m4a");
            reply(exchange, 200, audio ? "audio/mp4" : "video/mp4", ("media " + id + "\n").repeat(64));
        } else if ((id = match(".*instagram\\.com/(?:p|tv|reel)/([^/]+)/?", path)) != null) {
            String post = id.startsWith("photo") ? "{\"is_video\":false,\"display_url\":\"" + media + id + ".jpg\"}"
                    : id.startsWith("none") ? "{}"
                    : "{\"is_video\":true,\"video_url\":\"" + media + id + ".mp4\",\"dimensions\":{\"height\":640,\"width\":640},"
                    + "\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":\"Instagram video " + id + "\"}}]}}";
            page(exchange, "Instagram", "window._sharedData = {\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":"
                    + post + "}}]}};");
        } else if ((id = match(".*vm\\.tiktok\\.com/([^/]+)/?", path)) != null) {
            String urls = id.startsWith("none") ? "" : "\"" + media + id + ".mp4\"";
            page(exchange, "TikTok", "window.__INIT_PROPS__ = {\"/share/video/:id\":{\"videoData\":{\"itemInfos\":{\"id\":\""
                    + id + "\",\"video\":{\"urls\":[" + urls + "],\"videoMeta\":{\"duration\":10,\"height\":720,\"width\":1280,\"ratio\":720}}}}}};");
        } else if ((id = match(".*dailymotion\\.com/embed/video/([^/]+)", path)) != null) {
            String qualities = id.startsWith("none") ? "" : "\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"" + media + id + ".m3u8\"}],"
                    + "\"380\":[{\"type\":\"video/mp4\",\"url\":\"" + media + id + "-380.mp4\"}],"
                    + "\"720\":[{\"type\":\"video/mp4\",\"url\":\"" + media + id + "-720.mp4\"}]";
            page(exchange, "DailyMotion video " + id, "var config = {\"metadata\":{\"qualities\":{" + qualities
                    + "}}};" + (id.startsWith("bare") ? "" : "\nwindow.playerV5 = dmp.create(document.getElementById('player'), config);"));
        } else if ((id = match(".*player\\.vimeo\\.com/video/([^/]+)/config", path)) != null) {
            String progressive = id.startsWith("none") ? "" : vimeoStream(media, id, "360", "640") + "," + vimeoStream(media, id, "720", "1280");
            reply(exchange, 200, "application/json", "{\"request\":{\"files\":{\"progressive\":[" + progressive + "]}}}");
        } else if ((id = match(".*/statuses/show/(\\d+)\\.json", path)) != null) {
            String variants = "{\"content_type\":\"application/x-mpegURL\",\"url\":\"" + media + id + ".m3u8\"},"
                    + "{\"bitrate\":832000,\"content_type\":\"video/mp4\",\"url\":\"" + media + id + "-360.mp4\"}"
                    + (id.endsWith("1") ? "" : ",{\"bitrate\":2176000,\"content_type\":\"video/mp4\",\"url\":\"" + media + id + "-720.mp4\"}");
            reply(exchange, 200, "application/json", "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"created_at\":\"Wed Jan 01 10:00:00 +0000 2020\","
                    + "\"text\":\"Tweet " + id + "\",\"full_text\":\"Tweet " + id + "\",\"extended_entities\":{\"media\":[{\"id\":" + id
                    + ",\"indices\":[0,23],\"media_url\":\"" + media + id + ".jpg\",\"media_url_https\":\"" + media + id + ".jpg\","
                    + "\"url\":\"" + media + id + "\",\"expanded_url\":\"" + media + id + "\",\"display_url\":\"" + id + "\","
                    + "\"sizes\":{},\"type\":\"video\",\"video_info\":{\"aspect_ratio\":[16,9],\"duration_millis\":10000,\"variants\":[" + variants + "]}}]}}");
        } else if (path.matches(".*youtube\\.com/watch") && (id = match("(?:.*&)?v=([^&]+).*", String.valueOf(query))) != null) {
            String player = id.startsWith("none") ? "" : "var ytInitialPlayerResponse = {\"videoDetails\":{\"videoId\":\"" + id + "\",\"title\":\"YouTube video " + id + "\"},"
                    + "\"streamingData\":{\"formats\":[{\"itag\":18,\"url\":\"" + media + id + "-360.mp4\"}],"
                    + "\"adaptiveFormats\":[{\"itag\":137,\"url\":\"" + media + id + "-1080.mp4\"},{\"itag\":140,\"url\":\"" + media + id + ".m4a\"},"
                    + "{\"itag\":248,\"url\":\"" + media + id + "-1080.webm\"},{\"itag\":136,\"signatureCipher\":\"s=x&url=" + media + id + "-720.mp4\"}]}};";
            page(exchange, "YouTube video " + id + " - YouTube", player);
        } else {
            reply(exchange, 404, "text/plain", "Not found");
        }
    }

    private static String vimeoStream(String media, String id, String height, String width) {
        return "{\"url\":\"" + media + id + "-" + height + ".mp4\",\"id\":\"" + id + "\",\"quality\":\"" + height + "p\",\"height\":\""
                + height + "\",\"width\":\"" + width + "\",\"mime\":\"video/mp4\",\"fps\":30}";
    }

    private static String match(String regex, String value) {
        Matcher matcher = Pattern.compile(regex).matcher(value);
        return matcher.matches() ? matcher.group(1) : null;
    }

    private static void page(HttpExchange exchange, String title, String script) throws IOException {
        reply(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><script type=\"text/javascript\">"
                + script + "</script></body></html>");
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
