package start;

import body.DataBody;
import body.DataBuilder;
import body.TextBody;
import body.TextBuilder;
import client.ClientOptions;
import http.HttpClient;
import http.HttpException;
import http.Metrics;
import http.Request;
import http.Result;
import interceptor.DefaultInterceptor;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import request.RequestBuilder;
import server.SdkServer;

/**
 * The start's `job http.execute` line (README "The start"): HttpClient.execute on a request to the
 * stand-in server, then, behind each hidden string that stops it, the client's steps in the order
 * RequestHelper.post runs them.
 */
public final class HttpJobs {
    private static SdkServer server;
    private static int seen;

    private HttpJobs() {
    }

    static boolean run(String name, JSONObject args) throws Exception {
        if (!name.equals("http.execute")) return false;
        if (server == null) server = new SdkServer();
        JSONObject serve = args.optJSONObject("serve");
        for (Iterator<String> it = serve == null ? null : serve.keys(); it != null && it.hasNext(); ) {
            String path = it.next();
            server.put(path, serve.getString(path).getBytes(StandardCharsets.UTF_8));
        }
        ClientOptions options = new ClientOptions(2);
        options.timeout = 30000;
        options.interceptors.add(new DefaultInterceptor());
        HttpClient client = new HttpClient(options);
        RequestBuilder builder = new RequestBuilder();
        builder.path = server.url() + args.getString("path");
        JSONObject headers = args.optJSONObject("headers");
        for (Iterator<String> it = headers == null ? null : headers.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            builder.headers.put(key, headers.get(key));
        }
        if (args.has("text")) {
            TextBuilder text = new TextBuilder();
            text.text = args.getString("text");
            builder.body = new TextBody(text);
        } else if (args.has("bytes")) {
            DataBuilder data = new DataBuilder();
            data.data = args.getString("bytes").getBytes(StandardCharsets.UTF_8);
            builder.body = new DataBody(data);
        }
        File file = args.has("file") ? new File(RuntimeEnvironment.getApplication().getCacheDir(), args.getString("file")) : null;
        if (file != null) builder.content = file.getPath();
        Request request = new Request(builder);
        Result result = client.execute(request);
        Metrics metrics = client.metrics;
        print("execute: success " + result.success + ", code " + metrics.responseCode + ", " + metrics.responseMessage);
        // behind HttpClient.java:89-93, the connection its plain-HTTP branch opens (:129-133)
        client.connection = (HttpURLConnection) new URL(request.url).openConnection();
        client.connection.setConnectTimeout(client.timeoutMillis);
        client.connection.setReadTimeout(client.timeoutMillis);
        try {
            client.applyRequestHeaders(metrics, client.connection);
        } catch (Exception e) {
            print("request headers: " + e);
        }
        // behind HttpClient.java:337: the body, the connection and the response
        try {
            client.writeRequestBody(metrics, client.connection);
            client.connection.connect();
            if (file == null) {
                print("answer through the interceptor chain: " + client.readResponseBody(metrics, client.connection)
                        + " (" + metrics.responseCode + ")");
            } else {
                client.downloadToFile(metrics, client.connection);
                print("download: success " + result.success + " (" + metrics.responseCode + "), "
                        + (file.exists() ? file.getName() + " holds " + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "no file"));
            }
        } catch (HttpException e) {
            print("refused by the interceptor chain: " + e.getMessage() + "; body " + e.body);
        } finally {
            client.connection.disconnect();
        }
        print("metrics " + metrics.toJson());
        List<SdkServer.Received> received = server.received();
        for (; seen < received.size(); seen++) {
            SdkServer.Received got = received.get(seen);
            StringBuilder line = new StringBuilder("server got " + got.method + " " + got.path);
            for (Map.Entry<String, String> header : got.headers.entrySet()) {
                if (!header.getKey().matches("Host|User-agent|Accept|Connection")) line.append(", ").append(header.getKey()).append(": ").append(header.getValue());
            }
            print(line + "; body " + new String(got.body, StandardCharsets.UTF_8));
        }
        return true;
    }

    private static void print(String line) {
        System.out.println("  " + line);
    }
}
