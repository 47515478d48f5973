/*
 * Tracks a face-liveness capture flow and turns its progress into telemetry events. The on...
 * callbacks move currentStep through FlowStep values and pass either UI event names or payload
 * suppliers to the SdkTelemetryReporter singleton. The build... methods assemble DetectResult
 * payloads, each with an event name, a property map and a sendImmediately flag. Per-code failure
 * counts, the face-capture counter and eventCount build up across callbacks until
 * buildFlowEndPayload reads and resets all three, so each end payload covers only what happened
 * since the previous one. The constructor puts the session id on the EventLogger and tracks the
 * flow-started event; reportSessionStart adds more flow properties before native init is tracked.
 */
package app.liveness;

import format.ElapsedKeyFormatter;

import app.sdk.FaceNativeBridge;

import android.content.Context;
import android.hardware.Camera;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.parcel.StringTable;
import detection.CaptureState;
import detection.DetectionError;
import events.DetectResult;
import events.EventLogger;
import events.Supplier;

/**
 * Extends ErrorHandler, whose reportError is used by onCameraOpened and whose stop is overridden
 * below.
 */
public class LivenessTracker extends ErrorHandler {
    /**
     * Logger from the constructor: it receives flow properties, gets stepStartTime from
     * onDetectionWorkerStarted, and is passed with every CallbackTask and with first-time
     * timestamp lookups.
     */
    private final EventLogger reporter;
    /**
     * Counts results per CaptureState other than FACECAPTURE and OK; emptied by every
     * buildFlowEndPayload.
     */
    private final Map<CaptureState, Integer> failureCounts = new HashMap<>();
    /**
     * Counter that only countFaceCapture increases, only for FACECAPTURE; it is reported and
     * zeroed in buildFlowEndPayload.
     */
    private final AtomicInteger faceCaptureCount;
    /**
     * Number of onLivenessResult calls since the last flow-end payload; buildStageResultPayload
     * reads it and buildFlowEndPayload reports and resets it.
     */
    int eventCount;
    /**
     * Stays null until setResultCode or onDetectionError stores a code; getErrorMessage treats
     * null as "ask the SDK".
     */
    private String resultCode;
    private FlowStep currentStep;

    /**
     * Checks in a fixed order: SDK success wins even when a result code is stored, then a null
     * code falls back to FaceSdk, then three known codes are compared against decoded table
     * entries. Used as a property of the flow-finished payload.
     */
    public String getErrorMessage() {
        // On success return a fixed value, otherwise the stored or SDK result code
        if (FaceSdk.isSuccess()) {
            return app.parcel.StringTable.get(393225788);
        }
        if (resultCode == null) {
            return FaceSdk.getErrorCode();
        }
        // Replace known result codes with their mapped values
        String message;
        if (resultCode.equals(FaceNativeBridge.decode(app.parcel.StringTable.get(2096851769)))) {
            message = app.parcel.StringTable.get(1921528348);
        } else if (resultCode.equals(FaceNativeBridge.decode(app.parcel.StringTable.get(1783648295)))) {
            message = app.parcel.StringTable.get(1172453093);
        } else if (resultCode.equals(FaceNativeBridge.decode(app.parcel.StringTable.get(1444268)))) {
            message = app.parcel.StringTable.get(838338961);
        } else {
            // An unmatched code is returned exactly as stored, without passing through decode.
            return resultCode;
        }
        // Only the mapped entries are decoded, so all three known-code branches end here.
        return FaceNativeBridge.decode(message);
    }

    public void onLivenessResult(LivenessResult result) {
        // Counted before tracking, and left unchanged until a flow-end payload is built.
        eventCount++;
        SdkTelemetryReporter.getInstance().track(new MultiActionSupplier(this, 4, result));
    }

    public void onBuildPostData() {
        setCurrentStep(FlowStep.build_detection_post_data);
    }

    public void onUserPreparing() {
        setCurrentStep(FlowStep.user_preparing);
    }

    public void onAuthStarted() {
        setCurrentStep(FlowStep.auth);
        trackUiEvent(UiEvent.auth_started);
    }

    public void onIdle() {
    }

