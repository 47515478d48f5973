/*
 * Uploads liveness data for a failed face flow on its own thread. It tracks whether an image was
 * given along with the score, and stores the image through the detector when present. It then
 * builds post data natively from the locale, the JSON and the current time, calls the detector
 * listener's onFlowFinish, and sends the bytes as a liveness-data request. The static builders
 * create telemetry events for timing and for the response.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import app.parcel.StringTable;

import http.Result;

import events.DetectResult;
import events.EventLogger;

import android.util.Pair;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FailedFaceThread extends Thread {
    final FaceFlowDetector faceFlow;
    final byte[] bytes;
    final JSONObject json;
    final float score;

    public FailedFaceThread(FaceFlowDetector detector, byte[] imageBytes, float livenessScore, JSONObject extraParams) {
        this.faceFlow = detector;
        this.bytes = imageBytes;
        this.score = livenessScore;
        this.json = extraParams;
    }

    /**
     * Records only whether image bytes were given, as one of two labels, together with the score.
     */
    private static DetectResult buildScoreResult(byte[] data, float score) {
        String name = String.valueOf(FaceNativeBridge.resolveName(StringTable.lookup(2112067670)));
        Map<String, Object> metrics = new HashMap<>();
        String imageState = data != null ? StringTable.lookup(685981525) : FaceNativeBridge.resolveName(StringTable.lookup(88299878));
        metrics.put(StringTable.lookup(1052651547), imageState);
        Float scoreValue = score;
        metrics.put(StringTable.lookup(1334955657), scoreValue);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = metrics;
        detectResult.flag = false;
        return detectResult;
    }

    @Override
    public void run() {
        // The thread was created without a Runnable, so super.run does nothing and all the work
        // follows below.
        super.run();
        SdkTelemetryReporter.getInstance().track(() -> buildScoreResult(bytes, score));
        byte[] image = this.bytes;
        if (image != null) {
            // A null image skips the save, but the upload below still happens.
            this.faceFlow.saveFrame(image, FaceNativeBridge.resolveName(StringTable.lookup(1553870282)));
        }
        EventLogger log = EventLogger.scoped(FaceFlowDetector.getLogger(this.faceFlow));
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolveName(StringTable.lookup(825606293)));
        long timestamp = System.currentTimeMillis();
        // json must be non-null because toString is called on it.
        byte[] payload = FaceNativeBridge.buildFailedFailedFacePostData(Locale.getDefault().toString(), this.json.toString(), System.currentTimeMillis(), StringTable.lookup(425591668));
        // The listener callback runs on this background thread, not on the UI thread.
        FaceFlowDetector.getListener(this.faceFlow).onFlowFinish();
        SdkTelemetryReporter.getInstance().track(new LongBytesSupplier(payload, timestamp, 0), log);
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolveName(StringTable.lookup(1469125514)), log);
        // The response is only tracked. Unlike runDetection, nothing passes it to the listener.
        Pair<Result, Integer> res = RequestHelper.sendBytes(EventType.LIVENESS_DATA, payload, log);
        SdkTelemetryReporter.getInstance().track(new PairTask(res, 2));
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolveName(StringTable.lookup(619182871)), log);
    }

    /**
     * The duration is the milliseconds since startTime narrowed to int, and data must be non-null
     * for its length.
     */
    public static DetectResult timedResult(long startTime, byte[] data) {
        String name = String.valueOf(FaceNativeBridge.resolveName(StringTable.lookup(121178243)));
        Map<String, Object> metrics = new HashMap<>();
        Integer duration = (int) (System.currentTimeMillis() - startTime);
        metrics.put(StringTable.lookup(1084199379), duration);
        Long dataSize = (long) data.length;
        metrics.put(StringTable.lookup(1107038296), dataSize);
        String key = FaceNativeBridge.getDeviceKey();
        metrics.put(StringTable.lookup(853803921), key);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = metrics;
        detectResult.flag = false;
        return detectResult;
    }

    /**
     * result.first must be a non-null Result, or the cast and dereference fail.
     */
    public static DetectResult pairResult(Pair result) {
        String name = String.valueOf(FaceNativeBridge.resolveName(StringTable.lookup(1774896647)));
        Map<String, Object> metrics = new HashMap<>();
        metrics.put(StringTable.lookup(1101144146), ((Result) result.first).errorMessage);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = metrics;
        detectResult.flag = false;
        return detectResult;
    }
}
