// Stand-in for the IPTV server the app talks to: answers the app's JSON requests from a data file, on loopback only.
package iptvstub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IptvServer {
    private static final Set<String> CATEGORY_SECTIONS =
            Set.of("live", "movies", "vod", "collection", "library", "series");
    private static final Set<String> MOVIE_SECTIONS = Set.of("movies", "vod", "collection", "library");
    private static final Set<String> SERIES_SECTIONS = Set.of("series", "series_quran");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final DateTimeFormatter EPG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final HttpServer server;
    private final JSONObject data;
    private final byte[] placeholder;

    /** A request the server refuses, with the HTTP status and plain-text message to answer. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private IptvServer(HttpServer server, JSONObject data, byte[] placeholder) {
        this.server = server;
        this.data = data;
        this.placeholder = placeholder;
    }

    /** Binds to loopback on the port (0 = any free port), loads the data file and starts serving. */
    public static IptvServer start(int port, File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            String text = Files.readString(dataFile.toPath(), UTF_8).replace("{base}", base);
            File png = new File(dataFile.getAbsoluteFile().getParentFile(), "placeholder.png");
            IptvServer stub = new IptvServer(server, new JSONObject(text), Files.readAllBytes(png.toPath()));
            server.createContext("/", stub::handle);
            server.start();
            return stub;
        } catch (Exception e) {
            server.stop(0);
            throw e instanceof IOException ? (IOException) e : new IOException("Bad data file: " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://localhost:" + getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataFile = new File(args.length > 1 ? args[1] : "stubs/iptv-data.json");
        System.out.println(start(port, dataFile).getUrl());
    }

    /** Answers one exchange: the placeholder image, a JSON answer, or a plain-text error. */
    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = JSON;
        byte[] body;
        try {
            if (method.equals("GET") && path.startsWith("/img/")) {
                type = "image/png";
                body = placeholder;
            } else if (method.equals("POST") && path.equals("/api")) {
                body = answer(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).toString().getBytes(UTF_8);
            } else {
                throw new ApiError(404, "Not found: " + method + " " + path);
            }
        } catch (ApiError e) {
            status = e.status;
            type = TEXT;
            body = e.getMessage().getBytes(UTF_8);
        } catch (Exception e) {
            status = 500;
            type = TEXT;
            body = ("Server error: " + e).getBytes(UTF_8);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            out.write(body);
        } finally {
            exchange.close();
        }
    }

    private Object answer(String body) throws ApiError, JSONException {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            throw new ApiError(400, "Malformed body: expected a JSON object");
        }
        String mode = stringField(request, "mode");
        switch (mode) {
            case "categories":
                return section(request, CATEGORY_SECTIONS).getJSONArray("categories");
            case "channels":
                return items(data.getJSONObject("live"), intField(request, "category_id"));
            case "movie_list":
                return items(section(request, MOVIE_SECTIONS), intField(request, "category_id"));
            case "series_list":
                JSONObject series = section(request, SERIES_SECTIONS);
                return items(series, request.has("category_id") ? intField(request, "category_id") : -1);
            case "series_info":
                return seriesInfo(intField(request, "series_id"));
            case "epg":
                return epg(intField(request, "channel_id"), stringField(request, "timezone"));
            default:
                throw new ApiError(400, "Unknown mode: " + mode);
        }
    }

    /** The data section named by the request's "for" field, which must be one of the allowed names. */
    private JSONObject section(JSONObject request, Set<String> allowed) throws ApiError, JSONException {
        String name = stringField(request, "for");
        if (!allowed.contains(name)) {
            throw new ApiError(400, "Unknown for: " + name);
        }
        return data.getJSONObject(name);
    }

    /** The section's items in the category (none for a category it lacks), or all of them for -1. */
    private static JSONArray items(JSONObject section, int categoryId) throws JSONException {
        JSONArray all = section.getJSONArray("items");
        if (categoryId == -1) {
            return all;
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("category_id") == categoryId) {
                result.put(all.getJSONObject(i));
            }
        }
        return result;
    }

    private JSONObject seriesInfo(int seriesId) throws ApiError, JSONException {
        for (String name : new String[] {"series", "series_quran"}) {
            JSONObject series = find(data.getJSONObject(name).getJSONArray("items"), "id", seriesId);
            if (series != null) {
                return series;
            }
        }
        throw new ApiError(404, "Unknown series: " + seriesId);
    }

    private JSONObject epg(int channelId, String timezone) throws ApiError, JSONException {
        ZoneId zone;
        try {
            zone = ZoneId.of(timezone);
        } catch (DateTimeException e) {
            throw new ApiError(400, "Invalid timezone: " + timezone);
        }
        if (find(data.getJSONObject("live").getJSONArray("items"), "id", channelId) == null) {
            throw new ApiError(404, "Unknown channel: " + channelId);
        }
        JSONArray entries = data.getJSONArray("epg");
        JSONArray all = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            if (entry.getInt("channel_id") == channelId) {
                all.put(new JSONObject()
                        .put("title", entry.getString("title"))
                        .put("description", entry.getString("description"))
                        .put("start", localTime(entry.getString("start"), zone))
                        .put("end", localTime(entry.getString("end"), zone)));
            }
        }
        return new JSONObject().put("all", all);
    }

    /** An ISO-8601 UTC instant from the data file as "yyyy-MM-dd HH:mm" in the zone. */
    private static String localTime(String instant, ZoneId zone) {
        return Instant.parse(instant).atZone(zone).format(EPG_TIME);
    }

    /** The first object in the array whose integer field equals the value, or null. */
    private static JSONObject find(JSONArray array, String field, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getInt(field) == value) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static int intField(JSONObject request, String name) throws ApiError {
        if (!request.has(name)) {
            throw new ApiError(400, "Missing field: " + name);
        }
        try {
            return request.getInt(name);
        } catch (JSONException e) {
            throw new ApiError(400, "Malformed field: " + name);
        }
    }

    private static String stringField(JSONObject request, String name) throws ApiError {
        if (!request.has(name)) {
            throw new ApiError(400, "Missing field: " + name);
        }
        try {
            return request.getString(name);
        } catch (JSONException e) {
            throw new ApiError(400, "Malformed field: " + name);
        }
    }
}
