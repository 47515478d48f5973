// Stand-in for the liveness SDK's file and upload server, on 127.0.0.1: it serves the files put in
// it at their paths (404 for any other path), and keeps each request that brings a body (method,
// path, headers, body), answering 200 with a JSON object of the bytes it got.
package server;

import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkServer {
    /** One request that brought a body. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>();
        public final byte[] body;

        Received(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<Received> received = new ArrayList<>();
    private final HttpServer http;

    public SdkServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            byte[] answer = files.get(path);
            int status = answer == null ? 404 : 200;
            if (body.length > 0) {
                Received request = new Received(exchange.getRequestMethod(), path, body);
                exchange.getRequestHeaders().forEach((key, values) -> request.headers.put(key, String.join(",", values)));
                synchronized (received) {
                    received.add(request);
                }
                answer = ("{\"received\":" + body.length + "}").getBytes(StandardCharsets.UTF_8);
                status = 200;
            }
            exchange.sendResponseHeaders(status, answer == null ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (answer != null) out.write(answer);
            }
        });
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Serves bytes at a path from now on. */
    public void put(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        http.stop(0);
    }
}
