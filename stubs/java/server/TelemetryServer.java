// Stand-in for the telemetry upload server, on 127.0.0.1: it takes the bodies that
// upload.Uploader posts, unpacks them (a 4-byte big-endian count, then each event as a 4-byte
// length and its bytes, as the native stand-in packs them), keeps each batch, and answers 200 with
// the number of events it got; a body it can't unpack gets 400.
package server;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TelemetryServer {
    /** One upload: the path it was posted to and its events, as text. */
    public static final class Batch {
        public final String path;
        public final List<String> events;

        Batch(String path, List<String> events) {
            this.path = path;
            this.events = events;
        }
    }

    private final List<Batch> batches = Collections.synchronizedList(new ArrayList<>());
    private HttpServer http;
    private int port;

    /** Starts listening, on a free port the first time and on the same port after a stop. */
    public synchronized void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            int status;
            byte[] answer;
            try (InputStream body = exchange.getRequestBody()) {
                List<String> events = unpack(body.readAllBytes());
                batches.add(new Batch(exchange.getRequestURI().getPath(), events));
                status = 200;
                answer = String.valueOf(events.size()).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 400;
                answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
        port = http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public List<Batch> batches() {
        synchronized (batches) {
            return new ArrayList<>(batches);
        }
    }

    private static List<String> unpack(byte[] body) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int count = in.readInt();
        List<String> events = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            byte[] event = new byte[in.readInt()];
            in.readFully(event);
            events.add(new String(event, StandardCharsets.UTF_8));
        }
        if (in.available() > 0) throw new IllegalArgumentException("bytes after the last event");
        return events;
    }
}
