// Stand-in for the books API at http://www.booksapi.example: a local HTTP server answering the user
// profile call from dataDir/users.json and serving dataDir/files/<name>. Point the JVM at it with
// the system properties http.proxyHost=127.0.0.1 and http.proxyPort=getPort().
package booksapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class BooksApiServer {
    private final HttpServer server;
    private final File dataDir;

    private BooksApiServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts a server on an ephemeral port of 127.0.0.1.
     */
    public static BooksApiServer start(File dataDir) throws IOException {
        return new BooksApiServer(dataDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * GET /api/user/<id>/ gives {"profile_pic_url": ...} for a user listed in users.json and
     * GET /files/<name> gives that file; anything else is 404. As a proxy receives it, the
     * request URI may be absolute; only its path is used.
     */
    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/octet-stream";
        if (exchange.getRequestMethod().equals("GET")) {
            if (path.matches("/api/user/[^/]+/?")) {
                String id = path.substring("/api/user/".length()).replace("/", "");
                body = profile(id);
                type = "application/json";
            } else if (path.matches("/files/[^/]+")) {
                File file = new File(new File(dataDir, "files"), path.substring("/files/".length()));
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    type = contentType(file.getName());
                }
            }
        }
        int status = 200;
        if (body == null) {
            status = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private byte[] profile(String id) throws IOException {
        File users = new File(dataDir, "users.json");
        if (!users.isFile()) return null;
        try {
            JSONObject all = new JSONObject(new String(Files.readAllBytes(users.toPath()), StandardCharsets.UTF_8));
            JSONObject user = all.optJSONObject(id);
            if (user == null) return null;
            JSONObject result = new JSONObject();
            result.put("profile_pic_url", user.getString("profile_pic_url"));
            return result.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException("Bad users.json", e);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }
}