    public void onUploadStarted() {
        setCurrentStep(FlowStep.upload_face_data);
        trackUiEvent(UiEvent.upload_face_data_started);
    }

    public void onDetectionWorkerStarted() {
        // Records the start time in wall-clock milliseconds on the shared logger before the step
        // changes.
        reporter.stepStartTime = System.currentTimeMillis();
        setCurrentStep(FlowStep.start_detection_worker);
    }

    public String getCurrentStepName() {
        return currentStep.name();
    }

    public void onNativeInit() {
        setCurrentStep(FlowStep.native_init);
    }

    public void onOpenCamera() {
        setCurrentStep(FlowStep.open_camera);
        trackUiEvent(UiEvent.camera_open_started);
    }

    /**
     * Single entry point for supplier-based tracking, so payloads are built by the reporter when
     * it invokes the supplier.
     */
    private void trackSupplier(Supplier supplier) {
        // Encapsulate tracker interaction
        SdkTelemetryReporter.getInstance().track(supplier);
    }

    private void trackUiEvent(final UiEvent event) {
        // Track a UI event by its name
        SdkTelemetryReporter.getInstance().track(event.name());
    }

    public void reportFlowEndEvent(FlowEndEvent event) {
        // Wraps the event with this tracker so the reporter can build the flow-end payload later;
        // that build also resets the counters.
        trackSupplier(new MultiActionSupplier(this, 3, event));
    }

    public void countFaceCapture(CaptureState state) {
        if (state == CaptureState.FACECAPTURE) {
            faceCaptureCount.incrementAndGet();
        }
    }

    /**
     * The step is set before tracking, so getCurrentStepName already returns the succeed or failed
     * step when the task runs.
     */
    public void reportFlowEnd(boolean success, String message, int errorCode) {
        setCurrentStep(success ? FlowStep.flow_end_succeed : FlowStep.flow_end_failed);

        // Track flow completion
        SdkTelemetryReporter.getInstance().track(
                new CallbackTask(errorCode, 3, message, success),
                reporter
        );
    }

    /**
     * Unlike reportFlowEnd, this uses the CallbackTask constructor without the 3 and leaves
     * currentStep unchanged.
     */
    public void reportResult(boolean success, String message, int errorCode) {
        SdkTelemetryReporter.getInstance().track(
                new CallbackTask(errorCode, message, success),
                reporter
        );
    }

    @Override
    public void stop() {
        trackSupplier(new TokenResultSupplier(10, this));
    }

    public void onStageChanged(DetectState stage) {
        if (stage == DetectState.NEAR_FACE_CALIBRATE) {
            trackUiEvent(UiEvent.near_ellipse_config_changed);
        }
    }

    public void onFaceFlowEvent(FrameCapture capture) {
        LivenessResult result = capture.getEventRecord();
        CaptureState detectionCode = result.errorCode;
        // Example: two results with the same failure code give 1 for the first (no existing entry,
        // so 0 + 1), then 2.
        if (detectionCode != CaptureState.FACECAPTURE && detectionCode != CaptureState.OK) {
            Integer existing = failureCounts.get(detectionCode);
            failureCounts.put(detectionCode, (existing != null ? existing : 0) + 1);
        }
        // The key is the stage name lowercased plus a decoded suffix, so NEAR_FACE_CAPTURE gives
        // "near_face_capture" followed by that suffix.
        DetectState faceStage = result.currentStage;
        // Record the first time this stage is shown
        SdkTelemetryReporter.getInstance().trackFirstTimeShown(
                faceStage.name().toLowerCase(Locale.ENGLISH) +
                        FaceNativeBridge.decode(app.parcel.StringTable.get(1323248401))
        );

        // Map detection stage to corresponding flow step
        FlowStep nextStep;
        // The first-shown event is already tracked above, so stages without a case still record
        // it; they just leave currentStep as it was.
        switch (faceStage) {
            case SILENT_FACE_CAPTURE -> nextStep = FlowStep.silent_capture;
            case SILENT_FACE_CALIBRATE -> nextStep = FlowStep.silent_celebration;
            case NEAR_FACE_CAPTURE -> nextStep = FlowStep.near_capture;
            case NEAR_FACE_CALIBRATE -> nextStep = FlowStep.near_celebration;
            case DISTANT_FACE_CAPTURE -> nextStep = FlowStep.distant_capture;
            case DISTANT_FACE_CALIBRATE -> nextStep = FlowStep.distant_celebration;
            case MOTION_DETECTION_EYE_BLINK -> nextStep = FlowStep.motion_blink;
            case MOTION_DETECTION_MOUTH_OPEN -> nextStep = FlowStep.motion_mouth;
            case MOTION_DETECTION_POS_YAW -> nextStep = FlowStep.motion_pos_yaw;
            default -> { return; } // Early exit for untracked stages
        }
        setCurrentStep(nextStep);
    }

