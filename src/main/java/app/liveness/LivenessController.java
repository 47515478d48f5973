/*
 * Coordinates one face liveness session on Android. The constructor builds the camera, token,
 * frame, tracking, preview and upload components, then the class receives their callbacks through
 * the listener interfaces it implements. Each event is passed on to the trackers, the detection
 * state machine and telemetry. finishCollecting starts the flow with an environment check and
 * background auth. Later callbacks such as onAuthResult, onSessionResult and CameraCallback open
 * the camera and feed preview frames to the detectors. onCameraOpened and onBackImageFrame each
 * set a flag under a shared lock, and models start loading once both are set; finishLiveness tears
 * everything down and sets the volatile stopped flag that later start steps check.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;
import detection.CaptureState;
import detection.DetectionError;
import detection.DetectionStage;
import events.DetectResult;
import events.EventLogger;
import app.sdk.views.PreviewSizeSelector;
import app.sdk.views.IntParamsProvider;
import format.ElapsedKeyFormatter;
import util.JsonUtil;
import aai.telemetry.TelemetryMonitor;
import app.parcel.StringTable;
import app.parcel.TaskStore;
import camera.CameraPreview;
import http.Result;
import timing.TimingEvent;

import aai.security.AliFGTokenResult;
import aai.security.DVTokenResult;

import ai.advance.common.entity.BaseResultEntity;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;

import org.json.JSONObject;

public class LivenessController
        implements CameraListener, TokenCallback, FrameEventListener,
        FrameListener, EventTracker, ResultCallback,
        LivenessListener, DataManager, ProgressListener, PreviewSource {
    /**
     * Set to true only by finishLiveness, and nothing here resets it, so a controller can finish
     * once. It is volatile so that callbacks on other threads see the write. onPreviewReady and
     * CameraCallback.startCameraIfAllowed read it before starting workers.
     */
    volatile boolean stopped;
    private final PreviewSizeSelector previewView;
    /**
     * Posts to the main looper through this handler are cancelled in bulk by finishLiveness, for
     * example the DelayedTask posted in startCameraPreview.
     */
    private final Handler mainHandler;
    /**
     * This is a separate Handler on the same main looper. removeCallbacksAndMessages on
     * mainHandler only removes messages targeted at that handler, so posts made here, such as the
     * preloader action in onAuthResult, are not cleared by finishLiveness.
     */
    Handler callbackHandler;
    /**
     * cameraOpened, backImageCaptured and finishedCallbackSent are read and written together under
     * lock in tryFinishCollection. They are volatile so the setters outside the lock are visible
     * to it.
     */
    private volatile boolean cameraOpened = false;
    private volatile boolean backImageCaptured = false;
    private final Object lock = new Object();
    private volatile boolean finishedCallbackSent = false;
    /**
     * Holds the value JsonUtil.getCameraOrientation returns for the configured camera id. It is
     * passed to the motion tracker, camera session, frame processor, device-info record and frame
     * processor setup.
     */
    private final int sessionId;
    private final MotionTracker motionTracker;
    private final CameraSession cameraSession;
    private final AssetPreloader assetPreloader;
    private DetectionListener listener;
    private final CameraDetector cameraDetector;
    private final LivenessTokenClient tokenClient;
    private final SessionTracker flowHandler;
    private final FrameProcessor faceDetectHandler;
    private final LivenessTracker livenessTracker;
    private final PreviewController previewController;
    private final CameraFrameProcessor frameProcessor;
    private final DetectionController stateMachine;
    private final LivenessDetector livenessDetector;
    private final EdgeScoreDetector edgeScoreDetector;
    private final FaceFlowDetector faceFlow;


    /**
     * These static accessors and wrappers give code holding a controller reference access to
     * private components and to the private result builders. Helper tasks such as
     * PresetResultTask, ResultTask and MultiActionSupplier are constructed with this controller.
     */
    public static LivenessTracker livenessTrackerOf(LivenessController controller) {
        return controller.livenessTracker;
    }

    public static LivenessDetector livenessDetectorOf(LivenessController controller) {
        return controller.livenessDetector;
    }

    public static FrameProcessor faceDetectHandlerOf(LivenessController controller) {
        return controller.faceDetectHandler;
    }

    public static MotionTracker motionTrackerOf(LivenessController controller) {
        return controller.motionTracker;
    }

    public static DetectionController stateMachineOf(LivenessController controller) {
        return controller.stateMachine;
    }

    public static DetectResult privateErrorResultOf(LivenessController controller, String str) {
        return controller.buildPrivateErrorResult(str);
    }

    public static DetectResult buildErrorResult(DetectionError detectionError) {
        return buildDetectionErrorResult(detectionError);
    }

    public static Handler mainHandlerOf(LivenessController controller) {
        return controller.mainHandler;
    }

    public static PreviewSizeSelector previewViewOf(LivenessController controller) {
        return controller.previewView;
    }

    public static void reportErrorLogFor(LivenessController controller, String str) {
        controller.reportErrorLog(str);
    }

    public static DetectResult uiEventResultOf(LivenessController controller) {
        return controller.buildUiEventResult();
    }

    public static DetectResult stopResultOf(int i, String str, boolean success) {
        return buildStopResult(success, str, i);
    }

    public static DetectResult initResultOf(int i, String str, boolean success) {
        return buildInitResult(success, str, i);
    }

    public static DetectResult elapsedResultOf(long startCameraTime) {
        return buildElapsedResult(startCameraTime);
    }

    public static DetectResult stateResultOf(LivenessController controller, int i) {
        return controller.buildStateResult(i);
    }

    public static DetectResult exceptionResultOf(LivenessController controller, Exception exception) {
        return controller.buildExceptionResult(exception);
    }

    public static DetectResult frameResultOf(LivenessController controller, int i) {
        return controller.buildFrameResult(i);
    }

    public static DetectResult dvTokenResultOf(DVTokenResult dVTokenResult) {
        return buildDvTokenResult(dVTokenResult);
    }

    public static DetectResult cameraReadyResultOf(LivenessController controller) {
        return controller.buildCameraReadyResult();
    }

    public static void startCameraFor(LivenessController controller, long startCameraTime) {
        controller.startCamera(startCameraTime);
    }

    public static DetectResult statusResultOf(LivenessController controller) {
        return controller.buildStatusResult();
    }

    public static DetectResult countResultOf(int i) {
        return buildCountResult(i);
    }

    public static DetectResult messageResultOf(String str) {
        return buildMessageResult(str);
    }

    public static void reportCameraTooLowFor(LivenessController controller) {
        controller.reportCameraTooLow();
    }

    public static DetectResult aliTokenResultOf(AliFGTokenResult aliFGTokenResult) {
        return buildAliTokenResult(aliFGTokenResult);
    }

    public static DetectResult scoreResultOf(LivenessController controller) {
        return controller.buildScoreResult();
    }

    public static DetectResult rateResultOf(int i, int i1, String str) {
        return buildRateResult(i, i1, str);
    }


    /**
     * Builds a non-final rate event. ElapsedKeyFormatter.putAndGetKey receives the extras map and
     * i, and the key it returns is where i1 is stored. str goes under a separate fixed key.
     */
    private static DetectResult buildRateResult(int i, int i1, String str) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(1064649064)));
        HashMap extras = new HashMap();

        // The key is computed first because put evaluates its key argument before i1 is stored, so
        // anything putAndGetKey adds to extras is already present.
        extras.put(ElapsedKeyFormatter.putAndGetKey(i, extras, FaceNativeBridge.lookup(StringTable.get(1211479355)),
                StringTable.get(1452099093)), i1);
        extras.put(StringTable.get(965378018), str);
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;

        return data;
    }

    /**
     * Reports a string error tagged with the camera detector's current stage name. complete stays
     * false, so it is an intermediate event.
     */
    private DetectResult buildPrivateErrorResult(String str) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(38115884)));
        HashMap extras = new HashMap();
        extras.put(FaceNativeBridge.lookup(StringTable.get(315821602)), this.cameraDetector.getStageName());
        extras.put(StringTable.get(1419752943), str);

        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;
        return data;
    }

    /**
     * On success the message slot gets a fixed table string and str is ignored. On failure str is
     * stored as given, including null. i is always stored under its own key.
     */
    private static DetectResult buildStopResult(boolean success, String str, int i) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(947716990)));
        HashMap extras = new HashMap();
        String retryStr = success ? StringTable.get(758067360) : str;
        extras.put(StringTable.get(2057966415), retryStr);
        extras.put(StringTable.get(1408223138), i);

        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;
        return data;
    }

    /**
     * Pairs the current stage name with an integer state value.
     */
    private DetectResult buildStateResult(int i) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(1952127991)));
        HashMap extras = new HashMap();
        extras.put(FaceNativeBridge.lookup(StringTable.get(547029266)), this.cameraDetector.getStageName());
        extras.put(StringTable.get(832253876), i);
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;

        return data;
    }

    /**
     * Tears down the session and classifies an early exit as a give-up. The later steps depend on
     * the order: flag, cancel posts, classify, stop the producers, optional upload, stop the
     * consumers, then record timing.
     */
    public void finishLiveness() {
        // A second call returns here, so teardown and the give-up codes are applied once.
        if (this.stopped) {
            return;
        }

        long stepStartMillis = System.currentTimeMillis();
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.lookup(StringTable.get(614998562)));
        // stopped is set before any component is stopped, so callbacks still in flight see it and
        // skip starting the face detect handler or the liveness worker.
        this.stopped = true;

        // Stop timeout/timing tasks
        this.mainHandler.removeCallbacksAndMessages(null);

        // Check result status
        String giveUpKey = StringTable.get(693988491);
        // Only the first matching branch sets a code. An active face flow gives
        // UPLOAD_IMAGE_DATA_GIVE_UP, a running auth or preload gives AUTH_GIVE_UP, and a running
        // detector gives USER_GIVE_UP. If none is active, no error code is set here. All three
        // branches log the same looked-up message.
        if (this.faceFlow.isDetecting() || this.faceFlow.isCollectingBack()) {
            reportErrorLog(FaceNativeBridge.lookup(giveUpKey));
            FaceSdk.setErrorCode(ReportCode.UPLOAD_IMAGE_DATA_GIVE_UP);
        } else if (this.cameraSession.isRunning() || this.assetPreloader.isLoading()) {
            reportErrorLog(FaceNativeBridge.lookup(giveUpKey));
            FaceSdk.setErrorCode(ReportCode.AUTH_GIVE_UP);
        } else if (this.livenessDetector.isRunning()) {
            reportErrorLog(FaceNativeBridge.lookup(giveUpKey));
            FaceSdk.setErrorCode(ReportCode.USER_GIVE_UP);
        }

        // Stop background tasks
        this.frameProcessor.stop();
        this.tokenClient.stop();
        this.livenessDetector.stop();
        this.faceDetectHandler.stop();

        // Tracks preset result code 1. onPresetStart, onPresetFinish and onBackImageAfterDetection
        // use codes 0, 2 and 3.
        SdkTelemetryReporter.getInstance().track(new PresetResultTask(this, 1));
        // Reads values from livenessTracker, flowHandler and edgeScoreDetector, so it must stay before
        // those components are stopped below. It is skipped in on-premise mode, when the camera is
        // not open, or when the result already counts as success.
        if (!FaceNativeBridge.isOnPremiseMode() && this.cameraSession.isAuthSuccess() && !FaceSdk.isSuccess()) {
            // Passes the tracker's current step and error, a fresh session report, and the best
            // edge-scored frame with its score. This gives the async face flow what it needs after
            // the trackers stop below.
            this.faceFlow.runAsync(
                    this.livenessTracker.getCurrentStepName(),
                    this.livenessTracker.getErrorMessage(),
                    this.flowHandler.createReport(),
                    this.edgeScoreDetector.getBestFrameBytes(),
                    this.edgeScoreDetector.getBestScore()
            );
        }

        // faceFlow is stopped only after runAsync was handed its data, and the trackers follow it.
        this.faceFlow.stop();
        this.flowHandler.stop();
        this.livenessTracker.stop();
        this.stateMachine.stop();
        // The session is closed in telemetry before the timing event, which measures from
        // stepStartMillis taken at the top of this method.
        SdkTelemetryReporter.getInstance().sessionFinish();

        // Report timing
        SdkTelemetryReporter.getInstance().track(new TimingEvent(stepStartMillis, 1));
    }

    /**
     * Pairs the current stage name with a frame-related integer.
     */
    private DetectResult buildFrameResult(int i) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(778563216)));
        HashMap extras = new HashMap();
        extras.put(FaceNativeBridge.lookup(StringTable.get(1735621857)), this.cameraDetector.getStageName());
        extras.put(StringTable.get(1853442669), i);
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;

        return data;
    }

    /**
     * The order matters: faceDetectHandler and stateMachine must exist before livenessDetector is
     * wired to them at the end. The sessionId must be computed before the first component that
     * takes it.
     */
    public LivenessController(Activity activity, PreviewSizeSelector previewSizeSelector,
                              EventLogger eventLogger, DetectionListener detectionListener) {
        // Setup preview
        this.previewView = previewSizeSelector;
        // Both handlers use the main looper, so posted work runs on the UI thread whatever thread
        // posts it.
        this.mainHandler = new Handler(Looper.getMainLooper());

        // The listener is stored before cameraDetector and stateMachine are built, and both
        // receive it.
        this.callbackHandler = new Handler(Looper.getMainLooper());
        this.listener = detectionListener;

        Context applicationContext = activity.getApplicationContext();
        // The application context is used for the components below, while activity itself goes
        // only to getCameraOrientation, SessionTracker and FaceFlowDetector.
        this.sessionId = JsonUtil.getCameraOrientation(LivenessSdk.getCameraId(), activity);

        this.motionTracker = new MotionTracker(this.sessionId, applicationContext);

        this.cameraSession = new CameraSession(applicationContext, eventLogger, this.sessionId, this);
        this.assetPreloader = new AssetPreloader(applicationContext, eventLogger, this);

        this.cameraDetector = new CameraDetector(applicationContext, this.listener, this);

        this.tokenClient = new LivenessTokenClient(applicationContext, this);

        this.flowHandler = new SessionTracker(activity, eventLogger);
        this.faceFlow = new FaceFlowDetector(activity, previewSizeSelector, eventLogger, this);

        this.faceDetectHandler = new FrameProcessor(applicationContext, this.sessionId, this);

        this.livenessTracker = new LivenessTracker(applicationContext, eventLogger);
        this.previewController = new PreviewController(applicationContext, this);

        this.frameProcessor = new CameraFrameProcessor(applicationContext, this);

        this.stateMachine = new DetectionController(applicationContext, this, detectionListener);

        this.livenessDetector = new LivenessDetector(applicationContext, this);
        // The detector forwards frames to faceDetectHandler and checks timeouts through
        // stateMachine.
        livenessDetector.setFrameListener(faceDetectHandler);
        livenessDetector.setTimeoutChecker(stateMachine);
        this.edgeScoreDetector = new EdgeScoreDetector(applicationContext);
    }

    /**
     * Carries only the current stage name.
     */
    private DetectResult buildCameraReadyResult() {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(62611276)));
        HashMap extras = new HashMap();
        extras.put(FaceNativeBridge.lookup(StringTable.get(1646241119)), this.cameraDetector.getStageName());
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;

        return data;
    }

    @Override
    public void onResult(JSONObject json) {

    }


    /**
     * Starts model loading once both the camera and the pre-detection back image are ready, in
     * whichever order they arrive. For example, if onCameraOpened fires first, cameraOpened
     * becomes true and nothing happens. Later, onBackImageFrame sets backImageCaptured and this
     * call loads the models. A third call finds finishedCallbackSent true and does nothing. The
     * lock keeps two threads from both passing the check.
     */
    private void tryFinishCollection() {
        synchronized (this.lock) {
            if (this.cameraOpened && this.backImageCaptured && !this.finishedCallbackSent) {
                this.assetPreloader.loadModels();
                this.finishedCallbackSent = true;
            }
        }
    }

    /**
     * Token events are the only builders here that set complete to true. The code, cost time and
     * token are copied from the result object.
     */
    private static DetectResult buildAliTokenResult(AliFGTokenResult aliFGTokenResult) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(2028307825)));
        HashMap extras = new HashMap();
        Integer i = aliFGTokenResult.getCode();
        extras.put(StringTable.get(163720137), i);
        Integer i2 = aliFGTokenResult.getCostTime();
        extras.put(StringTable.get(2059701410), i2);
        String token = aliFGTokenResult.getToken();
        extras.put(StringTable.get(2007784596), token);
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = true;

        return data;
    }


    /**
     * Reports the detection start first, then times the environment check for the device-info
     * record. The auth thread starts only when the check passed; a failure is
     * reported as a failed init with the entity's code and message.
     */
    public void finishCollecting() {
        // Detection is reported as started before the check, so the state machine sees a start
        // even when the environment check fails.
        this.stateMachine.startDetection();
        long stepStartMillis = System.currentTimeMillis();
        BaseResultEntity envCheck = this.cameraSession.checkEnvironment();
        // The elapsed milliseconds are narrowed to int for the device-info record, for example
        // 1042 ms when the check took that long.
        this.flowHandler.trackDeviceInfo(envCheck.success, this.sessionId, (int) (System.currentTimeMillis() - stepStartMillis));
        if (envCheck.success) {
            this.cameraSession.startInBackground();
        } else {
            this.stateMachine.reportInitResult(false, envCheck.code, envCheck.message);

        }
    }

    @Override
    public void onAliToken(AliFGTokenResult aliFGTokenResult) {
        SdkTelemetryReporter.getInstance().track(new TokenResultSupplier(6, aliFGTokenResult));
    }

    @Override
    public void onResultWithStatus(boolean success, JSONObject json) {

    }

    /**
     * The frame index i is forwarded with the data and size to the camera detector.
     */
    public void onYuvFrame(int i, byte[] data, Camera.Size size) {
        this.cameraDetector.saveFrame(data, size, i);
    }

    @Override
    public void onDvToken(DVTokenResult dVTokenResult) {
        SdkTelemetryReporter.getInstance().track(new TokenResultSupplier(5, dVTokenResult));
    }

    @Override
    public void onBestImageCollected() {
        // On a face-flow timeout the session fails with NO_BEST_IMAGE at the FINAL stage. The
        // early return skips finishing the report and starting the preview report.
        if (this.faceFlow.isTimeout()) {
            SdkTelemetryReporter.getInstance().track(FaceNativeBridge.lookup(StringTable.get(76537097)));
            FaceSdk.setErrorCode(ReportCode.NO_UPLOAD_IMAGE);
            FaceSdk.setErrorMsg(FaceNativeBridge.lookup(StringTable.get(1637955737)));
            this.onDetectionFailed(DetectionStage.FINAL, DetectionError.NO_BEST_IMAGE);
            return;
        }
        this.flowHandler.finishReport();
        this.stateMachine.reportPreviewStart(this.previewView);
    }

    @Override
    public void onFlowFinish() {
        this.livenessTracker.onUploadStarted();
    }

    /**
     * The count is tracked first, then the same value is handled as a back-image frame.
     */
    @Override
    public void onStateCount(int i) {
        SdkTelemetryReporter.getInstance().track(new ResultTask(this, i, 0));
        onBackImageFrame(i);
    }

    @Override
    public void onTrackChanged(int i) {
        SdkTelemetryReporter.getInstance().track(new IntParamsProvider(i, 2));
    }

    /**
     * Reads the minimum width and height from the native bridge for telemetry. It sets
     * CAMERA_RESOLUTION_TOO_LOW as both the error code and the failed-init code, with the
     * looked-up message shown to the caller.
     */
    private void reportCameraTooLow() {
        int w = FaceNativeBridge.getMinResolutionWidth();
        int h = FaceNativeBridge.getMinResolutionHeight();
        String msg = FaceNativeBridge.lookup(StringTable.get(1697250151));
        SdkTelemetryReporter.getInstance().track(new ByteTask(w, h, msg, 0));
        FaceSdk.setErrorCode(ReportCode.CAMERA_RESOLUTION_TOO_LOW);
        FaceSdk.setErrorMsg(msg);
        reportErrorLog(FaceNativeBridge.lookup(StringTable.get(222433421)));
        this.stateMachine.reportInitResult(false, ReportCode.CAMERA_RESOLUTION_TOO_LOW.toString(), msg);
    }

    @Override
    public void onFlowStart() {
        this.flowHandler.startReport();
    }

    @Override
    public void onFlowReset() {
        this.flowHandler.incrementOtherCount();
    }

    @Override
    public void onFlowEvent(boolean success, int i, String str) {
        SdkTelemetryReporter.getInstance().track(new CallbackTask(i, 1, str, success));
    }

    @Override
    public void onStepEvent(boolean success, int i, String str) {
        SdkTelemetryReporter.getInstance().track(new CallbackTask(i, 0, str, success));
    }

    /**
     * The same string is sent to telemetry and stored as the tracker's result code, so the two
     * records match.
     */
    private void reportErrorLog(String str) {
        SdkTelemetryReporter.getInstance().track(new KeyedTask(str, 2));
        this.livenessTracker.setResultCode(str);
    }

    /**
     * The event name comes from UiEvent.dv_result_received rather than a table lookup.
     */
    private static DetectResult buildDvTokenResult(DVTokenResult dVTokenResult) {
        String eventType = String.valueOf(UiEvent.dv_result_received);
        HashMap extras = new HashMap();
        Integer i = dVTokenResult.getCode();
        extras.put(StringTable.get(1458516723), i);
        Integer i2 = dVTokenResult.getCostTime();
        extras.put(StringTable.get(1927417444), i2);
        String token = dVTokenResult.getToken();
        extras.put(StringTable.get(1406145820), token);
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = true;

        return data;
    }

    /**
     * The DetectionError is stored as an object, not converted to a string.
     */
    private static DetectResult buildDetectionErrorResult(DetectionError detectionError) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(957169132)));
        HashMap extras = new HashMap();
        extras.put(StringTable.get(767044449), detectionError);
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;
        return data;
    }

    @Override
    public void onDetectionStart() {
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.lookup(StringTable.get(352792329)));
    }

    @Override
    public void onFrameData(byte[] data) {
        this.flowHandler.incrementFrameCount();
        this.frameProcessor.onFrameData(data);
    }

    /**
     * faceFlow is reset before the tracker and state machine hear about the failure.
     */
    @Override
    public void onDetectionFailed(DetectionStage errorSource, DetectionError error) {
        SdkTelemetryReporter.getInstance().track(new TokenResultSupplier(4, error));
        this.faceFlow.resetState();
        this.livenessTracker.onDetectionError(error);
        this.stateMachine.reportDetectionFailure(errorSource, error);
    }

    @Override
    public void onSessionEnd() {
        this.livenessTracker.onIdle();
    }

    /**
     * The best frame goes to the motion tracker before the tracker records the end event.
     */
    @Override
    public void onStepDone(FlowEndEvent flowEndEvent) {
        this.motionTracker.onMotionFrame(flowEndEvent.bestFrame);
        this.livenessTracker.reportFlowEndEvent(flowEndEvent);
    }

    /**
     * Wraps a single string under one fixed key.
     */
    private static DetectResult buildMessageResult(String str) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(2094413380)));
        HashMap extras = new HashMap();
        extras.put(StringTable.get(1109213645), str);
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;
        return data;
    }


    @Override
    public void onPreviewStopped() {
        this.flowHandler.incrementActivityCount();
    }

    @Override
    public void onCaptureState(CaptureState previousState, CaptureState currentState) {
        this.flowHandler.trackCompare(previousState, currentState);
        this.livenessTracker.countFaceCapture(currentState);
    }

    /**
     * Moves the camera detector to the after-detection back-image stage, then submits a fresh
     * session report to the face flow.
     */
    @Override
    public void onPreparing() {
        this.cameraDetector.scheduleStageUpdate(BackImagePhase.AFTER_DETECTION_BK_IMAGE);
        this.faceFlow.submitDetection(this.flowHandler.createReport());
    }

    /**
     * An empty error message counts as a network failure, and the error code and message are built
     * from the HTTP response code. Any other message is parsed as a result entity. Either way,
     * detection is stopped at the end.
     */
    @Override
    public void onUploadResult(Pair<Result, Integer> resultPair, int i) {
        String response = resultPair.first.errorMessage;
        // For example, responseCode 502 yields the code UPLOAD_IMAGE_DATA_NETWORK_ERROR followed
        // by a looked-up separator and 502. A null responseMessage is replaced by a fixed table
        // string.
        if (TextUtils.isEmpty(response)) {
            ReportCode uploadErr = ReportCode.UPLOAD_IMAGE_DATA_NETWORK_ERROR;
            FaceSdk.setErrorCode(uploadErr.name() + FaceNativeBridge.lookup(StringTable.get(283179626)) + resultPair.first.metrics.responseCode);
            String detail = resultPair.first.metrics.responseMessage;
            FaceSdk.setErrorMsg(uploadErr.name() + FaceNativeBridge.lookup(StringTable.get(578609565)) + resultPair.first.metrics.responseCode + FaceNativeBridge.lookup(StringTable.get(1497739696)) + (detail == null ? StringTable.get(7750719) : detail));
            reportErrorLog(FaceNativeBridge.lookup(StringTable.get(1981771943)) + resultPair.first.metrics.responseCode);
        } else {
            BaseResultEntity entity = (TaskStore) JsonUtil.parseEntity(response);
            // A session already marked successful keeps its code and message. Only a failed one
            // takes the server's values.
            if (!FaceSdk.isSuccess()) {
                FaceSdk.setErrorCode(entity.code);
                FaceSdk.setErrorMsg(entity.message);
            }
            this.livenessTracker.reportFlowEnd(entity.success, entity.message, i);
        }
        this.stateMachine.stopDetection();
    }

    private void startCamera(long startCameraTime) {
        this.previewView.startPreview(LivenessSdk.getCameraId(), new CameraCallback(this, startCameraTime));
    }

    /**
     * Each captured frame goes to the motion audit, the session record and the edge scorer. The
     * scorer keeps the best frame and score that finishLiveness uploads.
     */
    @Override
    public void onFrameCapture(FrameCapture frameCapture) {
        this.motionTracker.attachAuditData(frameCapture);
        this.flowHandler.recordFrame(frameCapture);
        this.edgeScoreDetector.analyzeFrame(frameCapture);
    }

    /**
     * Each updated frame goes to all six consumers in order, ending with the state machine's frame
     * result.
     */
    @Override
    public void onFrameUpdated(FrameCapture frameCapture) {
        this.motionTracker.onFrame(frameCapture);
        this.flowHandler.onEventReady(frameCapture);
        this.faceFlow.processFrame(frameCapture);
        this.livenessTracker.onFaceFlowEvent(frameCapture);
        this.previewController.deliverPreviewFrame(this.previewView, frameCapture);
        this.stateMachine.reportFrameResult(frameCapture);
    }

    @Override
    public void onUploadFaceData() {
        this.flowHandler.trackMarkerOne();
    }

    /**
     * The face flow's last frame is cleared before the tracker gets the liveness result.
     */
    @Override
    public void onFaceEvent(LivenessResult faceFlowEvent) {
        this.faceFlow.clearLastFrame();
        this.livenessTracker.onLivenessResult(faceFlowEvent);
    }

    @Override
    public void onIdle() {
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.lookup(StringTable.get(382296232)));
    }


    public void onPresetFinish() {
        SdkTelemetryReporter.getInstance().track(new PresetResultTask(this, 2));
    }

    @Override
    public void onPhaseChanged(DetectState currentStage, DetectState nextStage) {
        this.stateMachine.onStateChanged(currentStage, nextStage);
    }

    /**
     * The init state and session start are always recorded. A failure reports a failed init with
     * str and str2 and logs str3. A success opens the camera preview.
     */
    @Override
    public void onSessionResult(long startCameraTime, long initTime, boolean success, String str, String str2, String str3) {
        this.stateMachine.reportInitState(success);
        this.livenessTracker.reportSessionStart(startCameraTime, initTime, str3);
        if (!success) {
            this.stateMachine.reportInitResult(false, str, str2);
            reportErrorLog(str3);
        } else {
            this.startCameraPreview();
        }
    }

    @Override
    public void onDetectionReady() {
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.lookup(StringTable.get(805574936)));
    }

    public void onPresetStart() {
        SdkTelemetryReporter.getInstance().track(new PresetResultTask(this, 0));
    }

    @Override
    public void onStepChanged(String str, DetectState currentStage) {
        this.flowHandler.trackEvent(str, currentStage);
        this.livenessTracker.onStageChanged(currentStage);
    }

    @Override
    public void onDetectionWorkerStart() {
        this.flowHandler.incrementErrorCount();
    }

    @Override
    public void onBuildPostData() {
        this.livenessTracker.onBuildPostData();
    }

    /**
     * The resolution-too-low callback is registered before the delayed start is posted, so it is
     * in place when the preview opens.
     */
    private void startCameraPreview() {
        this.livenessTracker.onOpenCamera();
        long stepStartMillis = System.currentTimeMillis();
        this.previewView.setOnResolutionTooLowCallback(new ActionRunnable(2, this));
        // Posting through mainHandler means finishLiveness cancels this start if it runs first.
        // stepStartMillis travels with the task for timing.
        this.mainHandler.post(new DelayedTask(0, stepStartMillis, this));
    }

    /**
     * Measures from the camera start time to now. A start of 1000 and a current time of 1350 store
     * 350.
     */
    private static DetectResult buildElapsedResult(long startCameraTime) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(295628730)));
        HashMap extras = new HashMap();
        int elapsedMillis = (int) (System.currentTimeMillis() - startCameraTime);
        extras.put(StringTable.get(1852085369), elapsedMillis);

        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;

        return data;
    }

    /**
     * Only a successful auth posts the preloader action and moves the camera detector into the
     * pre-detection back-image stage. That stage is the one onBackImageFrame accepts.
     */
    @Override
    public void onAuthResult(boolean success, String str, int i) {
        this.livenessTracker.reportResult(success, str, i);
        this.stateMachine.reportInitFinished(success);
        if (success) {
            this.callbackHandler.post(
                    new ActionRunnable(3, this.assetPreloader)
            );
            this.cameraDetector.scheduleStageUpdate(BackImagePhase.BEFORE_DETECTION_BK_IMAGE);
            this.livenessTracker.setCurrentStep(FlowStep.collect_back_camera_image_before_detection);
        }
    }

    /**
     * Sets its flag, then lets tryFinishCollection decide whether the back image is also ready.
     */
    @Override
    public void onCameraOpened() {
        this.cameraOpened = true;
        this.tryFinishCollection();
    }

    private DetectResult buildUiEventResult() {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(1511888092)));
        HashMap extras = new HashMap();

        extras.put(FaceNativeBridge.lookup(StringTable.get(1159813747)), this.cameraDetector.getStageName());
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;

        return data;
    }

    /**
     * Carries the stage name plus a fixed value from the string table.
     */
    private DetectResult buildStatusResult() {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(1410786560)));
        HashMap extras = new HashMap();
        extras.put(FaceNativeBridge.lookup(StringTable.get(964110896)), this.cameraDetector.getStageName());
        extras.put(StringTable.get(1167593369), StringTable.get(787290140));
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;

        return data;
    }

    /**
     * Records a session marker and starts the tracker's native-init step.
     */
    @Override
    public void onBackImageDone() {
        this.flowHandler.trackMarkerTwo();
        this.livenessTracker.onNativeInit();
    }

    @Override
    public void onBackImageAfterDetection() {
        SdkTelemetryReporter.getInstance().track(new PresetResultTask(this, 3));
        this.livenessTracker.setCurrentStep(FlowStep.collect_back_camera_image_after_detection);
    }

    @Override
    public void onDvInitStarted() {
        SdkTelemetryReporter.getInstance().track(UiEvent.dv_init_started.name());
    }

    /**
     * Tokens are requested and counters updated even after a stop, but the face detect handler
     * starts only while not stopped.
     */
    @Override
    public void onPreviewReady() {
        this.tokenClient.fetchFgToken();
        this.tokenClient.fetchDvToken();
        this.flowHandler.incrementActionCount();
        this.livenessTracker.onDetectionWorkerStarted();
        if (!this.stopped) {
            this.faceDetectHandler.start();
        }
        Camera.Size previewSize = this.previewView.getPreviewSize();
        CameraPreview cameraView = this.previewView;
        int preferredCameraId = cameraView.preferredCameraId;
        // The flag is true only when a preferred camera is set and matches the open one. A
        // preferred id of -1 gives false, while preferred 1 with cameraId 1 gives true.
        this.frameProcessor.onCameraFrame(previewSize,
                preferredCameraId != -1 && cameraView.cameraId == preferredCameraId, this.sessionId);
    }

    public void onTrackerReset() {
        this.livenessTracker.onUserPreparing();
    }

    /**
     * This mirrors buildStopResult, but takes its event name from UiEvent.dv_init_finished and
     * uses its own table string on success.
     */
    private static DetectResult buildInitResult(boolean success, String str, int i) {
        String eventType = String.valueOf(UiEvent.dv_init_finished);
        HashMap extras = new HashMap();
        String retryStr = success ? StringTable.get(578598240) : str;
        extras.put(StringTable.get(1074860593), retryStr);
        extras.put(StringTable.get(948626458), i);

        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;

        return data;
    }

    /**
     * Adds the stage name, a fixed looked-up description and the exception's stack trace as text
     * from TelemetryMonitor.getStack.
     */
    private DetectResult buildExceptionResult(Exception exception) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(1104908344)));
        HashMap extras = new HashMap();
        extras.put(FaceNativeBridge.lookup(StringTable.get(1560809726)), this.cameraDetector.getStageName());
        String str = FaceNativeBridge.lookup(StringTable.get(909915554));
        extras.put(StringTable.get(870832084), str);
        String stackTrace = TelemetryMonitor.getStack(exception);
        extras.put(StringTable.get(1888080740), stackTrace);
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;
        return data;
    }

    /**
     * Wraps a single count under one fixed key.
     */
    private static DetectResult buildCountResult(int i) {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(970046202)));
        HashMap extras = new HashMap();
        extras.put(StringTable.get(1158007144), i);
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;

        return data;
    }

    @Override
    public void onLivenessStageChanged(DetectionStage detectorStage) {
        this.stateMachine.startStage(detectorStage);
    }

    public void onCameraError(Exception e) {
        SdkTelemetryReporter.getInstance().track(new MultiActionSupplier(this, 2, e));
    }

    public void reportStep(String str) {
        SdkTelemetryReporter.getInstance().track(new MultiActionSupplier(this, 1, str));
    }

    /**
     * A back-image frame counts only during the pre-detection stage. There it sets the flag,
     * tracks result code 1 and may start model loading. In any other stage the listener receives a
     * failure with a looked-up message.
     */
    public void onBackImageFrame(int i) {
        if (this.cameraDetector.getStage() == BackImagePhase.BEFORE_DETECTION_BK_IMAGE) {
            this.backImageCaptured = true;
            SdkTelemetryReporter.getInstance().track(new ResultTask(this, i, 1));
            this.tryFinishCollection();
        } else {
            this.listener.onFailure(FaceNativeBridge.lookup(StringTable.get(2078911555)));
        }
    }

    /**
     * Reports the edge scorer's average processing time and best score as boxed floats.
     */
    private DetectResult buildScoreResult() {
        String eventType = String.valueOf(FaceNativeBridge.lookup(StringTable.get(271650999)));
        HashMap extras = new HashMap();

        Float avgTime = this.edgeScoreDetector.getAverageTimeMs();
        extras.put(StringTable.get(1707381050), avgTime);

        Float maxScore = this.edgeScoreDetector.getBestScore();
        extras.put(StringTable.get(134016360), maxScore);
        DetectResult data = new DetectResult();
        data.eventName = eventType;
        data.params = extras;
        data.complete = false;

        return data;
    }


    /**
     * Receives camera events for one preview start. It carries the controller and the start time,
     * so open latency is measured from startCamera's timestamp.
     */
    class CameraCallback implements camera.CameraCallback {
        final LivenessController owner;
        final long startMillis;

        public CameraCallback(LivenessController controller, long startTime) {
            this.owner = controller;
            this.startMillis = startTime;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }

        /**
         * Each preview frame goes to motionTracker and then to faceDetectHandler before the native
         * tick.
         */
        @Override
        public void onGetYuvData(byte[] data, Camera.Size size) {
            this.owner.motionTracker.onPreviewFrame(data, size);
            this.owner.faceDetectHandler.onPreviewFrame(data, size);
            FaceNativeBridge.nativeTick();
        }

        /**
         * Records a successful open with the preview size and the elapsed ms since startMillis. It
         * then starts motion tracking and reports a successful init, passing the same table string
         * for both code and message.
         */
        @Override
        public void onCameraOpenSucceed() {
            this.owner.livenessTracker.onCameraOpened(
                    this.owner.previewView.getPreviewSize(),
                    true,
                    (int) (System.currentTimeMillis() - this.startMillis),
                    null
            );
            this.owner.motionTracker.startTracking();
            this.owner.stateMachine.reportInitResult(
                    true,
                    StringTable.get(276848904),
                    StringTable.get(276848904)
            );
            this.startCameraIfAllowed();
        }

        /**
         * Records the failure and sets CAMERA_OPEN_FAILED with the exception message. It logs that
         * message after a looked-up prefix and reports a failed init using the stored error
         * message.
         */
        @Override
        public void onCameraOpenFailed(Exception e) {
            SdkTelemetryReporter.getInstance().warning(e);
            this.owner.livenessTracker.onCameraOpened(
                    this.owner.previewView.getPreviewSize(),
                    false,
                    (int) (System.currentTimeMillis() - this.startMillis),
                    e
            );
            FaceSdk.setErrorCode(ReportCode.CAMERA_OPEN_FAILED);
            FaceSdk.setErrorMsg(e.getMessage());
            this.owner.reportErrorLog(
                    FaceNativeBridge.lookup(StringTable.get(1354581291)) + e.getMessage()
            );
            this.owner.stateMachine.reportInitResult(
                    false,
                    ReportCode.CAMERA_OPEN_FAILED.toString(),
                    FaceSdk.getErrorMsg()
            );
        }

        /**
         * The worker is skipped once finishLiveness has run, so a camera that opens after teardown
         * does not restart detection.
         */
        private void startCameraIfAllowed() {
            if (!this.owner.stopped) {
                this.owner.livenessDetector.startWorker();
            }
        }

    }
}
