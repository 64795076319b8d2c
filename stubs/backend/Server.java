// Stand-in of the app's backend server: HTTPS API (form/multipart posts, uploaded files) and the push socket, on loopback.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {

    public interface Api {
        Object handle(Req r) throws Exception;
    }

    /** A failure answered as {"status":status,"info":info}. */
    @SuppressWarnings("serial")
    public static class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String info) {
            super(info);
            this.status = status;
        }

        public Fail(String info) {
            this(1, info);
        }
    }

    public static class Req {
        public final Map<String, String> p = new HashMap<>();
        /** Uploaded files: form field name -> URL where this server serves it. */
        public final Map<String, String> files = new LinkedHashMap<>();
        final Server s;

        Req(Server s) {
            this.s = s;
        }

        public String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        public boolean has(String k) {
            return p.containsKey(k);
        }

        public int i(String k, int def) {
            return num(p(k), def);
        }

        public State.User me() {
            State.User u = s.state.byToken(p("token"));
            if (u == null) throw new Fail(2, "登录已失效，请重新登录");
            return u;
        }
    }

    private static volatile Server current;
    public final State state = new State();
    public final Gson gson = new Gson();
    public final String base;
    public final Path files;
    /** The released app version upgrade_version offers; 1 = nothing newer than a fresh install. */
    public volatile int releaseVcode = 1;
    public volatile String releaseForce = "0";
    final Map<String, Api> routes = new HashMap<>();
    final Map<String, HttpHandler> pages = new HashMap<>();
    final Map<String, Conn> conns = new ConcurrentHashMap<>();
    final Map<String, List<String>> pending = new HashMap<>();
    private final AtomicInteger fileSeq = new AtomicInteger();
    private HttpsServer http;
    private ServerSocket pushSocket;
    private ExecutorService pool;
    private Thread acceptor;

    Server(int httpPort) throws IOException {
        base = "https://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + httpPort;
        files = Files.createTempDirectory("backend-files");
    }

    private static final char[] KEY_PASSWORD = "backend".toCharArray();

    /** TLS with the loopback key that the build makes (tools/android-prep.sh); the tests' JVM trusts its certificate. */
    static SSLContext tls() throws IOException {
        try (InputStream in = Server.class.getResourceAsStream("/backend.p12")) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEY_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_PASSWORD);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static Server current() {
        return current;
    }

    public static Server start(int httpPort, int pushPort) throws IOException {
        Server s = new Server(httpPort);
        InetAddress lo = InetAddress.getLoopbackAddress();
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        SSLContext tls = tls();
        s.http = HttpsServer.create(new InetSocketAddress(lo, httpPort), 0);
        s.http.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.pages.put("/files/", s::file);
        AccountApi.register(s);
        TeamApi.register(s);
        MessageApi.register(s);
        MapApi.register(s);
        VersionApi.register(s);
        s.pushSocket = tls.getServerSocketFactory().createServerSocket(pushPort, 50, lo);
        s.http.start();
        s.acceptor = new Thread(s::accept, "backend-accept");
        s.acceptor.setDaemon(true);
        s.acceptor.start();
        current = s;
        return s;
    }

    public void stop() {
        http.stop(0);
        try {
            pushSocket.close();
            // The port is free only once the thread blocked in accept() has let go of the socket.
            acceptor.join(5000);
        } catch (IOException | InterruptedException ignored) {
        }
        for (Conn c : conns.values()) c.close();
        pool.shutdownNow();
        if (current == this) current = null;
    }

    public static void main(String[] a) throws IOException {
        Properties p = new Properties();
        try (InputStream in = Server.class.getResourceAsStream("/config.properties")) {
            p.load(in);
        }
        int socket = Integer.parseInt(p.getProperty("socket"));
        Server s = start(Integer.parseInt(p.getProperty("port")), socket);
        System.out.println("backend server: " + s.base + ", push port " + socket);
    }

    void on(String path, Api api) {
        routes.put(path, api);
    }

    public static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Api api = routes.get(path);
            if (api == null) {
                for (Map.Entry<String, HttpHandler> e : pages.entrySet())
                    if (path.startsWith(e.getKey())) {
                        e.getValue().handle(ex);
                        return;
                    }
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                return;
            }
            Req r = parse(ex);
            JsonObject out = new JsonObject();
            try {
                Object res;
                synchronized (state) {
                    state.purge();
                    res = api.handle(r);
                }
                out.addProperty("status", 0);
                out.addProperty("info", "操作成功");
                out.add("responses", res == null ? new JsonObject() : gson.toJsonTree(res));
            } catch (Fail f) {
                out.addProperty("status", f.status);
                out.addProperty("info", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                out.addProperty("status", 500);
                out.addProperty("info", "服务器错误");
            }
            if (!out.has("responses")) out.add("responses", new JsonObject());
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(out).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        Path f = files.resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
    }

    /** Keeps an uploaded file and returns the URL it is served at. */
    public String save(String fileName, byte[] data) throws IOException {
        String name = fileSeq.incrementAndGet() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(files.resolve(name), data);
        return base + "/files/" + name;
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(this);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), r.p);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
        if (ct != null && ct.startsWith("multipart/") && b.find()) multipart(body, b.group(1), r);
        else form(new String(body, ISO_8859_1), r.p);
        return r;
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
    }

    private void multipart(byte[] b, String boundary, Req r) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int next = indexOf(b, delim, start), hEnd = indexOf(b, crlf2, start);
            if (next < 0 || hEnd < 0 || hEnd > next) break;
            String head = new String(b, start, hEnd - start, UTF_8);
            String name = attr(head, "name"), fn = attr(head, "filename");
            byte[] data = Arrays.copyOfRange(b, hEnd + 4, Math.max(hEnd + 4, next - 2));
            if (name != null) {
                if (fn == null) r.p.put(name, new String(data, UTF_8));
                else r.files.put(name, save(fn.isEmpty() ? "upload" : fn, data));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] x, int from) {
        outer:
        for (int i = from; i <= b.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- push ----

    /** Sends one JSON line to the user, or keeps it until the user's next push login. */
    public void push(String uid, JsonObject o) {
        String line = gson.toJson(o);
        synchronized (state) {
            Conn c = conns.get(uid);
            if (c == null || !c.send(line)) pending.computeIfAbsent(uid, k -> new ArrayList<>()).add(line);
        }
    }

    public boolean online(String uid) {
        return conns.containsKey(uid);
    }

    private void accept() {
        while (!pushSocket.isClosed()) {
            try {
                Conn c = new Conn(pushSocket.accept());
                pool.execute(c);
            } catch (IOException e) {
                return;
            }
        }
    }

    class Conn implements Runnable {
        final Socket sock;
        final Writer w;
        String uid;

        Conn(Socket sock) throws IOException {
            this.sock = sock;
            w = new OutputStreamWriter(sock.getOutputStream(), UTF_8);
        }

        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    try {
                        JsonObject o = JsonParser.parseString(line).getAsJsonObject();
                        if (o.has("cmd") && "login".equals(o.get("cmd").getAsString()) && o.has("token"))
                            login(o.get("token").getAsString());
                    } catch (RuntimeException ignored) {
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        private void login(String token) {
            synchronized (state) {
                State.User u = state.byToken(token);
                if (u == null) return;
                uid = u.id;
                Conn old = conns.put(uid, this);
                if (old != null && old != this) {
                    old.send("{\"cmd\":\"outline\"}");
                    old.close();
                }
                List<String> queued = pending.remove(uid);
                if (queued != null) for (String l : queued) send(l);
            }
        }

        synchronized boolean send(String line) {
            try {
                w.write(line + "\n");
                w.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            if (uid != null) conns.remove(uid, this);
            try {
                sock.close();
            } catch (IOException ignored) {
            }
        }
    }
}