    public void onDetectionError(DetectionError error) {
        // Lowercasing with Locale.ENGLISH keeps the code the same on every device locale, for
        // example a Turkish locale would otherwise turn 'I' into a dotless i.
        setResultCode(error.name().toLowerCase(Locale.ENGLISH));
    }

    public void setResultCode(String code) {
        resultCode = code;
    }

    public void setCurrentStep(FlowStep step) {
        if (step != currentStep) {
            currentStep = step;
        }
    }

    /**
     * The lambda defers buildCameraOpenPayload until the reporter calls the supplier, capturing
     * all four arguments as passed.
     */
    public void onCameraOpened(Camera.Size previewSize, boolean success, int code, Exception error) {
        // Track the camera open result
        trackSupplier(() -> buildCameraOpenPayload(
                code, success, error, previewSize
        ));

        // Forward the error to the error handler
        if (error != null) {
            // The open result is tracked whether or not this runs; only a non-null exception also
            // reaches the error handler.
            reportError(error);
        }
    }

    /**
     * Arguments reach buildNativeInitPayload as status, message and elapsed. A status of 0 sends
     * the fixed code, otherwise message is sent; elapsed is sent as an int.
     */
    public void reportSessionStart(long status, long elapsed, String message) {
        // Store flow properties on the reporter
        reporter.putProperty(
                FaceNativeBridge.decode(app.parcel.StringTable.get(2057852104)),
                FaceNativeBridge.getLivenessFlowName()
        );
        // The constructor already stores the session id on the logger under another table entry.
        reporter.putProperty(
                FaceNativeBridge.decode(app.parcel.StringTable.get(54711270)),
                FaceNativeBridge.getSessionId()
        );
        reporter.putProperty(
                FaceNativeBridge.decode(app.parcel.StringTable.get(1155306792)),
                FaceNativeBridge.getProductLevel()
        );
        reporter.putProperty(
                FaceNativeBridge.decode(app.parcel.StringTable.get(1190661855)),
                FaceNativeBridge.getDetectionLevel()
        );
        reporter.putProperty(
                FaceNativeBridge.decode(app.parcel.StringTable.get(407500317)),
                FaceNativeBridge.getAntiInjectionLevel()
        );

        // Track the native init result
        trackSupplier(() -> buildNativeInitPayload(status, message, elapsed));
    }

    /**
     * The logger gets the session id before the flow-started UI event is tracked.
     */
    public LivenessTracker(Context context, EventLogger eventLogger) {
        super(context);
        reporter = eventLogger;
        eventLogger.putProperty(
                FaceNativeBridge.decode(app.parcel.StringTable.get(1565769453)),
                FaceNativeBridge.getSessionId()
        );
        trackUiEvent(UiEvent.liveness_frontend_flow_started);
        faceCaptureCount = new AtomicInteger(0);
    }

    /**
     * The static create... methods expose the private builders to classes outside this one, such
     * as the suppliers given to the reporter.
     */
    public static DetectResult createAuthFinishedPayload(int code, String message, boolean success) {
        return buildAuthFinishedPayload(code, message, success);
    }

    public static DetectResult createUploadFinishedPayload(int code, String message, boolean success) {
        // Reorders the arguments: the builder takes success first and code last.
        return buildUploadFinishedPayload(success, message, code);
    }

