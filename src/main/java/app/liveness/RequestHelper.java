/*
 * Sends the SDK's network requests and reports each one to telemetry. execute builds a request
 * whose path comes from the event type name, adds config headers and the base URL, runs it with a
 * 30-second client and returns the result with the elapsed milliseconds; uploadFile, sendText and
 * sendBytes only choose the body. post drives the client stage by stage to download from a URL.
 * Results are tracked through SdkTelemetryReporter with a MultiActionSupplier, and buildPayload
 * turns a result into an immediate event.
 */
package app.liveness;

import analytics.EventBuilder;
import app.parcel.StringTable;
import app.sdk.FaceNativeBridge;
import body.DataBody;
import body.DataBuilder;
import body.DataPart;
import body.RequestBody;
import body.TextBody;
import body.TextBuilder;
import client.ClientOptions;
import http.HttpClient;
import http.Metrics;
import http.Request;
import http.Result;
import interceptor.DefaultInterceptor;
import request.RequestBuilder;
import events.DetectResult;
import events.EventLogger;

import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestHelper {
    /**
     * The file is read in 1024-byte chunks into a digest whose algorithm name comes from the key
     * table, and the digest is returned as lowercase hex. Any exception, such as a missing file or
     * an unknown algorithm, gives null, and the stream is closed in finally in either case.
     */
    public static String computeFileHash (File file) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            MessageDigest messageDigest = MessageDigest.getInstance(FaceNativeBridge.lookupKey(StringTable.get(1426494100)));
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
            }
            byte[] digest = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask turns a negative byte such as -1 into 255, which gives "ff" and
                // not a sign-extended value.
                String hex = Integer.toHexString(b & 0xff);
                // toHexString drops leading zeros, so a byte of 0x0a gives "a" and is padded to
                // "0a". This keeps every byte at two characters.
                if (hex.length() == 1) {
                    stringBuilder.append('0');
                }
                stringBuilder.append(hex);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * This method runs the HttpClient stages directly in place of execute: open, headers, body,
     * connect, then download. An exception in any stage is swallowed, so the timing in finally is
     * always filled in and the request is always tracked.
     */
    public static Pair<Result, Integer> post (String url, String filePath, EventLogger eventLogger) {
        long currentTimeMillis = System.currentTimeMillis();
        ClientOptions options = new ClientOptions(2);
        options.timeout = 30000;
        options.interceptors.add(new DefaultInterceptor());
        HttpClient httpClient = new HttpClient(options);
        RequestBuilder builder = new RequestBuilder();
        builder.path = url;
        builder.method = FaceNativeBridge.lookupKey(StringTable.get(2111095020));
        builder.content = filePath;
        Request request = new Request(builder);
        // The Result is taken from the client before the request runs, so the caller gets whatever
        // the stages managed to fill in, which may be partial after a failure.
        Result result = httpClient.result;
        httpClient.request = request;
        long startTime = System.currentTimeMillis();
        Metrics metrics = httpClient.metrics;
        metrics.startTimeMillis = startTime;
        try {
            httpClient.openConnection(metrics);
            httpClient.applyRequestHeaders(metrics, httpClient.connection);
            httpClient.writeRequestBody(metrics, httpClient.connection);
            httpClient.connection.connect();
            httpClient.downloadToFile(metrics, httpClient.connection);
        } catch (Exception e) {
            // результат отправляется в трекинг и при ошибке запроса
        } finally {
            long endTime = System.currentTimeMillis();
            metrics.totalTimeMillis = endTime - startTime;
            metrics.endTimeMillis = endTime;
            int statusCode = httpClient.errorCode;
            if (statusCode != -1) {
                metrics.readTimeMillis = statusCode;
            }
        }
        // This elapsed time includes client setup, while metrics.totalTimeMillis covers only the
        // stages from startTime.
        int elapsed = (int) (System.currentTimeMillis() - currentTimeMillis);
        trackRequest(result, url, eventLogger);
        return Pair.create(result, Integer.valueOf(elapsed));
    }
    /**
     * Returns null when the native raw id is empty. If the id starts with the looked-up prefix,
     * String.replace swaps every occurrence of that prefix, not only the leading one, for another
     * table string.
     */
    public static String getBaseUrl () {
        String readRawId = FaceNativeBridge.readRawId();
        if (TextUtils.isEmpty(readRawId)) {
            return null;
        }
        String prefixKey = StringTable.get(1437319827);
        if (readRawId.startsWith(FaceNativeBridge.lookupKey(prefixKey))) {
            readRawId = readRawId.replace(FaceNativeBridge.lookupKey(prefixKey), StringTable.get(1761397302));
        }
        return readRawId;
    }
    /**
     * The event combines the result's metrics JSON with fixed entries, the caller's string and the
     * app id. put takes the value first and the key second, as the app id and error entries show.
     */
    private static DetectResult buildPayload (Result result, String str) {
        EventBuilder builder = new EventBuilder(FaceNativeBridge.lookupKey(StringTable.get(26133791)));
        builder.addJson(result.metrics.toJson());
        String lookupKey = FaceNativeBridge.lookupKey(StringTable.get(1647844338));
        builder.put(FaceNativeBridge.lookupKey(StringTable.get(661383485)), lookupKey);
        builder.put(str, FaceNativeBridge.lookupKey(StringTable.get(2082233680)));
        lookupKey = FaceNativeBridge.lookupKey(StringTable.get(1069180700));
        builder.put(ai.advance.event.DeviceIdentity.getAppId(ai.advance.sdk.GuardianSdk.getApplicationContext()), lookupKey);
        String value = null;
        lookupKey = FaceNativeBridge.lookupKey(StringTable.get(598364288));
        // One string field is recorded only when errorMessage parses as JSON and holds that field;
        // otherwise, including unparsable text, null is put under the key.
        if (!TextUtils.isEmpty(result.errorMessage)) {
            try {
                value = new JSONObject(result.errorMessage).getString(StringTable.get(2048440803));
            } catch (Exception e) {
            }
        }
        builder.put(value, lookupKey);
        builder.immediate = true;
        return builder.build();
    }
    public static Pair<Result, Integer> uploadFile (EventType eventType, String partName, String fileName, byte[] data, EventLogger eventLogger) {
        DataBuilder builder = new DataBuilder();
        // The body holds a single multipart part with the given field and file names, a content
        // type from the key table and the raw bytes.
        builder.parts.add(new DataPart(partName, fileName, FaceNativeBridge.lookupKey(StringTable.get(750699953)), data));
        return execute(eventType, new DataBody(builder), eventLogger);
    }
    public static Pair<Result, Integer> sendText (EventType eventType, String str, EventLogger eventLogger) {
        TextBuilder builder = new TextBuilder();
        builder.text = str;
        return execute(eventType, new TextBody(builder), eventLogger);
    }
    public static Pair<Result, Integer> sendBytes (EventType eventType, byte[] bArr, EventLogger eventLogger) {
        DataBuilder builder = new DataBuilder();
        builder.data = bArr;
        return execute(eventType, new DataBody(builder), eventLogger);
    }
    private static void logRequest (String str, Request request, Result result, String str2, int i) {
    }
    /**
     * The request path is the event type name converted by FaceNativeBridge.toKey, so each
     * EventType gets its own path. The same key is passed to logRequest.
     */
    private static Pair<Result, Integer> execute (EventType eventType, RequestBody body, EventLogger eventLogger) {
        long currentTimeMillis = System.currentTimeMillis();
        String key = FaceNativeBridge.toKey(eventType.name());
        RequestBuilder builder = new RequestBuilder();
        builder.path = key;
        Map<String, Object> headers = DetectConfig.getConfigMap();
        // Config headers are copied only when the map is non-null and non-empty, and
        // builder.headers must be a HashMap for the cast to succeed.
        if (!(headers == null || headers.isEmpty())) {
            ((HashMap) builder.headers).putAll(headers);
        }
        builder.body = body;
        builder.baseUrl = getBaseUrl();
        Request request = new Request(builder);
        ClientOptions options = new ClientOptions(2);
        options.interceptors.add(new DefaultInterceptor());
        options.timeout = 30000;
        Result result = new HttpClient(options).execute(request);
        // The elapsed time covers building the request and the whole execute call, and it is
        // returned next to the result.
        int elapsedMillis = (int) (System.currentTimeMillis() - currentTimeMillis);
        trackResult(eventType, result, eventLogger);
        logRequest(StringTable.get(1485723004), request, result, key, elapsedMillis);
        return Pair.create(result, Integer.valueOf(elapsedMillis));
    }
    private static void trackResult (EventType eventType, Result result, EventLogger eventLogger) {
        // Results for LOG, CRASH and SHENCE are never sent to telemetry. Every other type is
        // tracked under its converted key.
        if (!(eventType == EventType.LOG || eventType == EventType.CRASH || eventType == EventType.SHENCE)) {
            trackRequest(result, FaceNativeBridge.toKey(eventType.name()), eventLogger);
        }
    }
    private static void trackRequest(Result result, String str, EventLogger eventLogger) {
        // The result is wrapped in a MultiActionSupplier with action 5 and the given path or URL,
        // then handed to the shared reporter with the caller's logger.
        SdkTelemetryReporter.getInstance().track(new MultiActionSupplier(result, 5, str), eventLogger);
    }
    public static DetectResult createPayload (Result result, String eventValue) {
        return buildPayload(result, eventValue);
    }
}
