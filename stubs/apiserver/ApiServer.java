package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement for the app's backend server ("http://api.example"), which can't be had here: a small
 * HTTP server with the app's API, keeping its data in memory for as long as it runs. Answers follow the
 * backend's conventions: HTTP 200 with a UTF-8 JSON body (status/detail for business failures), one
 * session cookie ("sessionid"), pages of 10, times as "yyyy-MM-dd HH:mm:ss". Back-office data (shops,
 * hongbao activities with their start and end in minutes from the server's start, the app version)
 * comes from data.json beside this file. SMS is an outside
 * gateway: each code the server "sends" is written to its log.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=apiserver.ApiServer -Dexec.args=8123
 */
public class ApiServer {

    public static final int PAGE_SIZE = 10;
    static final Gson GSON = new GsonBuilder().create();

    /** A request as the handlers see it. */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> pathParams = new HashMap<>();
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonElement json;
        final String sessionId;
        final String host;
        String newSession;
        boolean endSession;
        final ApiServer server;

        Req(ApiServer server, String method, String path, String host, String sessionId) {
            this.server = server;
            this.method = method;
            this.path = path;
            this.host = host;
            this.sessionId = sessionId;
        }

        /** A path, query or form value, in that order, or null. */
        public String param(String name) {
            if (pathParams.containsKey(name)) {
                return pathParams.get(name);
            }
            if (query.containsKey(name)) {
                return query.get(name);
            }
            return form.get(name);
        }

        public int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (RuntimeException e) {
                return otherwise;
            }
        }

        /** The logged-in user of this request's session, or null. */
        public Store.User user() {
            String username = sessionId == null ? null : server.sessions.get(sessionId);
            return username == null ? null : server.store.users.get(username);
        }

        /** Starts a new session for the user; the answer carries its cookie. */
        public void login(Store.User user) {
            newSession = UUID.randomUUID().toString().replace("-", "");
            server.sessions.put(newSession, user.username);
        }

        public void logout() {
            if (sessionId != null) {
                server.sessions.remove(sessionId);
            }
            endSession = true;
        }

        /** The absolute address of a stored file, on the host the app reached this server by. */
        public String mediaUrl(String mediaId) {
            return mediaId == null ? null : "http://" + host + "/media/" + mediaId;
        }
    }

    /** Thrown by a handler to answer with an HTTP error status and a JSON body, e.g. 404 for an unknown object. */
    public static class HttpError extends RuntimeException {
        final int code;
        final Object body;

        public HttpError(int code, Object body) {
            super("HTTP " + code);
            this.code = code;
            this.body = body;
        }
    }

    /** Answers one request with an object that is sent as JSON (a String is sent as it is). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            String p = regex.toString();
            if (p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            // Served with and without the trailing slash: the app asks for both.
            this.pattern = Pattern.compile(p + "/?");
        }
    }

    public final Store store;
    final CrowdApi crowds;
    final SettingsApi settings;
    final SocialApi social;
    final ProfileApi profiles;
    final BillApi bills;
    final ShopApi shops;
    final HongbaoApi hongbaoActivities;
    final PushApi push;
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;

    public ApiServer() {
        store = new Store(this);
        new AccountApi(this);
        crowds = new CrowdApi(this);
        settings = new SettingsApi(this);
        social = new SocialApi(this);
        profiles = new ProfileApi(this);
        bills = new BillApi(this);
        shops = new ShopApi(this);
        hongbaoActivities = new HongbaoApi(this);
        push = new PushApi(this);
        new LocationApi(this);
        route("GET", "/api/v1/app/version/", req -> store.data.get("version").toString());
    }

    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Writes a line to the server's log, which a person (or a test) reads. */
    public void log(String line) {
        log.add(line);
        System.out.println("[api] " + line);
    }

    public List<String> logLines() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** {"status": status[, "detail": detail]}. */
    public static Map<String, Object> status(String status, String detail) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        if (detail != null) {
            answer.put("detail", detail);
        }
        return answer;
    }

    /** A page of 10 in the backend's paged form: count, next, previous, results. */
    public static Map<String, Object> page(Req req, List<?> all) {
        return page(req, all, item -> item);
    }

    /** The same page, each of its results answered as row gives it. */
    public static <T> Map<String, Object> page(Req req, List<T> all, Function<? super T, Object> row) {
        int page = Math.max(1, req.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("count", all.size());
        answer.put("next", to < all.size() ? "http://" + req.host + req.path + "?page=" + (page + 1) : null);
        answer.put("previous", page > 1 ? "http://" + req.host + req.path + "?page=" + (page - 1) : null);
        List<Object> results = new ArrayList<>();
        for (T item : all.subList(from, to)) {
            results.add(row.apply(item));
        }
        answer.put("results", results);
        return answer;
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                byte[] data = store.mediaFile(path.substring("/media/".length()));
                send(exchange, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data, null);
                return;
            }
            String sessionId = null;
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("sessionid")) {
                        sessionId = kv[1];
                    }
                }
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            Req req = new Req(this, exchange.getRequestMethod(), path, host, sessionId);
            parseQuery(exchange.getRequestURI().getRawQuery(), req.query);
            readBody(exchange, req);
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(req.method) && m.matches()) {
                    for (int k = 0; k < route.names.size(); k++) {
                        req.pathParams.put(route.names.get(k), URLDecoder.decode(m.group(k + 1), "UTF-8"));
                    }
                    Object answer;
                    synchronized (store) {
                        answer = route.handler.handle(req);
                    }
                    String body = answer instanceof String ? (String) answer : GSON.toJson(answer);
                    log(req.method + " " + exchange.getRequestURI() + " -> " + abbreviate(body));
                    String cookie = req.newSession != null ? "sessionid=" + req.newSession + "; Path=/"
                            : req.endSession ? "sessionid=; Path=/; Max-Age=0" : null;
                    send(exchange, 200, "application/json; charset=utf-8",
                            body.getBytes(StandardCharsets.UTF_8), cookie);
                    return;
                }
            }
            log(req.method + " " + exchange.getRequestURI() + " -> 404");
            send(exchange, 404, "application/json; charset=utf-8",
                    GSON.toJson(status("fail", "not found")).getBytes(StandardCharsets.UTF_8), null);
        } catch (HttpError e) {
            log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + e.code);
            send(exchange, e.code, "application/json; charset=utf-8",
                    GSON.toJson(e.body).getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            e.printStackTrace();
            log("error: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static String abbreviate(String body) {
        return body.length() > 300 ? body.substring(0, 300) + "..." : body;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body, String cookie)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) {
            exchange.getResponseHeaders().set("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Form bodies whatever the Content-Type says, a JSON body when it parses as one, multipart parts. */
    private static void readBody(HttpExchange exchange, Req req) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length == 0) {
            return;
        }
        String type = String.valueOf(exchange.getRequestHeaders().get("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";,\\]]+)").matcher(type);
        if (type.contains("multipart/form-data") && boundary.find()) {
            readMultipart(body, boundary.group(1), req);
            return;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                req.json = JsonParser.parseString(text);
                return;
            } catch (RuntimeException notJson) {
                // a form value may start with a brace
            }
        }
        parseQuery(text, req.form);
    }

    private static void readMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    req.files.put(name.group(1), data);
                } else {
                    req.form.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        ApiServer server = new ApiServer();
        port = server.start(port);
        System.out.println("[api] replacement server on http://127.0.0.1:" + port
                + " (run the app with -Dcaldatec.api=http://127.0.0.1:" + port + ")");
    }
}
