/*
 * Runs the back-camera image stage on the main thread. scheduleStageUpdate posts a RoutingRunnable
 * to a main-looper handler. updateStage records the stage and checks the stage's feature flag.
 * When collection is on and a listener exists, updateStage resets the listener, starts the clock
 * and schedules a delayed ActionRunnable; otherwise it reports a zero state count. saveFrame hands
 * frames to a FrameSaveThread, which reads detectStartMillis through the static accessor and posts
 * its results back through runOnHandler.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;

import app.parcel.StringTable;
import events.DetectResult;

public class CameraDetector extends ErrorHandler {
    DetectionListener listener;
    ProgressListener callback;
    /**
     * Zero means the timer never started; both elapsed reports here and in FrameSaveThread then
     * send 0 instead of a huge difference from the epoch.
     */
    private long detectStartMillis = 0;
    /**
     * Bound to the main looper, so every posted runnable runs on the main thread whichever thread
     * posts it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until updateStage runs; getStageName then falls back to a table string.
     */
    private BackImagePhase stage;

    /**
     * Static bridge so FrameSaveThread can read the private start time.
     */
    public static long detectStartMillisOf(CameraDetector cameraDetector) {
        return cameraDetector.detectStartMillis;
    }

    /**
     * Builds a not-ready result whose params hold the collect choice, three FaceNativeBridge
     * values and the current stage name; the result type and keys come from StringTable.
     */
    private DetectResult buildStageResult(boolean collect) {
        String type = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(268853169)));
        HashMap params = new HashMap<>();
        String collectValue = FaceNativeBridge.OOOOoooOOOOOO00(collect ? StringTable.get(1248251054) : StringTable.get(40696879));
        params.put(StringTable.get(1775727808), collectValue);
        params.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(486101396)), FaceNativeBridge.OOoooOO000000());
        params.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(253255861)), FaceNativeBridge.OOoooOO0000000());
        params.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1678954185)), FaceNativeBridge.OOoooOO00000());
        params.put(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(730090479)), getStageName());
        DetectResult detectResult = new DetectResult();
        detectResult.type = type;
        detectResult.params = params;
        detectResult.ready = false;
        return detectResult;
    }

    /**
     * Posting never runs the runnable inline, even on the main thread; a null handler drops it
     * silently.
     */
    public void runOnHandler(Runnable runnable) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Each call starts a new thread, so frame encoding stays off the camera callback thread.
     */
    public void saveFrame(byte[] data, Camera.Size size, int rotation) {
        new FrameSaveThread(this, data, size, rotation).start();
    }

    public CameraDetector(Context context, DetectionListener detectionListener, ProgressListener progressListener) {
        super(context);
        this.listener = detectionListener;
        this.callback = progressListener;
    }

    /**
     * These static bridges let other classes in the package reach the private stage and report
     * methods.
     */
    public static DetectResult stageResultOf(CameraDetector cameraDetector, boolean collect) {
        return cameraDetector.buildStageResult(collect);
    }

    public static void updateStageOf(CameraDetector cameraDetector, BackImagePhase detectionStage) {
        cameraDetector.updateStage(detectionStage);
    }

    public static void reportElapsedOf(CameraDetector cameraDetector) {
        cameraDetector.reportElapsed();
    }

    /**
     * The stage is stored before telemetry is tracked, so getStageName already returns the new
     * stage. BEFORE_DETECTION_BK_IMAGE checks the before-detection flag, and any other stage, null
     * included, checks the after-detection flag.
     */
    private void updateStage(BackImagePhase detectionStage) {
        this.stage = detectionStage;
        boolean collect = FaceNativeBridge.OoOOOoO0O((detectionStage == BackImagePhase.BEFORE_DETECTION_BK_IMAGE
                ? FeatureFlag.COLLECT_BEFORE_DETECTION_BACK_IMAGE : FeatureFlag.COLLECT_AFTER_DETECTION_BACK_IMAGE).name());
        SdkTelemetryReporter.getInstance().track(new JsonResultTask(2, this, collect));
        if (collect) {
            DetectionListener detectionListener = this.listener;
            if (detectionListener != null) {
                // The start time is taken before the reset and the delayed post, so elapsed time
                // counts from here.
                detectStartMillis = System.currentTimeMillis();
                detectionListener.onReset();
                // postDelayed takes milliseconds, so the value from
                // FaceNativeBridge.OOoooOO000000() is the delay in ms.
                this.handler.postDelayed(new ActionRunnable(1, this), FaceNativeBridge.OOoooOO000000());
                return;
            }
            // When collection is on but there is no listener, nothing is reported, not even a zero
            // count.
            return;
        }
        ProgressListener progressListener = this.callback;
        if (progressListener != null) {
            progressListener.onStateCount(0);
        }
    }

    /**
     * Example: a start at 1,000 and a call at 4,500 report 3,500; an unstarted timer reports 0.
     */
    private void reportElapsed() {
        String message;
        DetectionListener detectionListener = this.listener;
        if (detectionListener != null) {
            message = FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(905159450));
            detectionListener.onFailure(message);
            // Once the before-detection image exists, only the failure message is sent and no
            // count follows.
            if (FaceNativeBridge.isBeforeDetectionBackCameraImageExists()) {
                return;
            }
            ProgressListener progressListener = this.callback;
            if (progressListener != null) {
                progressListener.onStateCount(detectStartMillis == 0 ? 0 : (int) (System.currentTimeMillis() - this.detectStartMillis));
            }
        }
    }

    public void scheduleStageUpdate(BackImagePhase detectionStage) {
        runOnHandler(new RoutingRunnable(this, detectionStage, 0));
    }

    public BackImagePhase getStage() {
        return this.stage;
    }

    /**
     * Locale.ENGLISH keeps the lowercase form stable on every device locale, e.g.
     * BEFORE_DETECTION_BK_IMAGE becomes "before_detection_bk_image".
     */
    public String getStageName() {
        BackImagePhase detectionStage = this.stage;
        return detectionStage == null ? FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(325615257)) : detectionStage.name().toLowerCase(Locale.ENGLISH);
    }
}
