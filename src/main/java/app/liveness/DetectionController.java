/*
 * Turns per-frame liveness results from a worker into DetectionListener callbacks on the main
 * thread. Worker-side methods queue runnables through postToMain onto a Handler on the main
 * looper; those runnables call the static invoke* methods, which reach private notify* methods
 * that call the listener only if one is set. Fields shared across frames time the current stage
 * (lastStageStartMillis) and debounce CaptureState warnings (lastState, stateRepeatCount,
 * lastStateChangeMillis, currentState), so a state reaches the listener only after it repeats.
 * Changes in the native token are passed to the DataManager. stop clears the listener, so
 * callbacks that run afterwards reach no listener.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import io.flutter.plugins.webviewflutter.DetectorInitNotifier;

import java.util.HashMap;

import app.parcel.StringTable;

import app.sdk.views.PreviewSizeSelector;

import detection.CaptureState;
import detection.DetectionError;
import detection.DetectionStage;
import tasks.BooleanTask;
import events.DetectResult;

public class DetectionController extends ErrorHandler implements FrameFilter {

    /**
     * Holds the last native token seen; a change is sent to the DataManager and a runnable is
     * posted.
     */
    private String lastToken;
    /**
     * Set in the constructor; postToMain drops runnables while this is null.
     */
    Handler mainHandler;
    private long lastStateChangeMillis;
    private CaptureState lastState;
    private int stateRepeatCount = 0;
    private boolean occlusionActive;
    /**
     * The minimum gap after the last delivered state change before a new state can pass
     * shouldReportState.
     */
    private static final long STAGE_HOLD_MILLIS = 300L;

    private final DataManager dataManager;
    DetectionListener callback;
    private CaptureState currentState;
    /**
     * Start of the current stage for timeout checks; it stays 0 until startStage or the first
     * frame result sets it.
     */
    long lastStageStartMillis;

    /**
     * The timer resets before the stage change is posted (RoutingRunnable type 2, which calls
     * invokeStageChanged), so the timeouts count from this call.
     */
    public void startStage(DetectionStage stage) {
        this.lastStageStartMillis = System.currentTimeMillis();
        this.postToMain(new RoutingRunnable(this, stage, 2));
    }

    /**
     * Posts a BooleanTask only when the frame's notifyEnabled flag differs from the last one seen,
     * not on every frame.
     */
    private void syncOcclusion(FrameCapture frame) {
        boolean occlusion = frame.getEventRecord().notifyEnabled;
        if (this.occlusionActive != occlusion) {
            this.occlusionActive = occlusion;
            this.postToMain(new BooleanTask(2, this, occlusion));
        }
    }

    /**
     * Switches on enum ordinals: ordinals 3 to 5 use the action timeout, 1 the session timeout and
     * 2 the upload timeout. Null and any other stage give -1. Reordering DetectionStage changes
     * this mapping.
     */
    public int getStageTimeout(DetectionStage stage) {
        if (stage != null) {
            // cases are DetectionStage ordinals
            switch (stage.ordinal()) {
                case 3:
                case 4:
                case 5:
                    return SdkConfig.getConfig().actionTimeoutMillis;
                case 1:
                    return SdkConfig.getConfig().sessionTimeoutMillis;
                case 2:
                    return SdkConfig.getConfig().uploadTimeoutMillis;
                default:
                    break;
            }
        }
        return -1;
    }

    public void reportDetectionFailure(DetectionStage stage, DetectionError error) {
        this.postToMain(new OwnerRunnableTask(this, error, stage, 1));
    }

    @Override
    public boolean accept(DetectionStage stage) {
        int timeout = this.getStageTimeout(stage);
        if (timeout == -1) {
            return false;
        } else {
            long now = System.currentTimeMillis();
            return now - this.lastStageStartMillis >= timeout;
        }
    }

    /**
     * The result is tracked through FlagTask type 1, then handed to the listener on the main
     * thread through DetectorInitNotifier.
     */
    public void reportInitResult(boolean success, String code, String msg) {
        SdkTelemetryReporter.getInstance().track(new FlagTask(1, code, msg, success));
        this.postToMain(new DetectorInitNotifier(this, success, code, msg));
    }

    /**
     * On success the code is replaced by a fixed value; the message is kept as given.
     */
    private static DetectResult buildTrackPayload(boolean success, String code, String msg) {
        String eventName = String.valueOf(FaceNativeBridge.resolve(StringTable.get(242748466)));
        HashMap params = new HashMap();
        String codeValue = success ? StringTable.get(531259586) : code;
        params.put(StringTable.get(1599085665), codeValue);
        params.put(StringTable.get(358185526), msg);
        DetectResult result = new DetectResult();
        result.eventName = eventName;
        result.params = params;
        result.flag = false;
        return result;
    }

    /**
     * On failure the error code and message are read from FaceSdk and sent through
     * reportInitResult with success false.
     */
    public void reportInitFinished(boolean success) {
        if (success) {
            this.postToMain(new RunnableTask(this, 2));
        } else {
            this.reportInitResult(false, FaceSdk.getErrorCode(), FaceSdk.getErrorMsg());
        }
    }

    public void postToMain(Runnable runnable) {
        if (this.mainHandler != null) {
            this.mainHandler.post(runnable);
        }
    }

    public void reportPreviewStart(PreviewSizeSelector selector) {
        this.postToMain(new RoutingRunnable(this, selector, 1));
    }

    /**
     * For each frame, in order: start the timer if unset, post the countdown, check the token,
     * sync occlusion, then debounce the capture state if the frame is live.
     */
    public void reportFrameResult(FrameCapture frame) {
        if (this.lastStageStartMillis == 0L) {
            this.lastStageStartMillis = System.currentTimeMillis();
        }

        DetectionStage stage = frame.getEventRecord().currentLiveness;
        // Example: stage started at 1000 ms, timeout 5000, now 3500 gives 2500 ms left. Stages
        // without a timeout add -1 here, but notifyTimeout posts only for the three action stages.
        long remaining = this.lastStageStartMillis + this.getStageTimeout(stage) - System.currentTimeMillis();
        this.notifyTimeout(stage, remaining);
        this.refreshToken(frame.getEventRecord().currentStage);
        this.syncOcclusion(frame);
        if (frame.getEventRecord().isLive) {
            CaptureState state = frame.getEventRecord().errorCode;
            // shouldReportState runs on every live frame so its counters stay current, even when
            // the state equals currentState.
            if (this.shouldReportState(state)) {
                if (this.currentState != state) {
                    // The data manager sees the old and new state before the listener callback is
                    // posted. The state counts as delivered from here, so later frames of this
                    // thread don't send it again before the main thread runs the callback.
                    if (this.dataManager != null) {
                        this.dataManager.onCaptureState(this.currentState, state);
                    }

                    this.lastStateChangeMillis = System.currentTimeMillis();
                    this.stateRepeatCount = 0;
                    this.currentState = state;
                    this.postToMain(new OwnerRunnableTask(this, frame, state, 2));
                }
            }
        }
    }

    public void onStateChanged(DetectState previous, DetectState next) {
        this.postToMain(new OwnerRunnableTask(this, previous, next, 0));
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a token that stays null causes no update.
     */
    private void refreshToken(DetectState phase) {
        String token = FaceNativeBridge.getToken();
        if (!TextUtils.equals(this.lastToken, token)) {
            this.lastToken = token;
            this.dataManager.onStepChanged(token, phase);
            this.postToMain(new RunnableTask(this, 3));
        }
    }

    private void notifyTokenReady() {
        if (this.callback != null) {
            this.callback.onMessage(this.lastToken);
        }
    }

    @Override
    public void stop() {
        super.stop();
        // With the listener cleared, every notify* that is still queued returns without a call.
        this.callback = null;
    }

    /**
     * When ready, the first token check is made with the INIT phase.
     */
    public void reportInitState(boolean ready) {
        if (ready) {
            this.refreshToken(DetectState.INIT);
        }
    }

    private void notifyStateTransition(DetectState previous, DetectState next) {
        if (this.callback != null) {
            this.callback.onPhaseChanged(previous, next);
        }
    }

    /**
     * The first state ever passes at once. After that, a state passes only when its repeat count
     * is above its threshold and at least 300 ms have passed since the last delivered change.
     * Example: mouth occlusion (threshold 5) passes from its seventh frame in a row, while most
     * states pass on their second frame in a row.
     */
    private boolean shouldReportState(CaptureState state) {
        if (this.lastState == null) {
            this.lastState = state;
            return true;
        } else {
            if (state == this.lastState) {
                ++this.stateRepeatCount;
            } else {
                this.stateRepeatCount = 0;
            }

            this.lastState = state;
            int threshold = this.getStateThreshold(state);
            long sinceLastChange = System.currentTimeMillis() - this.lastStateChangeMillis;
            return this.stateRepeatCount > threshold && sinceLastChange >= STAGE_HOLD_MILLIS;
        }
    }

    /**
     * Mouth occlusion needs more repeats than eye occlusion; all other states need none beyond one
     * repeat.
     */
    private int getStateThreshold(CaptureState state) {
        if (state == CaptureState.WARN_MOUTH_OCCLUSION) {
            return 5;
        } else {
            return state == CaptureState.WARN_EYE_OCCLUSION ? 3 : 0;
        }
    }

    private void notifyFrameState(FrameCapture frame, CaptureState state) {
        if (this.callback != null) {
            this.callback.onDetectionFrameStateChanged(frame.getEventRecord().currentLiveness, state);
        }
    }

    /**
     * Only BLINK, MOUTH and POS_YAW post a countdown, as DelayedTask type 1 with the remaining
     * milliseconds.
     */
    private void notifyTimeout(DetectionStage stage, long remainingMs) {
        if (stage == DetectionStage.BLINK || stage == DetectionStage.MOUTH || stage == DetectionStage.POS_YAW) {
            this.postToMain(new DelayedTask(1, remainingMs, this));
        }
    }

    private void notifyStageChanged(DetectionStage stage) {
        if (this.callback != null) {
            this.callback.onLivenessStageChanged(stage);
        }
    }

    /**
     * Runs on the main thread. When a selector is given, it stops the preview, tracks the event
     * and dispatches ModeTask(2). The DataManager is told to prepare either way.
     */
    private void startFaceUpload(PreviewSizeSelector selector) {
        if (this.callback != null) {
            this.callback.onUploadFaceDataStart();
        }

        if (selector != null) {
            selector.stopPreview();
            SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolve(StringTable.get(61158349)));
            selector.dispatchEvent(new ModeTask(2));
        }

        this.dataManager.onPreparing();
    }

    private void notifyUploadComplete() {
        if (this.callback != null) {
            this.callback.onUploadFaceDataComplete();
        }
    }

    private void notifyEnabledChanged(boolean enabled) {
        if (this.callback != null) {
            this.callback.onEnabledChanged(enabled);
        }
    }

    private void notifyRemainingTime(long remainingMs) {
        if (this.callback != null) {
            this.callback.onActionRemainingTimeChanged(remainingMs);
        }
    }

    private void notifyDetectionFailed(DetectionError error, DetectionStage stage) {
        if (this.callback != null) {
            this.callback.onDetectionFailed(error, stage);
        }
    }

    private void notifyDetectorReset() {
        if (this.callback != null) {
            this.callback.onStop();
        }
    }

    private void notifyDetectorInit(boolean success, String code, String msg) {
        // An exception from the debug toast is reported and does not stop the listener call below.
        try {
            if (FaceNativeBridge.isDebugEnabled()) {
                Toast.makeText(this.context, FaceNativeBridge.resolve(StringTable.get(1461739019)), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            this.reportError(e);
        }

        if (this.callback != null) {
            this.callback.onDetectorInitComplete(success, code, msg);
        }

    }

    private void notifyInitStart() {
        if (this.callback != null) {
            this.callback.onDetectorInitStart();
        }

    }

    private static void trackSessionStart() {
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolve(StringTable.get(71049124)));
    }

    /**
     * startDetection and stopDetection post RunnableTask types 0 and 1 onto the main thread.
     */
    public void startDetection() {
        this.postToMain(new RunnableTask(this, 0));
    }

    public void stopDetection() {
        this.postToMain(new RunnableTask(this, 1));
    }

    public DetectionController(Context context, DataManager dataManager, DetectionListener callback) {
        super(context);
        this.dataManager = dataManager;
        this.callback = callback;
        // The Handler uses the main looper, so posted runnables run on the main thread whatever
        // thread calls postToMain.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * These static invoke* methods are the entry points that posted runnables and tasks call to
     * reach the private notify methods.
     */
    public static void invokeRemainingTime(DetectionController controller, long remainingMs) {
        controller.notifyRemainingTime(remainingMs);
    }
    public static void invokeStartFaceUpload(DetectionController self, PreviewSizeSelector selector) {
        self.startFaceUpload(selector);
    }
    public static void invokeStageChanged(DetectionController self, DetectionStage stage) {
        self.notifyStageChanged(stage);
    }
    public static void invokeStateTransition(DetectionController controller, DetectState previous, DetectState next) {
        controller.notifyStateTransition(previous, next);
    }
    public static void invokeUploadComplete(DetectionController controller) {
        controller.notifyUploadComplete();
    }
    public static void invokeNotifyTokenReady(DetectionController controller) {
        controller.notifyTokenReady();
    }

    public static void invokeTrack() {
        trackSessionStart();
    }

    public static void invokeFrameState(DetectionController controller, FrameCapture frame, CaptureState state) {
        controller.notifyFrameState(frame, state);
    }

    public static void invokeInitStart(DetectionController controller) {
        controller.notifyInitStart();
    }

    public static void invokeDetectionFailed(DetectionController controller, DetectionError error, DetectionStage stage) {
        controller.notifyDetectionFailed(error, stage);
    }
    /**
     * Forwards to notifyEnabledChanged, which calls onEnabledChanged.
     */
    public static void invokeEnabledChanged(DetectionController controller, boolean enabled) {
        controller.notifyEnabledChanged(enabled);
    }
    public static void invokeDetectorInit(DetectionController controller, boolean success, String code, String msg) {
        controller.notifyDetectorInit(success, code, msg);
    }

    public static void invokeDetectorReset(DetectionController controller) {
        controller.notifyDetectorReset();
    }

    /**
     * Takes code and msg first and success last, and reorders them for buildTrackPayload.
     */
    public static DetectResult buildTrackResult(String code, String msg, boolean success) {
        return buildTrackPayload(success, code, msg);
    }
}
