// Stand-in for the video-doctor SDK's server (the maker's server cannot be had): a JDK HttpServer on loopback
// with in-memory state seeded from a data file (users, members, cards). Clients find it through the system
// property hh.sdk.server, which start() sets. Each part of the SDK registers its own routes here.
package sdkserver;

import com.galmenix.android.sdk.config.HHConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NimServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class SdkServer {
    public static final String DATA_PROPERTY = "hh.sdk.data";
    private static final Gson GSON = new Gson();
    private static SdkServer current;

    /** The data file's JSON, changed by the requests. */
    public final JsonObject data;
    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Page> pages = new LinkedHashMap<>();

    /** A JSON request: its body, and the user of the token header (null if none matches). */
    public static class Request {
        public final JsonObject body;
        public final JsonObject user;
        public final Map<String, String> query;

        Request(JsonObject body, JsonObject user, Map<String, String> query) {
            this.body = body;
            this.user = user;
            this.query = query;
        }
    }

    public interface Route {
        /** The answer's data (any object Gson writes), or throw Fail. */
        Object handle(Request request) throws Fail;
    }

    public interface Page {
        String html(Request request) throws Fail;
    }

    /** A refused request: the client gets code and msg. */
    public static class Fail extends Exception {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private SdkServer(JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        AccountRoutes.register(this);
        RealNameRoutes.register(this);
        HomeRoutes.register(this);
    }

    /**
     * Starts a fresh server from the data file (stopping the one before), points the SDK at it and registers the
     * users with NIM.
     */
    public static synchronized SdkServer start() throws IOException {
        if (current != null) current.stop();
        String file = System.getProperty(DATA_PROPERTY, "stubs/sdkserver/sdk-data.json");
        JsonObject data = GSON.fromJson(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8),
                JsonObject.class);
        SdkServer server = new SdkServer(data);
        NimServer.reset();
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            if (user.has("videoToken")) {
                NimServer.register(user.get("uuid").getAsString(), user.get("videoToken").getAsString());
            }
        }
        server.http.start();
        current = server;
        System.setProperty(HHConfig.SERVER_PROPERTY, server.url());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void route(String path, Route route) {
        routes.put("/" + path, route);
    }

    public void page(String path, Page page) {
        pages.put("/" + path, page);
    }

    public synchronized JsonObject userByToken(String token) {
        return find("users", "userToken", token);
    }

    public synchronized JsonObject userByUuid(long uuid) {
        return find("users", "uuid", String.valueOf(uuid));
    }

    /** The first object of data's array {@code list} whose field equals value (as text), or null. */
    public synchronized JsonObject find(String list, String field, String value) {
        if (value == null || !data.has(list)) return null;
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && value.equals(o.get(field).getAsString())) return o;
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(java.net.URLDecoder.decode(kv[0], "UTF-8"),
                        kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : GSON.fromJson(text, JsonObject.class);
        String answer;
        String type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            Request request = new Request(body, userByToken(ex.getRequestHeaders().getFirst("token")), query);
            try {
                if (routes.containsKey(path)) {
                    JsonObject out = new JsonObject();
                    out.addProperty("code", 0);
                    out.addProperty("msg", "");
                    out.add("data", GSON.toJsonTree(routes.get(path).handle(request)));
                    answer = out.toString();
                } else if (pages.containsKey(path)) {
                    answer = pages.get(path).html(request);
                    type = "text/html; charset=utf-8";
                } else {
                    status = 404;
                    answer = "{}";
                }
            } catch (Fail f) {
                JsonObject out = new JsonObject();
                out.addProperty("code", f.code);
                out.addProperty("msg", f.getMessage());
                answer = out.toString();
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
