// Stand-in for the app's own server, which can't be had here: a small HTTP server on 127.0.0.1 that
// answers the paths the app calls, in the JSON forms its beans parse, over seeded data (the seed-*.json
// files beside this one), and does the work (sign-in, tokens, lists, changes that later calls show).
package dispatchserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DispatchServer {

    /** The port the app's setting (res/values/settings.xml) points at. */
    public static final int PORT = 8765;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Answers one path; returns a JSONObject (sent as JSON) or a byte[] (sent as it is). */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer http;
    /** All data of the server, per seed file name ("auth", "waybills", …). */
    public final Map<String, JSONObject> data = new HashMap<>();
    /** token → user number */
    public final Map<String, String> sessions = new HashMap<>();
    /** Stored pictures and other files, by file name. */
    public final Map<String, byte[]> files = new HashMap<>();

    public DispatchServer() {
        AuthRoutes.register(this);
        WaybillRoutes.register(this);
        OrderRoutes.register(this);
        MeasureRoutes.register(this);
        ExceptionRoutes.register(this);
        MineRoutes.register(this);
        ScanRoutes.register(this);
        MessageRoutes.register(this);
        Route photo = call -> {
            byte[] file = files.get(call.param("file"));
            return file != null ? file : fail("1404", "文件不存在");
        };
        on("GET v1/media/photo", photo);
        on("GET v2/media/photo", photo);
    }

    /** Forgets every change: the data is read again from the seed files. */
    public void reset() {
        data.clear();
        sessions.clear();
        files.clear();
    }

    /** Keeps an uploaded file and returns the name it is served under (v1/media/photo?file=NAME). */
    public String storeFile(byte[] content, String suffix) {
        String name = UUID.randomUUID().toString().replace("-", "") + suffix;
        files.put(name, content);
        return name;
    }

    /** The data of one seed file (stubs/server/seed-NAME.json), read on first use after a reset. */
    public JSONObject data(String name) {
        return data.computeIfAbsent(name, n -> {
            try (InputStream in = DispatchServer.class.getResourceAsStream("/seed-" + n + ".json")) {
                return JSON.parseObject(dated(new String(readAll(in), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Seed times relative to today made dates: "D-n hh:mm:ss" n days ago ("D+n" ahead), "M-n-d hh:mm:ss" day d, n months ago. */
    private static String dated(String seed) {
        Matcher m = Pattern.compile("\"(?:D([-+]\\d+)|M-(\\d+)-(\\d+)) ").matcher(seed);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            LocalDate day = m.group(1) != null ? LocalDate.now().plusDays(Integer.parseInt(m.group(1)))
                    : YearMonth.now().minusMonths(Integer.parseInt(m.group(2))).atDay(Integer.parseInt(m.group(3)));
            m.appendReplacement(text, "\"" + day + " ");
        }
        return m.appendTail(text).toString();
    }

    /**
     * Adds a path. "GET v1/params" answers only GET; "v1/params" any method; a path ending in "/*"
     * answers every path below it (Call.tail() gives the rest).
     */
    public void on(String key, Route route) {
        routes.put(key, route);
    }

    public DispatchServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Issues a token for a user. */
    public String newSession(String userNo) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userNo);
        return token;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Object reply;
        int status = 200;
        try {
            Call call = new Call(this, exchange);
            Route route = find(call);
            if (route == null) {
                status = 404;
                reply = fail("404", "没有这个接口：" + call.path);
            } else {
                reply = route.handle(call);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = fail("500", "服务器错误：" + e);
        }
        byte[] body;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Route find(Call call) {
        Route route = routes.get(call.method + " " + call.path);
        if (route == null) {
            route = routes.get(call.path);
        }
        if (route == null) {
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                String key = e.getKey();
                int space = key.indexOf(' ');
                String method = space > 0 ? key.substring(0, space) : null;
                String path = space > 0 ? key.substring(space + 1) : key;
                if (path.endsWith("/*") && call.path.startsWith(path.substring(0, path.length() - 1))
                        && (method == null || method.equals(call.method))) {
                    call.tail = call.path.substring(path.length() - 1);
                    return e.getValue();
                }
            }
        }
        return route;
    }

    /** A reply with code 1000 and the given data (which may be null). */
    public static JSONObject ok(Object data) {
        JSONObject reply = fail("1000", "成功");
        reply.put("data", data);
        return reply;
    }

    /** A reply with another code; type 1 asks the app to show errmsg as a toast. */
    public static JSONObject fail(String code, String errmsg) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("errmsg", errmsg);
        reply.put("type", 1);
        return reply;
    }

    /** Answers only a call with a valid token; others get AuthRoutes.sessionOver(). */
    static Route signedIn(Route route) {
        return call -> call.user() == null ? AuthRoutes.sessionOver() : route.handle(call);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Where a stored file is served. */
    static String photoUrl(Object file) {
        return "http://127.0.0.1:" + PORT + "/v2/media/photo?file=" + file;
    }

    /** The first object of the list whose key has the value, or null. */
    static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            if (((JSONObject) o).getString(key).equals(value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A copy of the object with only the given keys (the ones the app reads), in that order. */
    static JSONObject pick(JSONObject from, String... keys) {
        JSONObject picked = new JSONObject(true);
        for (String key : keys) {
            picked.put(key, from.get(key));
        }
        return picked;
    }

    /** A page of a list, as the app's list screens send page_index and page_size. */
    public static JSONArray page(JSONArray all, Call call, int defaultSize) {
        int index = Math.max(1, call.intParam("page_index", 1));
        int size = call.intParam("page_size", defaultSize);
        JSONArray page = new JSONArray();
        for (int i = (index - 1) * size; i < all.size() && i < index * size; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One request: its method, path (without the leading "/"), parameters, files and JSON body. */
    public static class Call {
        public final DispatchServer server;
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JSONObject json;
        public final String headerToken;
        String tail;

        Call(DispatchServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            method = exchange.getRequestMethod();
            String p = exchange.getRequestURI().getPath();
            path = p.startsWith("/") ? p.substring(1) : p;
            headerToken = exchange.getRequestHeaders().getFirst("token");
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || body.length == 0) {
                return;
            }
            if (type.startsWith("application/json")) {
                json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                for (String key : json.keySet()) {
                    params.put(key, json.getString(key));
                }
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
                int n = head.indexOf("name=\"");
                if (n < 0) {
                    continue;
                }
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                if (head.contains("filename=\"")) {
                    files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The path below a "…/*" route. */
        public String tail() {
            return tail;
        }

        /** The token the call carries, as a parameter or as the "token" header. */
        public String token() {
            String token = param("token");
            return token.isEmpty() && headerToken != null ? headerToken : token;
        }

        /** The signed-in user's record, or null when the call carries no valid token. */
        public JSONObject user() {
            String userNo = server.sessions.get(token());
            return userNo == null ? null : AuthRoutes.userByNo(server, userNo);
        }
    }

    /** Runs the server alone: java dispatchserver.DispatchServer [port] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new DispatchServer().start(port);
        System.out.println("server replacement on http://127.0.0.1:" + port + "/");
    }
}