    public static DetectResult createFlowFinishedPayload(LivenessTracker tracker) {
        return tracker.buildFlowFinishedPayload();
    }

    public static DetectResult createStageResultPayload(LivenessTracker tracker, LivenessResult result) {
        return tracker.buildStageResultPayload(result);
    }

    public static DetectResult createFlowEndPayload(LivenessTracker tracker, FlowEndEvent event) {
        return tracker.buildFlowEndPayload(event);
    }

    /**
     * Reads getErrorMessage and getCurrentStepName at build time, so the values reflect the state
     * when the reporter invokes it, not when tracking was requested.
     */
    private DetectResult buildFlowFinishedPayload() {
        String eventName = String.valueOf(UiEvent.liveness_frontend_flow_finished);
        HashMap<String, Object> params = new HashMap<>();

        params.put(StringTable.get(82026929), getErrorMessage());
        params.put(StringTable.get(19901444), getCurrentStepName());

        DetectResult payload = new DetectResult();
        payload.name = eventName;
        payload.properties = params;
        payload.sendImmediately = false;
        return payload;
    }

    private DetectResult buildStageResultPayload(LivenessResult result) {
        String eventName = String.valueOf(
                result.currentStage.name().toLowerCase(Locale.ENGLISH) +
                        FaceNativeBridge.decode(app.parcel.StringTable.get(123918114))
        );
        HashMap<String, Object> params = new HashMap<>();

        // Store the event count and add the raw result under the returned key
        String eventCountKey = FaceNativeBridge.decode(app.parcel.StringTable.get(943187666));
        // The string that putCountAndNextKey returns becomes the key for rawJson; what it writes
        // into params is up to ElapsedKeyFormatter.
        params.put(ElapsedKeyFormatter.putCountAndNextKey(eventCount, params, eventCountKey, app.parcel.StringTable.get(1927364662)), result.rawJson);

        DetectResult payload = new DetectResult();
        payload.name = eventName;
        payload.properties = params;
        payload.sendImmediately = false;
        return payload;
    }

    private static DetectResult buildAuthFinishedPayload(int code, String message, boolean success) {
        String eventName = String.valueOf(UiEvent.auth_finished);
        HashMap<String, Object> params = new HashMap<>();

        // Core authentication data
        params.put(StringTable.get(2078074440), code);
        // On success a fixed entry replaces the caller's message, so success never reports that
        // text.
        params.put(
                StringTable.get(1725147639),
                success ? StringTable.get(266935384) : message
        );

        params.put(
                StringTable.get(1975975377),
                FaceNativeBridge.getAuthInfo()
        );
        params.put(
                StringTable.get(655568124),
                FaceNativeBridge.getAuthSessionInfo()
        );

        DetectResult payload = new DetectResult();
        payload.name = eventName;
        payload.properties = params;
        // Only this payload and the upload-finished payload set sendImmediately to true; all the
        // others set it to false.
        payload.sendImmediately = true;
        return payload;
    }

    private static DetectResult buildUploadFinishedPayload(boolean success, String message, int code) {
        String eventName = String.valueOf(UiEvent.upload_face_data_finished);
        HashMap<String, Object> params = new HashMap<>();

        // Determine final message based on success state
        String finalMessage = success ? StringTable.get(1096415301) : message;

        // Add result data
        params.put(StringTable.get(2050159690), finalMessage);
        params.put(StringTable.get(109804360), code);

        DetectResult payload = new DetectResult();
        payload.name = eventName;
        payload.properties = params;
        payload.sendImmediately = true;
        return payload;
    }

    private static DetectResult buildCameraOpenPayload(int code, boolean success, Exception error, Camera.Size size) {
        String eventName = String.valueOf(UiEvent.camera_open_finished);
        HashMap<String, Object> params = new HashMap<>();

        params.put(StringTable.get(1060188701), code);
        // Three outcomes: success gives a fixed entry, failure with no exception gives another,
        // otherwise the exception message is used, which Throwable allows to be null.
        String message = success ? StringTable.get(1657700359)
                : error == null ? StringTable.get(1729650620) : error.getMessage();
        params.put(StringTable.get(1335418564), message);
        // Preview size, or a fixed value when none is known
        String sizeText = size == null ? FaceNativeBridge.decode(StringTable.get(428421454))
                : size.width + FaceNativeBridge.decode(StringTable.get(178264563)) + size.height;
        params.put(StringTable.get(459619267), sizeText);

        DetectResult payload = new DetectResult();
        payload.name = eventName;
        payload.properties = params;
        payload.sendImmediately = false;
        return payload;
    }

