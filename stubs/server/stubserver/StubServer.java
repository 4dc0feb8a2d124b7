// Stands in for the app's backend (its API server and static-file host): an in-memory HTTP server on 127.0.0.1
// that answers the app's endpoints from data seeded by seed.json, for local runs and Robolectric tests; WeChat's
// sign-in paths are answered by WeChatSignIn.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.awt.image.BufferedImage;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/** HTTP plumbing: request decoding (query, form, multipart, JSON), routing, the {code,msg,data} envelope, file replies. */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Backend backend;
    private final WeChatSignIn weChat = new WeChatSignIn();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> asked = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private final Map<String, Long> delays = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backend = new Backend();
        backend.routes(routes);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the port (0 = any free loopback port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone (the SMS gateway is a stand-in), or null. */
    public String lastSmsCode(String phone) { synchronized (backend) { return backend.lastSms.get(phone); } }

    public void addCoins(String phone, int coins) { synchronized (backend) { backend.addCoins(phone, coins); } }

    /** Completes a recharge order (by id or outTradeNo), as the payment provider's notify call would. */
    public void markOrderPaid(String orderId) { synchronized (backend) { backend.markOrderPaid(orderId); } }

    /** Closes an unpaid recharge order, as the payment provider does when its time runs out. */
    public void closeOrder(String orderId) { synchronized (backend) { backend.closeOrder(orderId); } }

    /** The next request on this path fails with HTTP 500, as a dropped connection would. */
    public void failNext(String path) { synchronized (asked) { failing.add(path); } }

    /** The next request on this path is answered only after [ms] milliseconds, as on a slow network. */
    public void delayNext(String path, long ms) { synchronized (asked) { delays.put(path, ms); } }

    /** The parameters of each request on this path so far, oldest first. */
    public List<Map<String, String>> requests(String path) {
        synchronized (asked) { return new ArrayList<>(asked.getOrDefault(path, List.of())); }
    }

    public void setVersion(int versionNo, String name, String content, boolean force) {
        synchronized (backend) { backend.setVersion(versionNo, name, content, force); }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println(s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Object[] file;
            synchronized (backend) { file = backend.file(URLDecoder.decode(path, UTF_8)); }
            if (file != null) {
                send(ex, 200, (String) file[0], (byte[]) file[1]);
                return;
            }
            JsonObject wx = path.startsWith("/sns/") ? weChat.answer(path, new Req(ex, body)) : null;
            if (wx != null) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(wx).getBytes(UTF_8));
                return;
            }
            Function<Req, Object> h = routes.get(ex.getRequestMethod() + " " + path);
            JsonObject env = new JsonObject();
            int status = 200;
            if (h == null) {
                status = 404;
                env.addProperty("code", 404);
                env.addProperty("msg", "接口不存在: " + ex.getRequestMethod() + " " + path);
            } else {
                Req r = new Req(ex, body);
                boolean fail;
                Long delay;
                synchronized (asked) {
                    asked.computeIfAbsent(path, k -> new ArrayList<>()).add(r.p);
                    fail = failing.remove(path);
                    delay = delays.remove(path);
                }
                if (delay != null) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                if (fail) {
                    send(ex, 500, "text/plain", new byte[0]);
                    return;
                }
                try {
                    Object data;
                    synchronized (backend) { data = h.apply(r); }
                    env.addProperty("code", 0);
                    env.addProperty("msg", "");
                    env.add("data", GSON.toJsonTree(data));
                } catch (ApiError e) {
                    env.addProperty("code", e.code);
                    env.addProperty("msg", e.getMessage());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    env.addProperty("code", 500);
                    env.addProperty("msg", "服务器错误: " + e);
                }
            }
            if (!env.has("data")) env.add("data", null);
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(env).replace("{base}", url()).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** A business error answered as {code, msg}: 1 = not logged in, 60 = coins short. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    record Part(String name, String filename, String type, byte[] data) {}

    /** One request: parameters from the query string and the form/multipart/JSON body, files, and the token. */
    static final class Req {
        final String token;
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        JsonObject json = new JsonObject();

        Req(HttpExchange ex, byte[] body) {
            token = ex.getRequestHeaders().getFirst("app-authc");
            form(ex.getRequestURI().getRawQuery());
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), type = ct.toLowerCase();
            if (body.length == 0) return;
            if (type.contains("multipart/")) multipart(ct, body);
            else if (type.contains("json")) {
                JsonElement e = JsonParser.parseString(new String(body, UTF_8));
                if (e.isJsonObject()) json = e.getAsJsonObject();
                json.entrySet().forEach(en -> { if (en.getValue().isJsonPrimitive()) p.put(en.getKey(), en.getValue().getAsString()); });
            } else form(new String(body, UTF_8));
        }

        private void form(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        private void multipart(String ct, byte[] body) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (!m.find()) return;
            String all = new String(body, ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + m.group(1)))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String head = new String(part.substring(0, sep).getBytes(ISO_8859_1), UTF_8);
                String data = part.substring(sep + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String name = attr(head, "name"), filename = attr(head, "filename");
                if (filename == null) p.put(name, new String(data.getBytes(ISO_8859_1), UTF_8));
                else {
                    Matcher t = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                    files.add(new Part(name, filename, t.find() ? t.group(1) : "application/octet-stream", data.getBytes(ISO_8859_1)));
                }
            }
        }

        private static String attr(String head, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        /** A parameter, or null when absent, empty or "null" (all mean "no filter"). */
        String s(String k) {
            String v = p.get(k);
            return v == null || v.isBlank() || v.equals("null") ? null : v.trim();
        }

        int i(String k, int def) {
            String v = s(k);
            try {
                return v == null ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A solid-colour PNG placeholder (colour from the name) for covers, avatars, banners and QR links. */
    static byte[] png(String key) {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 90; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** Silent 8 kHz 8-bit mono WAV of the given length, the media for a section. */
    static byte[] wav(int seconds) {
        int n = 8000 * Math.max(1, seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + n).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(ISO_8859_1)).putInt(n);
        byte[] silence = new byte[n];
        Arrays.fill(silence, (byte) 128);
        return b.put(silence).array();
    }

    /** A one-page PDF showing one line of ASCII text (courseware). */
    static byte[] pdf(String text) {
        String stream = "BT /F1 14 Tf 40 780 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + stream.length() + ">>stream\n" + stream + "\nendstream"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            off[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(ISO_8859_1);
    }
}
