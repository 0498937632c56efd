package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

/**
 * Replacement of the app's content server, started inside the test JVM: https on 127.0.0.1:443
 * and http on 127.0.0.1:80 for every host name the app uses (the JVM maps them to 127.0.0.1
 * through -Djdk.net.hosts.file=stubs/hosts). It answers by path alone, from the data in
 * stubs/server/data: the /dynamicv2/content/files/*.php calls through their handlers, the teachers'
 * and registration pages through Accounts, and every other path as a file of data/media. An
 * answer that starts with "<" is an HTML page.
 *
 * It listens on the address in the system property stub.ip (127.0.0.1 by default).
 *
 * Tests call {@link #start()}; there is one server per JVM (the test runner keeps this package out
 * of Robolectric's sandboxes).
 */
public final class StubServer {
    public static final File DIR = new File("stubs");
    public static final File DATA = new File(DIR, "server/data");
    public static final File KEYSTORE = new File(DIR, "tls/server.p12");
    public static final char[] PASSWORD = "changeit".toCharArray();
    static final String API = "/dynamicv2/content/files/";
    private static final String HTML = "text/html; charset=utf-8";

    /**
     * Lets a test change an answer before it is sent: it gets the path and the answer's text.
     */
    public interface Rewriter {
        String rewrite(String path, String answer);
    }

    /**
     * Thrown by a call's handler to answer with another status than 200.
     */
    static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static volatile Rewriter rewriter;
    private static HttpsServer https;
    private static HttpServer http;
    private static Editions editions;
    private static Accounts accounts;
    private static Articles articles;
    private static Saved saved;
    private static Newsroom newsroom;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        editions = new Editions(data("editions.json"));
        accounts = new Accounts(data("users.json"));
        articles = new Articles(editions, accounts);
        saved = new Saved(editions, accounts, articles);
        newsroom = new Newsroom(editions, accounts);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(KEYSTORE);
        try {
            ks.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        // Conscrypt, not the JDK's SunJSSE: Robolectric puts Conscrypt first among the providers,
        // after which SunJSSE fails to initialise and every handshake dies.
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StubServer.handle(ex);
            }
        };
        try {
            String ip = System.getProperty("stub.ip", "127.0.0.1");
            https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
            http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        } catch (BindException e) {
            stop();
            throw new BindException("stub server: port 443 or 80 on 127.0.0.1 is taken (" + e.getMessage()
                    + "); is another test JVM or server running?");
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }));
    }

    /** One JSON file of the data folder. */
    static org.json.JSONObject data(String name) throws IOException, org.json.JSONException {
        return new org.json.JSONObject(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
    }

    public static synchronized void stop() {
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /**
     * Null sends every answer as it is.
     */
    public static void setRewriter(Rewriter r) {
        rewriter = r;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type, body, params);
            }
            if (path.startsWith(API)) {
                String answer = answer(path.substring(API.length()), params);
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Rewriter r = rewriter;
                if (r != null) {
                    answer = r.rewrite(path, answer);
                }
                send(ex, 200, answer.startsWith("<") ? HTML : "application/json; charset=utf-8",
                        answer.getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(DATA, "media" + path);
            byte[] kept = saved.served(path);
            String page = accounts.page(path, params);
            if (page != null) {
                send(ex, 200, HTML, page.getBytes(StandardCharsets.UTF_8));
            } else if (kept != null) {
                send(ex, 200, "image/jpeg", kept);
            } else if (file.isFile() && file.getCanonicalPath().startsWith(new File(DATA, "media").getCanonicalPath())) {
                String fileType = Files.probeContentType(file.toPath());
                send(ex, 200, fileType != null ? fileType : "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refused e) {
            send(ex, e.status, e.getMessage().startsWith("<") ? HTML : "text/plain",
                    e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * The answer of one API call, or null for an unknown call or a missing record.
     */
    private static String answer(String call, Map<String, String> params) throws IOException {
        if (call.equals("backhomeseedu.php")) {
            return editions.current();
        } else if (call.equals("backpast.php")) {
            return editions.past(Integer.parseInt(params.get("edition")));
        } else if (call.equals("thumbnews.php") || call.equals("thumbnewspast.php")) {
            String edition = params.get("edition");
            return editions.newsBites("current".equals(edition) ? editions.newest()
                    : editions.pastNumber(Integer.parseInt(edition)));
        }
        try {
            String answer = accounts.answer(call, params);
            if (answer == null) {
                answer = articles.answer(call, params);
            }
            if (answer == null) {
                answer = saved.answer(call, params);
            }
            if (answer == null) {
                answer = newsroom.answer(call, params);
            }
            return answer;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text put into a page as it is written. */
    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * The text parts of a multipart/form-data body (the app sends no files, only StringBody parts).
     */
    private static void parseMultipart(String type, byte[] body, Map<String, String> into) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replaceFirst(";.*", "").replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            into.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
