/*
 * Replacement for the VHX API server, which can't be reached here: a small working server on this
 * machine serving GET /videos/{id} and GET /videos/{id}/files from videos.json beside it, and the
 * media and subtitle files those list (under /media/). It checks Authorization (Basic with API_KEY and an empty
 * password, or Bearer with ACCESS_TOKEN) and answers 401 otherwise, 404 for an unknown id. Each
 * answer carries X-Authorization-Token (a new session id), X-Ads-Enabled and X-User-Id. A live
 * video's status follows its schedule (live_starts_in / live_ends_in, seconds from the server's
 * start), and its files are listed once it has started. Every source url carries a new token, as a
 * fresh url from the real service would.
 */
package vhx.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VHXApiServer {
    public static final String API_KEY = "vhx-test-api-key";
    public static final String ACCESS_TOKEN = "vhx-test-access-token";
    private static final String API_KEY_USER = "1001";
    private static final String ACCESS_TOKEN_USER = "1002";
    private static final Pattern VIDEO_PATH = Pattern.compile("/videos/(\\d+)(/files)?");

    private final HttpServer server;
    private final String baseUrl;
    private final JsonArray videos;
    private final long startMillis = System.currentTimeMillis();
    private volatile Headers lastRequestHeaders;

    /** Starts serving on the host and port of the given url. */
    public VHXApiServer(String url) throws IOException {
        URI uri = URI.create(url);
        baseUrl = url;
        try (InputStream in = VHXApiServer.class.getResourceAsStream("videos.json")) {
            videos = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The headers of the last API request. */
    public Headers lastRequestHeaders() {
        return lastRequestHeaders;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            try (InputStream in = VHXApiServer.class.getResourceAsStream(path.substring("/media/".length()))) {
                if (in == null) {
                    send(exchange, 404, "{\"message\":\"Not found\"}");
                } else {
                    send(exchange, 200, in.readAllBytes(), "video/mp4");
                }
            }
            return;
        }
        lastRequestHeaders = exchange.getRequestHeaders();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String user;
        if (("Basic " + Base64.getEncoder().encodeToString((API_KEY + ":").getBytes(StandardCharsets.UTF_8))).equals(authorization)) {
            user = API_KEY_USER;
        } else if (("Bearer " + ACCESS_TOKEN).equals(authorization)) {
            user = ACCESS_TOKEN_USER;
        } else {
            send(exchange, 401, "{\"message\":\"Unauthorized\"}");
            return;
        }
        Matcher matcher = VIDEO_PATH.matcher(path);
        JsonObject video = matcher.matches() ? video(Long.parseLong(matcher.group(1))) : null;
        if (video == null || !"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "{\"message\":\"Not found\"}");
            return;
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("X-Authorization-Token", UUID.randomUUID().toString());
        headers.set("X-Ads-Enabled", video.has("ads_enabled") && video.get("ads_enabled").getAsBoolean() ? "1" : "0");
        headers.set("X-User-Id", user);
        send(exchange, 200, (matcher.group(2) != null ? video.get("files") : video).toString());
    }

    /** The video as the API shows it now, or null. */
    private JsonObject video(long id) {
        for (JsonElement element : videos) {
            JsonObject data = element.getAsJsonObject();
            if (data.get("id").getAsLong() != id) continue;
            JsonObject video = data.deepCopy();
            JsonArray files = new JsonArray();
            if (data.has("live_starts_in")) {
                long seconds = (System.currentTimeMillis() - startMillis) / 1000;
                String status = seconds < data.get("live_starts_in").getAsLong() ? "scheduled"
                        : seconds < data.get("live_ends_in").getAsLong() ? "started" : "ended";
                video.addProperty("live_status", status);
                if (status.equals("scheduled")) {
                    video.add("files", files);
                    return video;
                }
            }
            for (JsonElement fileElement : data.getAsJsonArray("files")) {
                JsonObject file = fileElement.getAsJsonObject().deepCopy();
                file.addProperty("video_id", id);
                file.addProperty("source_url", baseUrl + file.get("source_url").getAsString()
                        + "?quality=" + file.get("quality").getAsString() + "&token=" + UUID.randomUUID());
                files.add(file);
            }
            video.add("files", files);
            for (JsonElement subtitle : data.has("subtitles") ? video.getAsJsonArray("subtitles") : new JsonArray()) {
                for (String key : new String[] {"vttUrl", "srtUrl"}) {
                    JsonObject links = subtitle.getAsJsonObject();
                    if (links.has(key)) links.addProperty(key, baseUrl + links.get(key).getAsString());
                }
            }
            return video;
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