    private DetectResult buildFlowEndPayload(FlowEndEvent event) {
        DetectState state = event.type;
        String eventName = String.valueOf(
                state.name().toLowerCase(Locale.ENGLISH) +
                        FaceNativeBridge.decode(app.parcel.StringTable.get(1508118870))
        );

        HashMap<String, Object> params = new HashMap<>();

        // Find most frequent failure code
        CaptureState topFailureCode = null;
        int maxCount = 0;
        // Finds the largest count; the strict greater-than keeps the first code seen on ties, and
        // HashMap iteration order is unspecified. Example: {A:3, B:5} gives B with 5. An empty map
        // leaves null.
        for (CaptureState code : failureCounts.keySet()) {
            int count = failureCounts.get(code) != null ? failureCounts.get(code) : 0;
            if (count > maxCount) {
                topFailureCode = code;
                maxCount = count;
            }
        }
        // Cleared after the scan so the next stage's counts start from empty.
        failureCounts.clear(); // Reset tracking

        // When no failure was counted, a decoded fallback entry is sent instead of a code name.
        params.put(
                FaceNativeBridge.decode(app.parcel.StringTable.get(1417284146)),
                topFailureCode == null ?
                        FaceNativeBridge.decode(app.parcel.StringTable.get(2147057855)) :
                        topFailureCode.name()
        );

        String stageCountKey = FaceNativeBridge.decode(app.parcel.StringTable.get(1787504315));
        // The calls are chained: the key returned here becomes the key argument of the next call,
        // whose return is the key for faceCaptureCount.
        String eventCountKey = ElapsedKeyFormatter.putCountAndNextKey(event.attempts, params, stageCountKey, app.parcel.StringTable.get(2119251322));
        params.put(ElapsedKeyFormatter.putCountAndNextKey(eventCount, params, eventCountKey, app.parcel.StringTable.get(290678548)), faceCaptureCount.get());
        // Time elapsed since the first tracked event of this stage
        Long firstEventTimestamp = SdkTelemetryReporter.getInstance().getFirstTimeEventTimestamp(state.name(),
                reporter
        );
        if (firstEventTimestamp != null) {
            // Example: a first event at 1000 ms and a current time of 4500 ms give 3500. The
            // elapsed value is narrowed to int, and nothing is added when no timestamp was stored.
            long elapsed = System.currentTimeMillis() - firstEventTimestamp;
            params.put(app.parcel.StringTable.get(1342997132), (int) elapsed);
        }

        // The counters are reset only after params hold their values, so the payload reports the
        // totals from before the reset.
        faceCaptureCount.set(0);
        eventCount = 0;
        DetectResult payload = new DetectResult();
        payload.name = eventName;
        payload.properties = params;
        payload.sendImmediately = false;
        return payload;
    }

    private static DetectResult buildNativeInitPayload(long status, final String message, long elapsed) {
        String eventName = String.valueOf(UiEvent.native_init_finished);
        HashMap<String, Object> map = new HashMap<>();

        // Conditional message handling
        final boolean isZero = status == 0;
        // Status 0 sends a fixed entry; any other status sends the caller's message.
        final String code = isZero ? StringTable.get(1891322378) : message;

        map.put(StringTable.get(516853177), code);
        map.put(StringTable.get(887824043), FaceNativeBridge.getNativeInfo());
        map.put(StringTable.get(707102830), FaceNativeBridge.getNativeConfig());
        // The long elapsed value is narrowed to int, so values beyond the int range wrap around.
        map.put(StringTable.get(1688746809), (int) elapsed);

        DetectResult payload = new DetectResult();
        payload.name = eventName;
        payload.properties = map;
        payload.sendImmediately = false;
        return payload;
    }
}
