// Stand-in for the ad server (SDK config, self-promoted "nova" ads, ad reports) and the account server
// (logout): a small HTTP server on loopback, on the JDK's com.sun.net.httpserver, serving the JSON data
// files in stubs/standin/data (and the ads' images and APKs kept there) and logging every request it gets. Tests and the README's start command start it;
// the app reaches it through the server addresses in the manifest's meta-data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** The port the manifest's meta-data names. */
    public static final int PORT = 18089;
    private static final File DATA = new File("stubs/standin/data");
    /** The account server's logout path. */
    public static final String LOGOUT = "/user/logout";
    private static StandInServer sInstance;

    private final HttpServer server;
    private final List<String> log = new ArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per process; later calls return it with its log and answers reset. */
    public static synchronized StandInServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new StandInServer();
        }
        sInstance.reset();
        return sInstance;
    }

    /** Answers {@code path} with {@code body} instead of its data file. */
    public void answer(String path, String body) {
        answers.put(path, body);
    }

    private synchronized void reset() {
        answers.clear();
        log.clear();
    }

    /** Every request so far, as "METHOD /path?query" or, with a body, "METHOD /path?query body". */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        synchronized (this) {
            log.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body));
        }
        String answer = answers.get(path);
        String name = path.replaceAll("^/+|/+$", "").replace('/', '_');
        File file = new File(DATA, name + ".json");
        if (answer == null && file.isFile()) {
            answer = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        // other files (images, apks) are served as they are: GET /img/icon.png -> data/img_icon.png
        File raw = new File(DATA, name);
        if (answer == null && raw.isFile()) {
            byte[] bytes = Files.readAllBytes(raw.toPath());
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png"
                    : "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        if (answer == null && path.startsWith("/report/")) {
            answer = "{\"code\":0}";
        }
        if (answer == null && path.equals(LOGOUT) && exchange.getRequestMethod().equals("POST")) {
            // The account server deletes an account it knows (code 0); an unknown openid gets code 1
            answer = "{\"code\":" + (knownAccount(body) ? 0 : 1) + "}";
        }
        int status = answer == null ? 404 : 200;
        byte[] bytes = (answer == null ? "{\"code\":404}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Whether the form body's openid is one of the accounts in data/accounts.json. */
    private static boolean knownAccount(String body) throws IOException {
        String openid = "";
        for (String pair : body.split("&")) {
            if (pair.startsWith("openid=")) {
                openid = URLDecoder.decode(pair.substring("openid=".length()), "UTF-8");
            }
        }
        File accounts = new File(DATA, "accounts.json");
        if (openid.isEmpty() || !accounts.isFile()) {
            return false;
        }
        try {
            JSONArray openids = new JSONObject(new String(Files.readAllBytes(accounts.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("openids");
            for (int i = 0; i < openids.length(); i++) {
                if (openid.equals(openids.getString(i))) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
