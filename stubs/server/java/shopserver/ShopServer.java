/*
 * Runs a JDK HTTP server on the loopback address with a cached thread pool, and passes every
 * request through handle. handle decodes each request into a Received and appends it to requests
 * before answering, so a request is recorded even when its answer then fails. Multipart bodies are
 * split by their boundary into an Upload that is kept in uploads. Other requests go to route,
 * which first answers 500 for any path in failing, then serves the fixed API paths, and otherwise
 * falls back by path prefix. JSON answers are gzipped when Accept-Encoding names gzip, and any
 * exception becomes a 500 JSON status.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the shop's HTTP API that the app calls (the ApiUrls paths: preload, home, front ad,
 * search, autocomplete, popular keywords, side menu, my page, member info, push key and push
 * message details, the maintenance notice), plus the other URLs the app requests: images, the
 * login and logout pages, product and web pages, search-ad logs and the photo-review upload.
 * Every answer is computed from catalog.json and from the request; absolute URLs in the answers
 * point back at the host the request used (its Host header). Plain JDK HTTP server on localhost.
 *
 * Start in-process with {@code ShopServer.start(0)} (a free port), or alone with
 * {@code mvn -q test-compile exec:java -Dexec.mainClass=shopserver.ShopServer -Dexec.args=8080}.
 */
public final class ShopServer {
    public static final String SESSION_COOKIE = "TMALL_AUTH";
    public static final String UPLOAD_PATH = "/review/upload.do";

    /** One request as received: path, raw query, query parameters (decoded once), form fields, cookies. */
    public static final class Received {
        public final String method, path, query;
        public final Map<String, String> params, form, cookies, headers;

        Received(String method, String path, String query, Map<String, String> params, Map<String, String> form,
                 Map<String, String> cookies, Map<String, String> headers) {
            this.method = method; this.path = path; this.query = query;
            this.params = params; this.form = form; this.cookies = cookies; this.headers = headers;
        }

        /** A query parameter or, failing that, a form field. */
        public String param(String name) { return params.containsKey(name) ? params.get(name) : form.get(name); }

        @Override public String toString() { return method + " " + path + (query == null ? "" : "?" + query) + " form=" + form + " cookies=" + cookies; }
    }

    /** One multipart upload: its text fields, and its files by part name (bytes and file names). */
    public static final class Upload {
        public final String path;
        public final Map<String, String> fields = new LinkedHashMap<>(), fileNames = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Upload(String path) { this.path = path; }

        public int fileSize(String part) { return files.containsKey(part) ? files.get(part).length : -1; }
    }

    /** Every request received, oldest first (thread-safe). */
    public final List<Received> requests = new CopyOnWriteArrayList<>();
    /** Every upload received, oldest first (thread-safe). */
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    /** Push settings by deviceId: "pushKey", "userId", "pushAgree". */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Paths answered with HTTP 500 (a failing server), for runs of the app's failure paths. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Catalog catalog;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private volatile boolean maintenance;
    private volatile JsonObject updateInfo;

