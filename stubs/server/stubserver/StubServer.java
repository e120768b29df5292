package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's MHDoctorSrv server (and the outside pages the app reads), for tests and the README's start command.
 * It listens on 127.0.0.1 as the HTTP proxy of the app's JVM (http.proxyHost/https.proxyHost), so the app's URLs stay as
 * they are: a plain request arrives with an absolute URL; https arrives as CONNECT and is answered with TLS on the key in
 * System.getProperty("stub.keystore") (JKS, password "changeit"). Replies carry Content-Length and Connection: close.
 *
 * Adding an area: write XxxRoutes.java with {@code static void register(StubServer s)} calling
 * {@code s.route(pattern, handler)}, and add one line to registerAll() below. A pattern is a path such as
 * {@code SRV + "/ClientDownload/{id}/{token}"} ({name} takes one segment, read with req.param("name"); a final "/*" takes
 * the rest), optionally led by a host ("counter.sina.com.cn/ip"). The first matching route answers; none answers 404.
 * Data files sit in stubs/server/data (read with StubServer.data("x.json")) and are loaded once into memory.
 */
public final class StubServer {

    /** Path prefix of the MHDoctorSrv service. */
    public static final String SRV = "/WcfRestDataSrv/MHDoctorSrv";
    public static final Path DATA = Path.of("stubs", "server", "data");

    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    private record Route(String host, String[] segments, Handler handler) {}

    private static StubServer running;
    private static SSLContext tls;
    private final List<Route> routes = new ArrayList<>();

    private void registerAll() throws Exception {
        StartRoutes.register(this); // weather, client upgrade, IP location
        NotesRoutes.register(this); // notifications, health tips, feedback
        PersonalRoutes.register(this); // personal center list, profile update and photos
        UserRoutes.register(this); // login, registration, user record, web pages
        DiseaseRoutes.register(this); // disease library, disease details, body parts and symptoms
        HospitalRoutes.register(this); // nearby hospitals and pharmacies, their details, rankings
        ArchivesRoutes.register(this); // medical archives
        PatientsRoutes.register(this); // similar patients, following, comments
        CollectRoutes.register(this); // the user's collection
    }

    public static synchronized void start() {
        if (running != null) {
            return;
        }
        StubServer server = new StubServer();
        try {
            server.registerAll();
            ServerSocket listener = new ServerSocket(Integer.getInteger("http.proxyPort"), 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> server.acceptLoop(listener), "stub-server");
            accept.setDaemon(true);
            accept.start();
        } catch (BindException e) {
            // already listening: started from another class loader of this JVM (or another process)
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        running = server;
    }

    public static void main(String[] a) throws InterruptedException {
        System.setProperty("http.proxyPort", a.length > 0 ? a[0] : System.getProperty("http.proxyPort", "18480"));
        System.setProperty("stub.keystore", System.getProperty("stub.keystore", "target/stub-tls.jks"));
        start();
        System.out.println("stub server on 127.0.0.1:" + System.getProperty("http.proxyPort"));
        Thread.currentThread().join();
    }

    public void route(String pattern, Handler handler) {
        int slash = pattern.indexOf('/');
        routes.add(new Route(slash > 0 ? pattern.substring(0, slash) : null, pattern.substring(slash + 1).split("/", -1), handler));
    }

    /** The text of a file in the data directory. */
    public static String data(String name) throws IOException {
        return Files.readString(DATA.resolve(name), StandardCharsets.UTF_8);
    }

    private void acceptLoop(ServerSocket listener) {
        while (true) {
            try {
                Socket s = listener.accept();
                Thread t = new Thread(() -> serve(s), "stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            String[] line = readLine(sock.getInputStream()).split(" ");
            if (line.length < 3) {
                return;
            }
            Map<String, String> headers = readHeaders(sock.getInputStream());
            if (line[0].equals("CONNECT")) {
                sock.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(sock, null, sock.getPort(), true);
                ssl.setUseClientMode(false);
                line = readLine(ssl.getInputStream()).split(" ");
                headers = readHeaders(ssl.getInputStream());
                answer(ssl, line, headers);
                ssl.close();
            } else {
                answer(sock, line, headers);
            }
        } catch (Exception e) {
            System.err.println("stub server: " + e);
        }
    }

    private void answer(Socket sock, String[] line, Map<String, String> headers) throws IOException {
        InputStream in = sock.getInputStream();
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        Reply reply;
        try {
            Request req = new Request(line[0], line[1], headers, body, sock.getInetAddress().getHostAddress());
            reply = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain", String.valueOf(e), StandardCharsets.UTF_8);
        }
        OutputStream out = sock.getOutputStream();
        out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error") + "\r\nContent-Type: " + reply.contentType
                + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(reply.body);
        out.flush();
    }

    private Reply dispatch(Request req) throws Exception {
        for (Route r : routes) {
            if (matches(r, req)) {
                return r.handler.handle(req);
            }
        }
        return Reply.text(404, "text/plain", "Not Found", StandardCharsets.UTF_8);
    }

    private static boolean matches(Route r, Request req) {
        if (r.host != null && !r.host.equalsIgnoreCase(req.host)) {
            return false;
        }
        String[] want = r.segments;
        boolean rest = want[want.length - 1].equals("*");
        int n = rest ? want.length - 1 : want.length;
        if (rest ? req.segments.size() < n : req.segments.size() != n) {
            return false;
        }
        Map<String, String> found = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String w = want[i];
            if (w.startsWith("{") && w.endsWith("}")) {
                found.put(w.substring(1, w.length() - 1), req.segments.get(i));
            } else if (!w.equals(req.segments.get(i))) {
                return false;
            }
        }
        req.pathParams.putAll(found);
        return true;
    }

    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        }
        return tls;
    }

    /** Reads one CRLF line byte by byte (unbuffered, so nothing of a following TLS handshake is taken). */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                buf.write(b);
            }
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** Header names in lower case. */
    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
        }
        return headers;
    }
}
