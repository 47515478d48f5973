package upload;

import aai.telemetry.AAITelemetryJNI;
import android.content.Context;
import events.EventType;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Finds the telemetry files waiting for upload, packs them into one body and posts it. */
public final class Uploader {
    /** One lock per event type, taken while that type's files are uploaded. */
    public static final ConcurrentHashMap locks = new ConcurrentHashMap();

    private Uploader() {
    }

    /** The type's files in the app's files, oldest name first; null when there is no such folder. */
    public static File[] listFiles(EventType type, Context context) {
        if (context == null) return null;
        File[] files = new File(context.getFilesDir(), type.directory).listFiles(File::isFile);
        if (files != null) Arrays.sort(files);
        return files;
    }

    /** The files' bytes packed by the native library into one body; null without the library or files. */
    public static byte[] pack(File[] files) {
        if (!AAITelemetryJNI.loaded || files == null || files.length == 0) return null;
        byte[][] chunks = new byte[files.length][];
        for (int i = 0; i < files.length; i++) {
            try {
                chunks[i] = Files.readAllBytes(files[i].toPath());
            } catch (Exception e) {
                chunks[i] = new byte[0];
            }
        }
        return AAITelemetryJNI.O0OO0oOo0o0o(chunks);
    }

    /**
     * Posts the body to baseUrl + path with the headers; true when the server answers 2xx. No
     * body or no address sends nothing. The monitors hand their getCertPinningPublicKey() in as
     * baseUrl: the SDK's reporter answers it with RequestHelper.getBaseUrl().
     */
    public static boolean upload(byte[] data, String path, Map headers, String baseUrl) {
        if (data == null || baseUrl == null || baseUrl.isEmpty()) return false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (headers != null) {
                for (Object entry : headers.entrySet()) {
                    Map.Entry header = (Map.Entry) entry;
                    connection.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int status = connection.getResponseCode();
            return status >= 200 && status < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