    private ShopServer(int port, Catalog catalog) throws IOException {
        this.catalog = catalog;
        maintenance = catalog.data.getAsJsonObject("maintenance").get("on").getAsBoolean();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on localhost with the data shipped on the class path (/shopserver/catalog.json); port 0 = a free port. */
    public static ShopServer start(int port) throws IOException { return start(port, null); }

    /** Starts with the data file at dataFile, or the shipped one when null. */
    public static ShopServer start(int port, String dataFile) throws IOException {
        InputStream in = dataFile != null ? Files.newInputStream(Paths.get(dataFile))
                : ShopServer.class.getResourceAsStream("/shopserver/catalog.json");
        if (in == null) throw new IOException("/shopserver/catalog.json is not on the class path");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new ShopServer(port, new Catalog(reader));
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String host() { return "localhost:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Turns the maintenance notice on or off (the data file gives the initial state). */
    public void setMaintenance(boolean on) { maintenance = on; }

    /** Makes the preload announce these versions ("x.y.z") in place of the data's updateInfo; null = the data's again. */
    public void setUpdateInfo(String majorVersion, String minorVersion) {
        updateInfo = majorVersion == null ? null : Catalog.obj("majorVersion", majorVersion, "minorVersion", minorVersion);
    }

    /** The requests received on one path. */
    public List<Received> received(String path) {
        return requests.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println("Shop server listening on http://" + server.host() + "/ (stop with Ctrl-C)");
        Thread.currentThread().join();
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> form = type.startsWith("application/x-www-form-urlencoded")
                    ? parseQuery(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(", ", v)));
            Received r = new Received(ex.getRequestMethod(), path, query, parseQuery(query), form,
                    parseCookies(ex.getRequestHeaders().get("Cookie")), headers);
            requests.add(r);
            if (type.startsWith("multipart/form-data")) upload(ex, r, type, body);
            else route(ex, r);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=UTF-8", GSON.toJson(Catalog.obj("status",
                    Catalog.obj("code", 500, "message", String.valueOf(e)))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, Received r) throws IOException {
        String host = hostOf(ex);
        JsonObject member = catalog.member(r.cookies.get(SESSION_COOKIE));
        if (failing.contains(r.path)) {
            json(ex, 500, Catalog.obj("status", Catalog.obj("code", 500, "message", "failure")));
            return;
        }
        switch (r.path) {
            case "/api/main/getAppPreloadData2016.do":
                if (maintenance) json(ex, 503, Catalog.obj("status", Catalog.obj("code", 503, "message", "maintenance")));
                else json(ex, 200, preload(host, member));
                return;
            case "/api/main/getAppHomeData2016.do": json(ex, 200, catalog.home(host)); return;
            case "/api/main/inAppPop.do": json(ex, 200, catalog.inAppPop(host)); return;
            case "/api/main/getAppSideMenu.do": json(ex, 200, catalog.sideMenu(host)); return;
            case "/api/search/getTopKeyword2016.do": json(ex, 200, catalog.popular()); return;
            case "/api/search/autoComplete.do": json(ex, 200, catalog.autoComplete(r.param("Q"))); return;
            case "/api/search/searchTotal.do": {
                Map<String, String> all = new LinkedHashMap<>(r.form);
                all.putAll(r.params);
                json(ex, 200, catalog.search(all, host));
                return;
            }
            case "/api/mypage/getAppMyPage.do": json(ex, 200, catalog.myPage(member, host)); return;
            case "/api/device/getMemberInfoData.do":
                json(ex, 200, Catalog.ok(Catalog.obj("memberInfo", catalog.memberInfo(member))));
                return;
            case "/api/push/pushKey.do": json(ex, 200, pushKey(r)); return;
            case "/api/push/noticeInfo.do": noticeInfo(ex, r, host); return;
            case "/shutdown_info.js":
                json(ex, 200, Catalog.obj("serverStatus", maintenance ? "N" : "Y",
                        "contents", maintenance ? catalog.data.getAsJsonObject("maintenance").get("contents").getAsString() : ""));
                return;
            case "/login": login(ex, r); return;
            case "/logout":
                ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
                String back = r.param("returnURL");
                page(ex, 200, "Logged out", forward(back == null || back.isEmpty() ? "http://" + host + "/" : back));
                return;
            default:
        }
        if (r.path.startsWith("/img/")) image(ex, r.path);
        else if (r.path.startsWith("/log/")) json(ex, 200, Catalog.obj("status", Catalog.obj("code", 200, "message", "")));
        else if (r.path.startsWith("/api/")) json(ex, 404, Catalog.obj("status", Catalog.obj("code", 404, "message", "no such API: " + r.path)));
        else if (r.path.matches("/productdetail/\\d+")) product(ex, Integer.parseInt(r.path.substring(15)), member);
        else page(ex, 200, r.path.equals("/") ? "Shop home" : r.path.substring(r.path.lastIndexOf('/') + 1),
                "Page " + esc(r.path) + " of the stand-in shop.");
    }

    private JsonObject preload(String host, JsonObject member) {
        JsonObject answer = catalog.preload(host, member);
        if (updateInfo != null) answer.getAsJsonObject("response").add("updateInfo", updateInfo);
        return answer;
    }

    private JsonObject pushKey(Received r) {
        String deviceId = r.param("deviceId") == null ? "" : r.param("deviceId");
        Map<String, String> device = devices.getOrDefault(deviceId, Collections.emptyMap());
        if ("update".equals(r.param("mode"))) {
            device = devices.computeIfAbsent(deviceId, k -> new ConcurrentHashMap<>());
            for (String key : new String[] {"pushKey", "userId", "pushAgree"})
                if (r.param(key) != null && !r.param(key).isEmpty()) device.put(key, r.param(key));
        }
        return Catalog.obj("status", Catalog.obj("code", 200, "message", ""), "deviceId", deviceId,
                "pushKey", device.getOrDefault("pushKey", ""), "pushAgree", device.getOrDefault("pushAgree", "N"));
    }

    private void noticeInfo(HttpExchange ex, Received r, String host) throws IOException {
        for (JsonElement e : catalog.data.getAsJsonArray("pushMessages")) {
            JsonObject m = e.getAsJsonObject();
            String type = r.param("msgType");
            if (!catalog.str(m, "msgId").equals(r.param("msgId")) || (type != null && !catalog.str(m, "msgType").equals(type))) continue;
            json(ex, 200, Catalog.ok(Catalog.obj("msgNo", catalog.str(m, "msgId"), "msgType", catalog.str(m, "msgType"),
                    "title", catalog.str(m, "title"), "message", catalog.str(m, "message"),
                    "bigPictureUrl", Catalog.abs(host, catalog.str(m, "bigPicture")), "largeIconUrl", Catalog.abs(host, catalog.str(m, "largeIcon")),
                    "targetUrl", Catalog.abs(host, catalog.str(m, "target")))));
            return;
        }
        json(ex, 404, Catalog.obj("status", Catalog.obj("code", 404, "message", "no such message")));
    }

    private void login(HttpExchange ex, Received r) throws IOException {
        String returnUrl = r.param("returnURL") == null ? "" : r.param("returnURL");
        String formHtml = "<form method=\"post\" action=\"/login\"><input name=\"email\"><input name=\"ordScrtNO\" type=\"password\">"
                + "<input type=\"hidden\" name=\"returnURL\" value=\"" + esc(returnUrl) + "\"><button>Log in</button></form>";
        if (r.param("email") == null) {
            page(ex, 200, "Log in", formHtml);
            return;
        }
        JsonObject m = catalog.login(r.param("email"), r.param("ordScrtNO"));
        if (m == null) {
            page(ex, 401, "Log in", "<p>Wrong e-mail or password.</p><script>alert('Wrong e-mail or password.');</script>" + formHtml);
            return;
        }
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + catalog.str(m, "session") + "; Path=/");
        String check = "app://checklogin/" + enc(GSON.toJson(catalog.memberInfo(m)));
        page(ex, 200, "Logged in", "<p>Welcome, " + esc(catalog.str(m, "name")) + ".</p>" + forward(check));
    }

