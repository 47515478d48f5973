/*
 * Uploads a pending video file and pending image data in the background and builds the telemetry
 * payloads that describe them. uploadPendingMedia is the entry point: in on-premise mode it does
 * nothing; otherwise it tracks a token item, then submits ImagesUploadTask and VideoUploadTask to
 * a shared cached pool, each gated by its own native flag. Each task reads its input, tracks an
 * item built from it, sends it through RequestHelper, parses the response message as JSON into a
 * TaskStore and tracks a BundleTask built from the result. The payload builders fill a
 * DetectResult with an event name, a params map and a persistent flag.
 */
package app.liveness;

import format.ElapsedKeyFormatter;

import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.util.Pair;

import app.parcel.StringTable;
import app.parcel.TaskStore;

import http.Result;

import events.EventLogger;
import events.DetectResult;

import util.JsonUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackingUploader {
    /**
     * Cached pool shared by all calls; image and video tasks from one or more calls can run at the
     * same time.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Reads the pending video file under the files directory. It returns null when the context,
     * the file name or the file is missing, or the file cannot be read whole; the file is then kept.
     */
    public static byte[] readPendingVideo(Context context) {
        // A null name means no pending file, and readPendingVideo returns null.
        String pendingCacheFile = FaceNativeBridge.getCacheFileName();
        byte[] bytes = null;

        if (context != null && pendingCacheFile != null) {
            // Builds filesDir, a separator and the name, the same path hasPendingVideo checks.
            File cacheFile = new File(ElapsedKeyFormatter.join(new StringBuilder().append(context.getFilesDir()), File.separator, pendingCacheFile));
            if (cacheFile.exists()) {
                try (FileInputStream inputStream = new FileInputStream(cacheFile)) {
                    // The buffer is sized by available(), taken as the file's full length.
                    bytes = new byte[inputStream.available()];
                    new DataInputStream(inputStream).readFully(bytes);
                } catch (Exception e) {
                    return null;
                }
                try {
                    // getClass() throws when getConfig() returns null, so the file is deleted only
                    // when a config exists.
                    SdkConfig.getConfig().getClass();
                    // The delete result is ignored; once the file is gone, later calls return
                    // null.
                    cacheFile.delete();
                } catch (Exception e) {
                }
            }
        }
        return bytes;
    }

    private TrackingUploader() {
    }

    /**
     * Only checks that the file exists, without reading it; any exception gives false.
     */
    public static boolean hasPendingVideo(Context context) {
        try {
            String cacheFileName = FaceNativeBridge.getCacheFileName();
            if (context != null && cacheFileName != null) {
                return new File(context.getFilesDir() + File.separator + cacheFileName).exists();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static DetectResult buildUploadPayload(Context context) {
        return createUploadPayload(context);
    }

    /**
     * hasPendingVideo is evaluated now, so the payload reflects the file at build time.
     */
    private static DetectResult createUploadPayload(Context context) {
        String eventName = String.valueOf(FaceNativeBridge.toKey(StringTable.get(878085528)));
        HashMap<String, Object> params = new HashMap<>();
        String trackingInfo = FaceNativeBridge.getTrackingInfo();
        params.put(StringTable.get(1540428716), trackingInfo);
        params.put(FaceNativeBridge.toKey(StringTable.get(26664108)), FaceNativeBridge.isImageUploadEnabled());
        params.put(FaceNativeBridge.toKey(StringTable.get(791182657)), hasPendingVideo(context));
        DetectResult payload = new DetectResult();
        payload.eventName = eventName;
        payload.params = params;
        // Not persistent, unlike the four upload events below.
        payload.persistent = false;
        return payload;
    }

    public static void uploadPendingMedia(Context context, EventLogger callback) {
        // In on-premise mode nothing is tracked or uploaded.
        if (!FaceNativeBridge.isOnPremiseMode()) {
            SdkTelemetryReporter.getInstance()
                    .track(new TokenResultSupplier(3, context));

            // The image and video uploads are independent: none, one or both may be submitted.
            if (FaceNativeBridge.isImageUploadEnabled()) {
                executor.submit(new ImagesUploadTask(callback));
            }

            // Video upload is gated by a feature flag looked up by the enum constant's name.
            if (FaceNativeBridge.isFeatureOn(FeatureFlag.UPLOAD_VIDEO.name())) {
                executor.submit(new VideoUploadTask(context, callback));
            }
        }
    }

    /**
     * Reads the pending video, sends it encoded, and tracks items before and after the request.
     */
    public static class VideoUploadTask implements Runnable {
        final Context context;
        final EventLogger callback;

        public VideoUploadTask(Context context, EventLogger callback) {
            this.context = context;
            this.callback = callback;
        }

        public static DetectResult buildStartedPayload(byte[] bytes) {
            return startedEventPayload(bytes);
        }

        public static DetectResult buildFinishedPayload(TaskStore task, Pair responsePair, byte[] fileBytes) {
            return finishedEventPayload(task, responsePair, fileBytes);
        }

        @Override
        public void run() {
            // Any exception ends the task without a report, and any tracking not yet done is
            // skipped.
            try {
                // Null means no file or a failed read, and the task ends without tracking
                // anything.
                byte[] fileBytes = TrackingUploader.readPendingVideo(context);
                if (fileBytes != null) {
                    SdkTelemetryReporter.getInstance()
                            .track(new TokenResultSupplier(1, fileBytes), callback);
                    // The second argument is a fixed string when FaceSdk reports success,
                    // otherwise its error code as text; a null result skips the request.
                    byte[] eventData = FaceNativeBridge.encodeBody(fileBytes, FaceSdk.isSuccess() ? StringTable.get(1527250084) : String.valueOf(FaceSdk.getErrorCode()), StringTable.get(1330008840));
                    if (eventData != null) {
                        // The pair holds a Result first and an Integer status code second, as
                        // finishedEventPayload relies on.
                        Pair responsePair = RequestHelper.sendBytes(EventType.UPLOAD_VIDEO, eventData, callback);
                        // The response message is parsed as JSON into a TaskStore; a parse or cast
                        // failure goes to the catch, so no finished item is tracked.
                        TaskStore task = (TaskStore) JsonUtil.fromJson(((Result) responsePair.first).errorMessage);
                        SdkTelemetryReporter.getInstance()
                                .track(new BundleTask(task, responsePair, fileBytes), callback);
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * The only param is the video size in bytes, stored as a long.
         */
        private static DetectResult startedEventPayload(byte[] videoBytes) {
            String eventName = String.valueOf(UiEvent.video_upload_started);
            HashMap<String, Object> params = new HashMap<>();
            long videoByteCount = videoBytes.length;
            params.put(StringTable.get(1453143939), videoByteCount);
            DetectResult payload = new DetectResult();
            payload.eventName = eventName;
            payload.params = params;
            payload.persistent = true;
            return payload;
        }

        private static DetectResult finishedEventPayload(TaskStore task, Pair responsePair, byte[] videoBytes) {
            String eventName = String.valueOf(UiEvent.video_upload_finished);
            HashMap<String, Object> params = new HashMap<>();
            // A fixed string on success, otherwise the server's message.
            String message = task.success ? StringTable.get(327146510) : task.message;
            params.put(StringTable.get(215862142), message);
            // Throws ClassCastException unless the second element is an Integer.
            int statusCode = ((Integer) responsePair.second).intValue();
            params.put(StringTable.get(160711558), statusCode);
            long videoByteCount = videoBytes.length;
            params.put(StringTable.get(164388033), videoByteCount);
            DetectResult payload = new DetectResult();
            payload.eventName = eventName;
            payload.params = params;
            payload.persistent = true;
            return payload;
        }
    }

    /**
     * Sends the pending image key string as a text request and tracks items before and after.
     */
    public static class ImagesUploadTask implements Runnable {
        final EventLogger callback;

        public ImagesUploadTask(EventLogger callback) {
            this.callback = callback;
        }

        public static DetectResult buildFinishedPayload(TaskStore task, String eventType, Pair responsePair) {
            return finishedEventPayload(task, eventType, responsePair);
        }

        public static DetectResult buildStartedPayload(String jsonPayload) {
            return startedEventPayload(jsonPayload);
        }

        @Override
        public void run() {
            try {
                // A null key means nothing is pending and the task ends quietly.
                String jsonPayload = FaceNativeBridge.getPendingImageKey();
                if (jsonPayload != null) {
                    SdkTelemetryReporter.getInstance()
                            .track(new KeyedTask(jsonPayload, 0), callback);
                    Pair responsePair = RequestHelper.sendText(EventType.EVENT_TRACKING_UPLOAD_IMAGE, jsonPayload, callback);
                    // Same parsing as the video task; a failure skips the finished item.
                    TaskStore task = (TaskStore) JsonUtil.fromJson(((Result) responsePair.first).errorMessage);
                    SdkTelemetryReporter.getInstance()
                            .track(new BundleTask(task, jsonPayload, responsePair), callback);
                }
            } catch (Exception e) {
            }
        }

        private static DetectResult startedEventPayload(String imagesJson) {
            String eventName = String.valueOf(UiEvent.tracking_images_upload_started);
            HashMap<String, Object> params = new HashMap<>();
            // Counts chars of the JSON string, not encoded bytes.
            long jsonLength = imagesJson.length();
            params.put(StringTable.get(1325191332), jsonLength);
            DetectResult payload = new DetectResult();
            payload.eventName = eventName;
            payload.params = params;
            payload.persistent = true;
            return payload;
        }

        private static DetectResult finishedEventPayload(TaskStore task, String imagesJson, Pair responsePair) {
            String eventName = String.valueOf(UiEvent.tracking_images_upload_finished);
            HashMap<String, Object> params = new HashMap<>();
            // A fixed string on success, otherwise the server's message.
            String message = task.success ? StringTable.get(110656046) : task.message;
            params.put(StringTable.get(707964876), message);
            // Char count again, so it matches the started event's value.
            long jsonLength = imagesJson.length();
            params.put(StringTable.get(492591518), jsonLength);
            // Throws ClassCastException unless the second element is an Integer.
            int statusCode = ((Integer) responsePair.second).intValue();
            params.put(StringTable.get(490854095), statusCode);
            DetectResult payload = new DetectResult();
            payload.eventName = eventName;
            payload.params = params;
            payload.persistent = true;
            return payload;
        }
    }
}
