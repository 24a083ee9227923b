package com.melvenix.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 替身：产品的后台服务（本仓库里没有，也无处可得）。
 * 一个 JDK HttpServer，只监听 127.0.0.1，按 URL 分成几类：
 * xt/ecLite（/xuntong/empeclite/EAyNNmlALgk=/...）、open 与 mCloud（/...）、snsapi（/snsapi/[网络]/...）、docrest、文件与版本文件。
 * 状态在内存里（{@link State}，由 backend-data.json 播种），每个回答都由请求和状态算出来。
 * 启动：java -cp stubs/target/classes:gson.jar com.melvenix.stub.backend.BackendServer [端口，默认 8090]
 */
public class BackendServer {

    public static final String XT_PREFIX = "xuntong/empeclite/EAyNNmlALgk=";
    /** mCloud 端点带上这一段，路径里的 "//" 才不会被当成主机名 */
    public static final String MCLOUD_PREFIX = "mcloud/";

    private final HttpServer server;
    private final State state;
    private final Map<String, Api.Handler> handlers = new HashMap<String, Api.Handler>();

    public BackendServer(int port) throws IOException {
        state = State.seed();
        Api.register(handlers, state);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.server.start();
        s.state.ws = new WsServer(port + 1, s.state);
        return s;
    }

    public void stop() throws IOException {
        server.stop(0);
        state.ws.stop();
    }

    public State state() {
        return state;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + port);
    }

    private void serve(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            Req req = Req.read(ex);
            Api.Handler h = find(req);
            answer = h == null ? Answer.status(404, "no such path: " + req.path) : h.handle(req);
        } catch (Exception e) {
            answer = Answer.status(500, String.valueOf(e));
        }
        byte[] body = answer.body();
        ex.getResponseHeaders().set("Content-Type", answer.contentType);
        ex.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** 依次去掉 xt 前缀、snsapi 前缀及其后的网络号，找到登记过的路径 */
    private Api.Handler find(Req req) {
        String p = req.path;
        if (p.startsWith(XT_PREFIX)) {
            p = strip(p.substring(XT_PREFIX.length()));
        } else if (p.startsWith(MCLOUD_PREFIX)) {
            p = strip(p.substring(MCLOUD_PREFIX.length()));
        }
        Api.Handler h = lookup(p, req);
        if (h == null && p.startsWith("snsapi/")) {
            String rest = p.substring("snsapi/".length());
            h = lookup(rest, req);
            int slash = rest.indexOf('/');
            if (h == null && slash > 0) {
                req.network = rest.substring(0, slash);
                h = lookup(rest.substring(slash + 1), req);
            }
        }
        return h;
    }

    /** 先找原路径；再找把其中一段（不含 .json）换成 * 登记的路径（如 statuses/show/*.json），那一段记入 req.pathId */
    private Api.Handler lookup(String p, Req req) {
        Api.Handler h = handlers.get(p);
        String[] seg = p.split("/");
        for (int i = 0; h == null && i < seg.length; i++) {
            boolean json = seg[i].endsWith(".json");
            String[] pattern = seg.clone();
            pattern[i] = json ? "*.json" : "*";
            h = handlers.get(String.join("/", pattern));
            if (h != null) {
                req.pathId = json ? seg[i].substring(0, seg[i].length() - 5) : seg[i];
            }
        }
        return h;
    }

    static String strip(String p) {
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p.replaceAll("/+", "/");
    }

    /** 一次请求：路径、参数（查询串、表单与 JSON 正文的顶层值合在一起）、上传的文件、请求头 */
    public static class Req {
        public String method;
        public String path;
        public String network;
        /** 路径中按 * 匹配到的那一段（如微博 id） */
        public String pathId;
        public int port;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        public final Map<String, String> fileNames = new HashMap<String, String>();
        public JsonObject json;
        public Map<String, List<String>> headers;

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = strip(ex.getRequestURI().getRawPath());
            r.headers = ex.getRequestHeaders();
            r.port = ex.getLocalAddress().getPort();
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.toLowerCase().startsWith("multipart/")) {
                // 分界串区分大小写
                Multipart.parse(body, type, r);
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    r.json = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                        JsonElement v = e.getValue();
                        r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                } else {
                    parseQuery(text, r.params);
                }
            }
            return r;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** OAuth 头里的 oauth_token，或 openToken 头与参数 */
        public String token() {
            String auth = header("Authorization");
            if (auth != null && auth.startsWith("OAuth")) {
                for (String part : auth.substring(5).split(",")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("oauth_token")) {
                        return decode(kv[1].replace("\"", ""));
                    }
                }
            }
            String t = header("openToken");
            if (t == null || t.isEmpty()) {
                t = params.get("openToken");
            }
            return t;
        }
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 回答：包装 {success, error, errorCode, data}、裸 JSON、或字节 */
    public static class Answer {
        int status = 200;
        String contentType = "application/json;charset=UTF-8";
        byte[] bytes;

        static Answer json(JsonElement e) {
            Answer a = new Answer();
            a.bytes = new Gson().toJson(e).getBytes(StandardCharsets.UTF_8);
            return a;
        }

        public static Answer ok(JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("error", "");
            o.addProperty("errorCode", 0);
            if (data != null) {
                o.add("data", data);
            }
            return json(o);
        }

        public static Answer fail(int errorCode, String error, JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("success", false);
            o.addProperty("error", error);
            o.addProperty("errorCode", errorCode);
            if (data != null) {
                o.add("data", data);
            }
            return json(o);
        }

        public static Answer raw(JsonElement e) {
            return json(e);
        }

        public static Answer bytes(byte[] b, String type) {
            Answer a = new Answer();
            a.bytes = b;
            a.contentType = type;
            return a;
        }

        public static Answer status(int status, String text) {
            Answer a = bytes(text.getBytes(StandardCharsets.UTF_8), "text/plain;charset=UTF-8");
            a.status = status;
            return a;
        }

        byte[] body() {
            return bytes == null ? new byte[0] : bytes;
        }
    }
}