    /** A link to url that the page's script follows at once. */
    private static String forward(String url) {
        return "<a id=\"next\" href=\"" + esc(url) + "\">Continue</a><script>location.href=document.getElementById('next').href;</script>";
    }

    private void product(HttpExchange ex, int no, JsonObject member) throws IOException {
        Catalog.Product p = catalog.productByNo.get(no);
        if (p == null) {
            page(ex, 404, "Not found", "No product " + no + ".");
            return;
        }
        if (member != null) catalog.viewed(member, no);
        page(ex, 200, p.name, "<p>" + esc(p.brand) + " - " + esc(p.l.name + " > " + p.m.name + " > " + p.s.name) + "</p><p>$ "
                + Catalog.money(p.finalPrice()) + "</p><img src=\"/img/p/359x359/" + no + ".png\"><script>hybrid.showOption();</script>");
    }

    private void upload(HttpExchange ex, Received r, String type, byte[] body) throws IOException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        Upload u = new Upload(r.path);
        if (bm.find()) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (file.find()) {
                    u.files.put(name.group(1), bytes);
                    u.fileNames.put(name.group(1), file.group(1));
                } else {
                    u.fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }
        uploads.add(u);
        json(ex, 200, Catalog.obj("status", Catalog.obj("code", "200", "message", "Thank you, your review with "
                + u.files.size() + " photo(s) was received.", "pageRedirect", "http://" + hostOf(ex) + "/page/my-reviews")));
    }

    // ---- answers ----

    private void image(HttpExchange ex, String path) throws IOException {
        int w = 100, h = 100;
        Matcher size = Pattern.compile("/(\\d{1,5})x(\\d{1,5})/").matcher(path);
        if (size.find()) {
            w = Math.max(1, Math.min(400, Integer.parseInt(size.group(1))));
            h = Math.max(1, Math.min(400, Integer.parseInt(size.group(2))));
        }
        int rgb = 0x808080 | (path.substring(path.lastIndexOf('/') + 1).hashCode() & 0x7f7f7f);
        String key = w + "x" + h + "#" + rgb;
        byte[] png = images.get(key);
        if (png == null) images.put(key, png = png(w, h, rgb));
        send(ex, 200, "image/png", png);
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private void page(HttpExchange ex, int code, String title, String bodyHtml) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + bodyHtml + "</body></html>";
        send(ex, code, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void json(HttpExchange ex, int code, JsonObject answer) throws IOException {
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
                z.write(bytes);
            }
            bytes = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(ex, code, "application/json; charset=UTF-8", bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- parsing ----

    private String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? host() : host;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(Catalog.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : Catalog.decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static Map<String, String> parseCookies(List<String> headers) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String header : headers == null ? Collections.<String>emptyList() : headers)
            for (String c : header.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) map.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
