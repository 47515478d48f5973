/*
 * Collects audit frames for reporting during detection. startTracking must run first: it stamps
 * the start time and snapshots SdkConfig options into config and enabled, and the frame hooks stay
 * idle until enabled is set. onFrame reports near-face-calibrate frames at most once per 500 ms,
 * and onMotionFrame reports every motion-stage frame. Both stop once
 * FaceNativeBridge.O0oo00O0o0o0o0() reaches 10. onPreviewFrame sends one raw preview frame after
 * the configured delay, and stateOrdinal carries onFrame's stage to attachAuditData.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.hardware.Camera;

import java.util.HashMap;

import app.parcel.StringTable;
import imaging.BitmapCompressor;
import settings.DetectionOptions;
import events.DetectResult;

public class MotionTracker extends ErrorHandler {
    /**
     * False until startTracking runs, and false when the options are null.
     */
    private boolean enabled;
    /**
     * Zero before startTracking, so an early preview frame already counts as past any delay.
     */
    long startMillis;
    /**
     * Once set, it is never cleared here, so at most one preview frame is sent.
     */
    private boolean captured;
    private DetectionOptions config;
    private long lastFrameMillis;
    /**
     * Volatile so that attachAuditData sees the latest stage written by onFrame, even from another
     * thread.
     */
    volatile int stateOrdinal;
    private final int rotation;

    /**
     * Decides from the stage of the last frame seen by onFrame, not this frame's own stage. It
     * caches the encoded bytes so onFrame can skip re-encoding.
     */
    public void attachAuditData(FrameCapture frameCapture) {
        if (enabled && stateOrdinal == DetectState.NEAR_FACE_CALIBRATE.ordinal()) {
            frameCapture.mnnetInputBytes = frameCapture.encodeByType(EncodeType.AUDIT);
        }
    }

    public void onFrame(FrameCapture frameCapture) {
        DetectState detectState;
        if (enabled && (detectState = frameCapture.getEventRecord().currentStage) != null) {
            stateOrdinal = detectState.ordinal();
            if (frameCapture.getEventRecord().currentStage != DetectState.NEAR_FACE_CALIBRATE) {
                return;
            }
            // Example: with a last report at 10,000, a frame at 10,400 is skipped, while one at
            // 10,500 is sent and becomes the new mark.
            if (frameCapture.timestamp - lastFrameMillis >= 500) {
                // This throws NullPointerException if config is null, but enabled can only be true
                // after startTracking stored non-null options.
                config.getClass();
                if (FaceNativeBridge.O0oo00O0o0o0o0() < 10) {
                    byte[] bArr = frameCapture.mnnetInputBytes;
                    // The bytes cached by attachAuditData are reused; otherwise the frame is
                    // encoded now.
                    if (bArr == null) {
                        bArr = frameCapture.encodeByType(EncodeType.AUDIT);
                    }
                    DetectConfig.reportData(bArr, frameCapture.timestamp, 0);
                    // The mark moves only when a frame is sent, so frames held back by the cap
                    // don't restart the 500 ms window.
                    lastFrameMillis = frameCapture.timestamp;
                }
            }
        }
    }

    public void onMotionFrame(FrameCapture frameCapture) {
        DetectState detectState = frameCapture.getEventRecord().currentStage;
        if (enabled && (detectState == DetectState.MOTION_DETECTION_EYE_BLINK || detectState == DetectState.MOTION_DETECTION_MOUTH_OPEN || detectState == DetectState.MOTION_DETECTION_POS_YAW)) {
            // Like onFrame, only while tracking is enabled, so config is set; unlike onFrame, this
            // path has no throttle.
            config.getClass();
            if (FaceNativeBridge.O0oo00O0o0o0o0() < 10) {
                byte[] bArr = frameCapture.mnnetInputBytes;
                if (bArr == null) {
                    bArr = frameCapture.encodeByType(EncodeType.AUDIT);
                }
                DetectConfig.reportData(bArr, frameCapture.timestamp, 0);
            }
        }
    }

    /**
     * Reads SdkConfig live rather than the config snapshot, and needs a non-null delay above zero.
     */
    public void onPreviewFrame(byte[] bArr, Camera.Size size) {
        Float f;
        if (captured || !SdkConfig.getConfig().options.enabled || (f = SdkConfig.getConfig().options.delaySeconds) == null || f.floatValue() <= 0.0f) {
            return;
        }
        // Example: a delay of 1.5 s is 1,500 ms, so with a start at 20,000 a frame at 21,499 waits
        // and one at 21,500 is sent.
        if (System.currentTimeMillis() - startMillis >= f.floatValue() * 1000.0f) {
            // The last argument is true when LivenessSdk's camera differs from
            // BitmapCompressor.defaultCameraId().
            YuvFrame yuvFrame = new YuvFrame(bArr, size.width, size.height, rotation, LivenessSdk.getCameraId() != BitmapCompressor.defaultCameraId());
            // The delay is passed again as whole milliseconds, with fractions below 1 ms truncated
            // by the int cast.
            DetectConfig.reportData(new FrameCapture(yuvFrame).encodeByType(EncodeType.AUDIT), yuvFrame.getTimestamp(), (int) (SdkConfig.getConfig().options.delaySeconds.floatValue() * 1000.0f));
            captured = true;
        }
    }

    public MotionTracker(int rotation, Context context) {
        super(context);
        this.rotation = rotation;
    }

    /**
     * Sets startMillis before it tracks telemetry and reads options; calling it again restarts the
     * clock and refreshes the snapshot.
     */
    public void startTracking() {
        startMillis = System.currentTimeMillis();
        SdkTelemetryReporter.getInstance().track(new TokenResultSupplier(2, this));
        DetectionOptions detectionOptions = SdkConfig.getConfig().options;
        config = detectionOptions;
        enabled = detectionOptions != null && detectionOptions.enabled;
    }

    public static DetectResult buildStartResultFor(MotionTracker motionTracker) {
        return motionTracker.buildStartResult();
    }

    /**
     * The time is taken when the result is built, not when any supplier is created.
     */
    private static DetectResult buildTimestampResult() {
        String type = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(777484867)));
        HashMap params = new HashMap<>();
        Long timestamp = System.currentTimeMillis();
        params.put(StringTable.get(1177085670), timestamp);
        DetectResult result = new DetectResult();
        result.type = type;
        result.params = params;
        result.ready = false;
        return result;
    }

    /**
     * Records startMillis, which is 0 if startTracking has not run.
     */
    private DetectResult buildStartResult() {
        String type = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(994496806)));
        HashMap params = new HashMap<>();
        Long value = startMillis;
        params.put(StringTable.get(1121665389), value);
        DetectResult result = new DetectResult();
        result.type = type;
        result.params = params;
        result.ready = false;
        return result;
    }

}
