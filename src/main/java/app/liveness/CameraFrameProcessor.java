/*
 * Records camera frames into a file and reports the recording's metadata and outcome to a
 * ResultCallback and to telemetry. When upload is enabled, onCameraFrame sets up recording: it
 * adjusts the rotation, sets the frame size, starts recording to a new path, and passes a JSON
 * metadata object to the callback. onFrameData then hands each frame, stamped with the current
 * time, to the recorder while it is recording. finishProcessing, which stop also calls, ends
 * recording and delivers the recorder's report. The static create* methods build DetectResult
 * events that the telemetry suppliers and tasks use.
 */
package app.liveness;

import aai.telemetry.TelemetryMonitor;

import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.hardware.Camera;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import app.parcel.StringTable;

import events.DetectResult;
import video.Frame;

public class CameraFrameProcessor extends ErrorHandler {

    /**
     * The recorder holds the recording state that onCameraFrame, onFrameData and finishProcessing
     * all share.
     */
    final VideoRecorder recorder;
    private final ResultCallback resultListener;

    public CameraFrameProcessor(Context context, ResultCallback callback) {
        super(context);
        this.recorder = new VideoRecorder();
        this.resultListener = callback;
    }

    public void onFrameData(byte[] data) {
        if (this.recorder.isRecording()) {
            this.recorder.onFrame(new Frame(System.currentTimeMillis(), data));
        }

    }

    public void onCameraFrame(Camera.Size size, boolean isFrontFacing, int rotation) {
        // The status event is built later by TokenResultSupplier type 7, so it records the upload
        // flag at build time; it is tracked on every call, including when upload is disabled.
        SdkTelemetryReporter.getInstance().track(new TokenResultSupplier(7, this));
        if (this.recorder.isUploadEnabled()) {
            // Front camera: 90 becomes 270 and 0 becomes 360, which the check below turns into 0.
            // Back camera: 90 stays 90 and 270 becomes -90, which the next check turns into 270.
            // Inputs from 0 to 359 end in the same range.
            if (isFrontFacing) {
                rotation = 360 - rotation;
            } else {
                rotation = 180 - rotation;
            }
            if (rotation < 0) {
                rotation += 360;
            }
            if (rotation == 360) {
                rotation = 0;
            }

            // A failure while sizing, starting or building the JSON skips the callback. The
            // exception is tracked as TokenResultSupplier type 8 and passed to reportError.
            try {
                this.recorder.setFrameSize(size.width, size.height, rotation);

                String extra = FaceNativeBridge.resolve(StringTable.get(193646941));
                String ext = FaceNativeBridge.resolve(StringTable.get(792733736));
                // The path is the files directory, a prefix, the current milliseconds and an
                // extension, so two calls get different files unless they fall in the same
                // millisecond.
                String outputPath = this.context.getFilesDir() + File.separator + extra + System.currentTimeMillis() + ext;
                boolean started = this.recorder.startRecording(outputPath);

                JSONObject meta = new JSONObject();
                meta.put(FaceNativeBridge.resolve(StringTable.get(1545177444)), size.width);
                meta.put(FaceNativeBridge.resolve(StringTable.get(85898494)), size.height);
                meta.put(FaceNativeBridge.resolve(StringTable.get(1400483954)), rotation);
                meta.put(FaceNativeBridge.resolve(StringTable.get(1393403357)), this.recorder.getColorFormat());
                meta.put(FaceNativeBridge.resolve(StringTable.get(743290315)), this.recorder.getMaxDimension());

                // The callback gets the metadata even when startRecording returned false, so it
                // must check the flag.
                this.resultListener.onResultWithStatus(started, meta);
                SdkTelemetryReporter.getInstance().track(new JsonResultTask(meta, started));
            } catch (Exception e) {
                SdkTelemetryReporter.getInstance().track(new TokenResultSupplier(8, e));
                this.reportError(e);
            }
        }

    }

