/*
 * Stand-in for the app's server: answers https://api.freight.example/, https://api.service.example/
 * and the pictures of https://pic.freight.example/ on 127.0.0.1, once the app's HTTP client points
 * those hosts here (system property carry_o.server, e.g. http://127.0.0.1:8089).
 * This file: HTTP plumbing (form and multipart parsing, JSON envelope, pictures), start/stop and
 * the small API tests use. The endpoints are in Endpoints.java, the records in Records.java.
 */
package stub.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class FreightServer {

    static final int MAX_BODY = 16 << 20;       // bytes of one request read at most

    private final HttpServer http;
    private final ExecutorService pool;
    private final Endpoints api;

    private FreightServer(int port, Path dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "freight-server");
            t.setDaemon(true);
            return t;
        });
        api = new Endpoints(dataDir, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /**
     * Starts a server on 127.0.0.1:port (0 = any free port). Its data folder is the system property
     * carry_o.server.data, else stubs/server-data under the working directory.
     */
    public static FreightServer start(int port) throws IOException {
        FreightServer s = new FreightServer(port, Paths.get(System.getProperty("carry_o.server.data", "stubs/server-data")));
        s.http.start();
        log("listening on " + s.baseUrl() + " (data " + s.api.dataDir.toAbsolutePath().normalize() + ")");
        log("release a waybill as the demo shipper " + Endpoints.DEMO_PHONE + ":\n  " + s.api.releaseCurl());
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8089 : the value for the app's carry_o.server property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The last SMS code sent to this phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (api) {
            return api.lastCodes.get(phone);
        }
    }

    /** The session ticket of the demo shipper, who may release waybills (cookie or param "ticket"). */
    public String shipperTicket() {
        return api.demoTicket;
    }

    /** One curl command that releases a waybill as the demo shipper (also in the start log). */
    public String releaseCurl() {
        return api.releaseCurl();
    }

    /** The pushes sent to this driver so far, each the JSON of a JPush extra: {"type":204,"data":{...}}. */
    public List<String> pushes(String phone) {
        synchronized (api) {
            return api.pushesOf(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    static void log(String s) {
        System.out.println("[freight-server] " + s);
    }

    /** One request: form or multipart fields, uploaded files, and the ticket it carries. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String ticket, setCookie;
        boolean tooBig;

        String ticket() {
            return ticket != null ? ticket : p.get("ticket");
        }
    }

    /** An answer with a non-zero state. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int state;

        Fail(int state, String mag) {
            super(mag, null, false, false);
            this.state = state;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                api(ex, path.substring(1));
            } else {
                picture(ex, path.substring(1));
            }
        } catch (RuntimeException e) {
            log("error: " + e);
            send(ex, 500, "text/plain", "error".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** {"state":int,"mag":String,"ext":String,"data":{...}} as BaseClient.ReturnEntity reads it. */
    private void api(HttpExchange ex, String path) throws IOException {
        Endpoints.Handler h = api.routes.get(path);
        Req r = new Req();
        JSONObject reply = Records.obj("state", 0, "mag", "ok", "ext", "");
        if (h == null) {
            reply.putAll(Records.obj("state", 0xFFFF, "mag", "no such interface"));   // STATE_GLOBAL_UNDEFINDED
        } else {
            parse(ex, r);
            try {
                synchronized (api) {
                    reply.put("data", h.handle(r));
                }
            } catch (Fail f) {
                reply.putAll(Records.obj("state", f.state, "mag", f.getMessage()));
            }
        }
        log(ex.getRequestMethod() + " /" + path + " -> " + reply.getIntValue("state")
                + (reply.getIntValue("state") == 0 ? "" : " " + reply.getString("mag")));
        if (r.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes(UTF_8));
    }

    /** GET a picture by relative path: an upload, or a file under the data folder's pic/. */
    private void picture(HttpExchange ex, String rel) throws IOException {
        byte[] body = null;
        if ("GET".equals(ex.getRequestMethod()) && !rel.contains("..") && !rel.contains("\\")) {
            synchronized (api) {
                body = api.uploads.get(rel);
            }
            Path root = api.dataDir.resolve("pic").toAbsolutePath().normalize(), f = root.resolve(rel).normalize();
            if (body == null && f.startsWith(root) && Files.isRegularFile(f)) {
                body = Files.readAllBytes(f);
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } else {
            send(ex, 200, rel.endsWith(".png") ? "image/png" : rel.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", body);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The ticket (cookie "ticket"), the query, and a form or multipart body. */
    private static void parse(HttpExchange ex, Req r) throws IOException {
        for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String kv : c.split(";")) {
                if (kv.trim().startsWith("ticket=")) {
                    r.ticket = kv.trim().substring(7);
                }
            }
        }
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = read(ex.getRequestBody(), r);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0], r);
        } else {
            form(new String(body, UTF_8), r.p);
        }
    }

    private static byte[] read(InputStream in, Req r) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            r.tooBig |= out.size() + n > MAX_BODY;
            if (!r.tooBig) {
                out.write(buf, 0, n);
            }
        }
        return r.tooBig ? new byte[0] : out.toByteArray();
    }

    private static void form(String s, Map<String, String> into) {
        for (String kv : s == null ? new String[0] : s.split("&")) {
            String[] p = kv.split("=", 2);
            if (!kv.isEmpty()) {
                into.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
            }
        }
    }

    /** The parts of a multipart/form-data body: fields into p, files into files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("\r\n--" + boundary).getBytes(ISO_8859_1), blank = "\r\n\r\n".getBytes(ISO_8859_1);
        int at = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (at >= 0) {
            int start = at + delim.length;                     // the CRLF after the delimiter line
            int next = indexOf(body, delim, start), headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (name != null && file != null) {
                r.files.put(name, content);
                r.fileNames.put(name, file);
            } else if (name != null) {
                r.p.put(name, new String(content, UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attr(String head, String key) {
        for (String part : head.split("[;\r\n]")) {
            part = part.trim();
            if (part.startsWith(key + "=\"") && part.endsWith("\"")) {
                return part.substring(key.length() + 2, part.length() - 1);
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
