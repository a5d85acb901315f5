// Stand-in for the mod's public release listing: an HTTP server on this machine that lists the
// versions it is given, as a JSON array of {"version_number", "loaders"}, filtered by ?loaders=.
package releases;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReleaseListingServer implements AutoCloseable {
    private final HttpServer http;
    private final AtomicInteger served = new AtomicInteger();

    /** Serves the given versions per loader, e.g. {"paper": ["1.0.0", "1.1.0"]}. */
    public ReleaseListingServer(Map<String, List<String>> versions) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String wanted = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
            JsonArray out = new JsonArray();
            versions.forEach((loader, list) -> {
                // This stub only looks for the quoted loader name anywhere in the decoded query,
                // under any parameter name, whereas Modrinth reads the loaders parameter as a JSON
                // array.
                if (!wanted.isEmpty() && !wanted.contains("\"" + loader + "\"")) return;
                for (String v : list) {
                    JsonObject o = new JsonObject();
                    o.addProperty("version_number", v);
                    JsonArray loaders = new JsonArray();
                    loaders.add(loader);
                    o.add("loaders", loaders);
                    out.add(o);
                }
            });
            byte[] body = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
            served.incrementAndGet();
        });
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/versions";
    }

    /** How many listings were sent. */
    public int served() { return served.get(); }

    @Override public void close() { http.stop(0); }
}