    /**
     * Nothing happens when upload is disabled. If stopRecording throws, the error is reported, but
     * the report is still fetched, tracked with stopped false, and delivered.
     */
    public void finishProcessing() {
        JSONObject report;
        if (this.recorder.isUploadEnabled()) {
            boolean stopped = false;

            try {
                this.recorder.stopRecording();
                stopped = true;
            } catch (Exception e) {
                this.reportError(e);
            }

            report = this.recorder.getReport();
            SdkTelemetryReporter.getInstance().track(new JsonResultTask(0, report, stopped));
            this.resultListener.onResult(report);
        }
    }
    /**
     * Builds an event whose single status value depends on whether upload is enabled when it is
     * read.
     */
    private DetectResult buildStatusEvent() {
        String eventName = String.valueOf(FaceNativeBridge.resolve(StringTable.get(1369840599)));
        HashMap params = new HashMap();
        String status = FaceNativeBridge.resolve(recorder.isUploadEnabled() ? StringTable.get(1866565033) : StringTable.get(130018874));
        params.put(StringTable.get(2146775014), status);
        DetectResult result = new DetectResult();
        result.eventName = eventName;
        result.params = params;
        result.flag = false;
        return result;
    }

    @Override
    public void stop() {
        // The base stop runs first, then recording is finished, so stopping the processor always
        // closes any recording.
        super.stop();
        finishProcessing();
    }
    /**
     * The metadata goes in as its String.valueOf text, so a null meta is stored as the text
     * "null".
     */
    private static DetectResult buildFrameEvent(boolean enabled, JSONObject meta) {
        String resolved = String.valueOf(FaceNativeBridge.resolve(StringTable.get(28586482)));
        HashMap params = new HashMap();
        String status = FaceNativeBridge.resolve(enabled ? StringTable.get(1478943627) : StringTable.get(830266410));
        params.put(StringTable.get(1552748301), status);
        String report = String.valueOf(meta);
        params.put(StringTable.get(1809631577), report);

        DetectResult result = new DetectResult();
        result.eventName = resolved;
        result.params = params;
        result.flag = false;
        return result;
    }

    /**
     * The event carries a fixed message plus the exception's stack text from TelemetryMonitor.
     */
    private static DetectResult buildErrorEvent(Exception exception) {
        String resolved = String.valueOf(FaceNativeBridge.resolve(StringTable.get(477430866)));
        HashMap params = new HashMap();
        String errorMessage = FaceNativeBridge.resolve(StringTable.get(1995484807));
        params.put(StringTable.get(1311552263), errorMessage);
        String stack = TelemetryMonitor.getStack(exception);
        params.put(StringTable.get(1097666701), stack);

        DetectResult result = new DetectResult();
        result.eventName = resolved;
        result.params = params;
        result.flag = false;
        return result;
    }


    private static DetectResult buildResultEvent(JSONObject meta, boolean success) {
        String resolved = String.valueOf(FaceNativeBridge.resolve(StringTable.get(1016942937)));
        HashMap params = new HashMap();
        String report = String.valueOf(meta);
        params.put(StringTable.get(852866933), report);

        String status = FaceNativeBridge.resolve(success ? StringTable.get(512128393) : StringTable.get(683224462));
        params.put(StringTable.get(344718990), status);

        DetectResult result = new DetectResult();
        result.eventName = resolved;
        result.params = params;
        result.flag = false;
        return result;
    }

    /**
     * These public wrappers let suppliers in other classes reach the private builders.
     * createFrameEvent and the method below it take meta first and success second, while
     * buildFrameEvent takes them the other way round.
     */
    public static DetectResult createFrameEvent(JSONObject meta, boolean success) {
        return buildFrameEvent(success, meta);
    }

    public static DetectResult createErrorEvent(Exception exception) {
        return buildErrorEvent(exception);
    }
    public static DetectResult createStatusEvent(CameraFrameProcessor processor) {
        return processor.buildStatusEvent();
    }
    public static DetectResult createResultEvent(JSONObject meta, boolean success) {
        return buildResultEvent(meta, success);
    }

}
