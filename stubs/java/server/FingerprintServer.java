// Stand-in for the device-fingerprint SDK's config server, on 127.0.0.1. It takes the device map
// that RequestSender posts (the JSON text that ByteCodec packs) and answers what ProbeReport reads,
// under the same hidden keys: code 0 and a data object with the device's token (one per device id),
// a new session id, a pool of fresh one-use tokens and their lifetime in seconds, and beside it the
// upload rule lists (schedules, date windows) it was last given. A body that is not a JSON object
// gets 400.
package server;

import app.parcel.StringTable;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FingerprintServer {
    private final int poolSize;
    private final List<JSONObject> devices = Collections.synchronizedList(new ArrayList<>());
    private volatile JSONArray cron, dates;
    private HttpServer http;
    private int port;

    /** poolSize: the one-use tokens issued with each answer. */
    public FingerprintServer(int poolSize) {
        this.poolSize = poolSize;
    }

    /** Starts listening, on a free port the first time and on the same port after a stop. */
    public synchronized void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            int status = 200;
            byte[] answer;
            try (InputStream body = exchange.getRequestBody()) {
                JSONObject device = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
                devices.add(device);
                answer = issue(device).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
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
        return "http://127.0.0.1:" + port + "/";
    }

    /** The upload rule lists each answer carries from now on: schedules and date windows, null for none. */
    public void rules(JSONArray cron, JSONArray dates) {
        this.cron = cron;
        this.dates = dates;
    }

    /** The device maps received, oldest first. */
    public List<JSONObject> devices() {
        synchronized (devices) {
            return new ArrayList<>(devices);
        }
    }

    private JSONObject issue(JSONObject device) throws JSONException {
        JSONArray pool = new JSONArray();
        for (int i = 0; i < poolSize; i++) pool.put(UUID.randomUUID().toString());
        String deviceId = device.optString(StringTable.get(308611539));
        JSONObject data = new JSONObject()
                .put(StringTable.get(855322239), UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)).toString())
                .put(StringTable.get(1168527562), UUID.randomUUID().toString())
                .put(StringTable.get(1718626299), pool)
                .put(StringTable.get(788604052), 7 * 86400);
        return new JSONObject().put(StringTable.get(999364513), 0).put(StringTable.get(702347963), data)
                .putOpt(StringTable.get(868534657), cron).putOpt(StringTable.get(1362440585), dates);
    }
}
