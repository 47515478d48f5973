/*
 * Runs a face liveness capture flow. processFrame receives each analysed camera frame and keeps
 * the best-scoring one per stage through offerFrame. When a stage reports it is done, processFrame
 * stores that frame's encodings through the native bridge and notifies the listener.
 * submitDetection queues runDetection on a single background executor; runDetection may first wait
 * for a back image, then builds the post data natively, uploads it and hands the response to the
 * listener. stop sets the stopped flag and shuts the executor down, so later submissions are
 * dropped.
 */
package app.liveness;

import format.ElapsedKeyFormatter;

import app.parcel.StringTable;

import app.sdk.FaceNativeBridge;

import app.sdk.views.IntParamsProvider;
import app.sdk.views.PreviewSizeSelector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;

import http.Result;

import events.DetectResult;
import events.EventLogger;

import imaging.BitmapCompressor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FaceFlowDetector extends ErrorHandler {
    private final Activity activity;
    private final FrameEventListener listener;
    private final EventLogger logger;
    private final PreviewSizeSelector sizeSelector;
    /**
     * Counts how often a strictly higher score replaced the kept frame in the current stage. It is
     * reset when a stage ends, when a stage's first frame is kept, and in resetState.
     */
    private int attempts;
    /**
     * Set once the first frame with a face config has had the preview bitmap stored. Nothing
     * clears it, so that save happens at most once per detector.
     */
    private boolean backImageSaved;
    /**
     * True only while collectBackImage is polling. It is volatile so that readers on other threads
     * see the change through isCollectingBack.
     */
    private volatile boolean collectingBack;
    /**
     * True from just before the native post-data build until just before onUploadResult. It is
     * written on the executor thread.
     */
    private volatile boolean detecting;
    /**
     * The best frame of the current stage. It is null before the stage's first offered frame,
     * after a stage finishes, and after clearLastFrame or resetState.
     */
    private FrameCapture lastFrame;
    /**
     * A single-thread executor, so queued detections run one at a time in submission order.
     */
    ExecutorService executor;
    /**
     * Set by stop and read by the back-image wait loop and by runDetection before it builds
     * anything, so it is volatile.
     */
    private volatile boolean stopped;

    public FaceFlowDetector(Activity activity, PreviewSizeSelector sizeSelectorRef, EventLogger log, FrameEventListener frameEventListenerRef) {
        // The base class gets the application context, while the activity itself is kept for
        // screenshots posted to its UI thread.
        super(activity.getApplicationContext());
        this.lastFrame = null;
        this.attempts = 0;
        this.backImageSaved = false;
        this.logger = log;
        this.listener = frameEventListenerRef;
        this.sizeSelector = sizeSelectorRef;
        this.activity = activity;
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void stop() {
        super.stop();
        this.stopped = true;
        this.executor.shutdown();
    }

    /**
     * Returns early once the executor is shut down; otherwise it submits a RoutingRunnable
     * carrying this detector and the payload. If stop shuts the executor down between the check
     * and submit, the rejection is caught and only reported as a warning.
     */
    public void submitDetection(JSONObject json) {
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolveName(StringTable.lookup(267121078)));
        if (this.executor.isShutdown()) {
            SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolveName(StringTable.lookup(148962306)));
            return;
        }
        try {
            this.executor.submit(new RoutingRunnable(this, json, 3));
        } catch (Exception e) {
            SdkTelemetryReporter.getInstance().warning(e);
        }
    }

    /**
     * The static accessors let helpers such as FailedFaceThread reach the private listener and
     * logger.
     */
    public static FrameEventListener getListener(FaceFlowDetector faceFlowDetector) {
        return faceFlowDetector.listener;
    }

    public static EventLogger getLogger(FaceFlowDetector faceFlowDetector) {
        return faceFlowDetector.logger;
    }

    /**
     * Runs on the executor thread. The listener sees onBuildPostData, onFlowFinish,
     * onUploadFaceData and finally onUploadResult, in that order. The result is also recorded in
     * native code before the listener gets it.
     */
    private void runDetection(JSONObject payload) {
        EventLogger eventLogger = EventLogger.scoped(this.logger);
        // The back-image wait can block up to its configured timeout, so the stop check comes
        // after it. This keeps a detector stopped during the wait from uploading.
        collectBackImage();
        if (this.stopped) {
            SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolveName(StringTable.lookup(1824246535)));
            return;
        }
        this.detecting = true;
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolveName(StringTable.lookup(2000851272)));
        this.listener.onBuildPostData();
        // startTime is taken before the native build, so the supplier tracked below gets both the
        // build's start time and the built bytes.
        long startTime = System.currentTimeMillis();
        // Native code packs the default locale string and the JSON payload into the bytes that are
        // sent.
        byte[] data = FaceNativeBridge.buildFacePostData(Locale.getDefault().toString(), payload.toString(), StringTable.lookup(1130997957));
        this.listener.onFlowFinish();
        SdkTelemetryReporter.getInstance().track(new LongBytesSupplier(data, startTime, 1));
        this.listener.onUploadFaceData();
        Pair<Result, Integer> result = RequestHelper.sendBytes(EventType.DETECTION, data, eventLogger);
        SdkTelemetryReporter.getInstance().track(new PairTask(result, 3));
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolveName(StringTable.lookup(1015300607)));
        // result.first is dereferenced here, so sendBytes must return a pair with a non-null
        // Result.
        FaceNativeBridge.recordResult(result.first.errorMessage, System.currentTimeMillis());
        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.resolveName(StringTable.lookup(53518311)));
        // detecting is cleared before the callback, so isDetecting already returns false inside
        // onUploadResult.
        this.detecting = false;
        this.listener.onUploadResult(result, result.second);
    }

    public static void runDetectionOn(FaceFlowDetector faceFlowDetector, JSONObject payload) {
        faceFlowDetector.runDetection(payload);
    }

    public static void captureScreen(FaceFlowDetector faceFlowDetector, DetectState type) {
        faceFlowDetector.saveScreen(type);
    }

    /**
     * Does nothing unless the back-image feature flag is on. Otherwise it blocks the calling
     * thread while polling, then reports the elapsed milliseconds through onTrackChanged.
     */
    public void collectBackImage() {
        if (FaceNativeBridge.isEnabled(FeatureFlag.COLLECT_AFTER_DETECTION_BACK_IMAGE.name())) {
            this.collectingBack = true;
            this.listener.onBackImageAfterDetection();
            long startTime = System.currentTimeMillis();
            int timeout = FaceNativeBridge.getBackImageTimeout();
            // The poll count is timeout/100 rounded down, plus one. A timeout of 250 gives 350/100
            // = 3 polls (about 300 ms), 300 gives 4, and 0 still gives 1.
            int scaledTimeout = (timeout + 100) / 100;
            SdkTelemetryReporter.getInstance().track(new IntParamsProvider(timeout, 3));
            // Waits in 100 ms steps until the back image exists, the detector stops or the timeout passes
            for (int x = 0; x < scaledTimeout && !this.stopped && !FaceNativeBridge.isAfterDetectionBackCameraImageExists(); x++) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    // A failed or interrupted sleep is only reported, and the loop goes on to its
                    // next check.
                    reportError(e);
                }
            }
            this.collectingBack = false;
            this.listener.onTrackChanged((int) (System.currentTimeMillis() - startTime));
        }
    }

    public boolean isCollectingBack() {
        return this.collectingBack;
    }

    /** True when the flow stored no best image (neither a distant nor a silent capture) to upload. */
    public boolean isTimeout() {
        return FaceSdk.getLivenessBase64Str() == null;
    }

    public boolean isNativeReady() {
        return FaceNativeBridge.isNativeLoaded();
    }

    /**
     * Called for each analysed frame. Frames marked for retry and frames without a stage are
     * ignored. While the event flags bestFrame and has a face config, each frame competes in
     * offerFrame; a done event then finishes the stage.
     */
    public void processFrame(FrameCapture frame) {
        LivenessResult evt = frame.getEventRecord();
        if (evt.shouldRetry) {
            return;
        }
        FlowEndEvent endEvent = new FlowEndEvent();
        // Attempts are copied before offerFrame runs, so the event carries the count from before
        // this frame.
        endEvent.attempts = this.attempts;
        DetectState faceFlowType = evt.currentStage;
        if (faceFlowType == null) {
            return;
        }
        // If encodeCurrentBitmap returns null because no preview bitmap exists yet, backImageSaved
        // stays false and the save is tried again on later frames.
        if (evt.faceConfig != null && !this.backImageSaved) {
            byte[] backImage = encodeCurrentBitmap();
            if (backImage != null) {
                saveFrame(backImage, FaceNativeBridge.resolveName(StringTable.lookup(2133425962)));
                this.backImageSaved = true;
            }
        }
        if (evt.bestFrame && evt.faceConfig != null) {
            endEvent.accepted = offerFrame(frame, evt);
            endEvent.type = faceFlowType;
            // In this branch lastFrame is never null, because offerFrame has just run and either
            // kept this frame or already held one.
            if (evt.isDone) {
                endEvent.forced = true;
                postScreenshot(faceFlowType);
                // Motion stages store only the NEAR encoding. The capture stages also store a
                // preview JPEG when that flag is on, and an original-resolution image when a
                // minimum resolution is configured and that encoding is non-null.
                switch (faceFlowType) {
                    case MOTION_DETECTION_MOUTH_OPEN:
                    case MOTION_DETECTION_POS_YAW:
                    case MOTION_DETECTION_EYE_BLINK:
                        saveFrames(this.lastFrame.encodeByType(EncodeType.NEAR), null, null, frame.timestamp, faceFlowType.name());
                        break;
                    case NEAR_FACE_CAPTURE:
                        saveFrames(this.lastFrame.encodeByType(EncodeType.NEAR), null, null, frame.timestamp, faceFlowType.name());
                        if (FaceNativeBridge.isEnabled(FeatureFlag.COLLECT_PREVIEW_IMAGE.name())) {
                            saveFrame(encodeCurrentBitmap(), FaceNativeBridge.resolveName(StringTable.lookup(616044448)));
                        }
                        if (FaceNativeBridge.isMinResolutionConfigured()) {
                            byte[] bytesOriginalResolution = this.lastFrame.encodeByType(EncodeType.ORIGINAL_RESOLUTION_NEAR);
                            if (bytesOriginalResolution != null) {
                                saveFrame(bytesOriginalResolution, FaceNativeBridge.resolveName(StringTable.lookup(1520644680)));
                                // This early break has the same effect as the break that follows
                                // the if.
                                break;
                            }
                        }
                        break;
                    case DISTANT_FACE_CAPTURE:
                        // buildPayloads must return at least two arrays. The first is stored as
                        // the large image and the second as the full one, with the 256-scaled
                        // camera-ratio encoding between them.
                        byte[][] bytes = this.lastFrame.buildPayloads();
                        byte[] scaledBytes = this.lastFrame.encodeByType(EncodeType.CAMERA_ORIGINAL_RATIO_SCALED_256);
                        saveFrames(bytes[0], scaledBytes, bytes[1], frame.timestamp, faceFlowType.name());
                        if (FaceNativeBridge.isEnabled(FeatureFlag.COLLECT_PREVIEW_IMAGE.name())) {
                            saveFrame(encodeCurrentBitmap(), FaceNativeBridge.resolveName(StringTable.lookup(1152747178)));
                        }
                        if (FaceNativeBridge.isMinResolutionConfigured()) {
                            byte[] fullResFrame = this.lastFrame.encodeByType(EncodeType.ORIGINAL_RESOLUTION_FAR);
                            if (fullResFrame != null) {
                                saveFrame(fullResFrame, FaceNativeBridge.resolveName(StringTable.lookup(1228091978)));
                                break;
                            }
                        }
                        break;
                    case SILENT_FACE_CAPTURE:
                        byte[] scaledSilentBytes = this.lastFrame.encodeByType(EncodeType.CAMERA_ORIGINAL_RATIO_SCALED_256);
                        // The silent stage stores the FAR encoding as its large image and has no
                        // full image.
                        saveFrames(this.lastFrame.encodeByType(EncodeType.FAR), scaledSilentBytes, null, frame.timestamp, faceFlowType.name());
                        if (FaceNativeBridge.isEnabled(FeatureFlag.COLLECT_PREVIEW_IMAGE.name())) {
                            saveFrame(encodeCurrentBitmap(), FaceNativeBridge.resolveName(StringTable.lookup(1167406097)));
                        }
                        if (FaceNativeBridge.isMinResolutionConfigured()) {
                            byte[] fullResFrame = this.lastFrame.encodeByType(EncodeType.ORIGINAL_RESOLUTION_SILENT);
                            if (fullResFrame != null) {
                                saveFrame(fullResFrame, FaceNativeBridge.resolveName(StringTable.lookup(1712382131)));
                                break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The kept frame goes out with the event, then attempts and lastFrame are reset so
                // the next stage starts with no candidate.
                endEvent.bestFrame = this.lastFrame;
                this.listener.onStepDone(endEvent);
                this.attempts = 0;
                this.lastFrame = null;
            }
        }
    }

    public byte[] encodeCurrentBitmap() {
        // Scales the selector's current bitmap to the native maximum size and compresses it as
        // JPEG at the native quality. It returns null when the selector has no bitmap.
        Bitmap bitmap = this.sizeSelector.getBitmap();
        return bitmap != null ? BitmapCompressor.compress(BitmapCompressor.scale(bitmap, FaceNativeBridge.getMaxSize()), Bitmap.CompressFormat.JPEG, FaceNativeBridge.getJpegQuality()) : null;
    }

    // Keeps the frame whose event has the highest score so far
    private boolean offerFrame(FrameCapture frame, LivenessResult evt) {
        float score = evt.score;
        FrameCapture frameCapture = this.lastFrame;
        // The first frame of a stage is always kept and returns true. It is reported with -1 as
        // the previous score.
        if (frameCapture == null) {
            this.lastFrame = frame;
            this.attempts = 0;
            reportEvent(evt.currentStage, -1.0f, score, evt.rawJson);
            return true;
        }
        float previousScore = frameCapture.getEventRecord().score;
        // Only a strictly higher score replaces the kept frame. Scores 0.6 then 0.6 keep the first
        // frame and return false; 0.6 then 0.8 replace it, raise attempts to 1 and report 0.6 to
        // 0.8.
        if (score > previousScore) {
            this.attempts++;
            reportEvent(evt.currentStage, previousScore, score, evt.rawJson);
            this.lastFrame = frame;
            return true;
        }
        return false;
    }

    private void postScreenshot(DetectState type) {
        // Acts only when the screenshot flag is on and both the activity and the selector exist.
        // It posts a RoutingRunnable carrying the stage to the activity's UI thread, so the caller
        // does not wait for it.
        if (FaceNativeBridge.isEnabled(FeatureFlag.SCREENSHOT.name()) && this.activity != null && this.sizeSelector != null) {
            this.activity.runOnUiThread(new RoutingRunnable(this, type, 4));
        }
    }

    /**
     * Builds an event holding the error message of the response's Result. result.first must be a
     * non-null Result, or the cast and dereference fail.
     */
    public static DetectResult pairResult(Pair result) {
        String name = String.valueOf(FaceNativeBridge.resolveName(StringTable.lookup(1287771127)));
        Map<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(955928132), ((Result) result.first).errorMessage);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = params;
        detectResult.flag = false;
        return detectResult;
    }

    /**
     * The duration is the milliseconds since startTime narrowed to int, and data must be non-null
     * for its length. The native device key is added as a third value.
     */
    public static DetectResult timedResult(long startTime, byte[] data) {
        String name = String.valueOf(FaceNativeBridge.resolveName(StringTable.lookup(1183451407)));
        Map<String, Object> params = new HashMap<>();
        Integer duration = (int) (System.currentTimeMillis() - startTime);
        params.put(StringTable.lookup(2121128889), duration);
        Long dataSize = (long) data.length;
        params.put(StringTable.lookup(42996733), dataSize);
        String key = FaceNativeBridge.getDeviceKey();
        params.put(StringTable.lookup(828426690), key);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = params;
        detectResult.flag = false;
        return detectResult;
    }

    /**
     * Builds an event with a single integer value under a natively resolved key.
     */
    public static DetectResult intResult(int value) {
        String name = String.valueOf(FaceNativeBridge.resolveName(StringTable.lookup(1018298371)));
        Map<String, Object> params = new HashMap<>();
        params.put(FaceNativeBridge.resolveName(StringTable.lookup(1880752021)), value);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = params;
        detectResult.flag = false;
        return detectResult;
    }

    /**
     * Captures the activity window from the decor view's drawing cache, then disables and destroys
     * the cache again. It scales the capture to 600, compresses it as JPEG at quality 20 and
     * stores it, and the preview bitmap, when present, gets the same treatment. Any exception is
     * reported rather than thrown.
     */
    private void saveScreen(DetectState type) {
        long start;
        try {
            start = System.currentTimeMillis();
            View view = this.activity.getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap screenshotBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
            Bitmap scaledBitmap = BitmapCompressor.scale(screenshotBitmap, 600);
            byte[] jpegData = BitmapCompressor.compress(scaledBitmap, DetectConfig.getJpegFormat(), 20);
            scaledBitmap.recycle();
            // The key is the stage name, a suffix and the elapsed milliseconds. When no stage is
            // given, a fixed key is used instead.
            trackImage(jpegData, type == null ? FaceNativeBridge.resolveName(StringTable.lookup(1812322833)) : type.name() + FaceNativeBridge.resolveName(StringTable.lookup(1783508994)) + ((int) (System.currentTimeMillis() - start)));
            Bitmap previewBitmap = this.sizeSelector.getBitmap();
            if (previewBitmap != null) {
                long previewStart = System.currentTimeMillis();
                Bitmap scaledPreview = BitmapCompressor.scale(previewBitmap, 600);
                byte[] previewJpeg = BitmapCompressor.compress(scaledPreview, DetectConfig.getJpegFormat(), 20);
                scaledPreview.recycle();
                // The preview key adds an extra segment before its own elapsed time, which keeps
                // it apart from the screenshot key.
                trackImage(previewJpeg, type == null ? FaceNativeBridge.resolveName(StringTable.lookup(1812322833)) : type.name() + FaceNativeBridge.resolveName(StringTable.lookup(1783508994)) + FaceNativeBridge.resolveName(StringTable.lookup(2108645788)) + ((int) (System.currentTimeMillis() - previewStart)));
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * The event is named after the lower-cased stage. The previous score goes under one key, and
     * the new score under the key that ElapsedKeyFormatter.putCount returns from the attempts
     * count and the params map.
     */
    private DetectResult scoreResult(DetectState type, float prevScore, float newScore) {
        String name = String.valueOf(type.name().toLowerCase(Locale.ENGLISH) + FaceNativeBridge.resolveName(StringTable.lookup(222408256)));
        Map<String, Object> params = new HashMap<>();
        params.put(FaceNativeBridge.resolveName(StringTable.lookup(1612407909)), prevScore);
        String attemptsKey = FaceNativeBridge.resolveName(StringTable.lookup(224830868));
        params.put(ElapsedKeyFormatter.putCount(this.attempts, params, attemptsKey, StringTable.lookup(1747674435)), newScore);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = params;
        detectResult.flag = false;
        return detectResult;
    }

    private void reportEvent(DetectState type, float prevScore, float newScore, JSONObject json) {
        // The event is built inside a lambda, so scoreResult runs only when the reporter invokes
        // it and reads attempts at that moment, not at the time of this call.
        SdkTelemetryReporter.getInstance().track(() -> scoreResult(type, prevScore, newScore));
    }

    /**
     * captureResult, imageResult and bytesResult each record a key and an image size. imageData
     * must be non-null.
     */
    public static DetectResult captureResult(String key, byte[] imageData) {
        String name = String.valueOf(FaceNativeBridge.resolveName(StringTable.lookup(1926815382)));
        Map<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(678940340), key);
        Long size = Long.valueOf((long) imageData.length);
        params.put(StringTable.lookup(1804085409), size);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = params;
        detectResult.flag = false;
        return detectResult;
    }

    public static DetectResult imageResult(String key, byte[] imageData) {
        String name = String.valueOf(FaceNativeBridge.resolveName(StringTable.lookup(482137689)));
        Map<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(22522310), key);
        Long size = Long.valueOf((long) imageData.length);
        params.put(StringTable.lookup(1428857766), size);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = params;
        detectResult.flag = false;
        return detectResult;
    }

    private void trackImage(byte[] data, String key) {
        // Only saveScreen uses this helper; it tracks the image and then stores it through
        // saveImage.
        SdkTelemetryReporter.getInstance().track(new ByteArraySupplier(key, data, 0));
        FaceNativeBridge.saveImage(data, key);
    }

    public static DetectResult bytesResult(String key, byte[] imageData) {
        String name = String.valueOf(FaceNativeBridge.resolveName(StringTable.lookup(720376069)));
        Map<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(247708326), key);
        Long size = Long.valueOf((long) imageData.length);
        params.put(StringTable.lookup(815775542), size);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = params;
        detectResult.flag = false;
        return detectResult;
    }

    /**
     * Records two strings under fixed keys.
     */
    public static DetectResult stringsResult(String label, String value) {
        String name = String.valueOf(FaceNativeBridge.resolveName(StringTable.lookup(948729308)));
        Map<String, Object> params = new HashMap<>();
        params.put(StringTable.lookup(1869135181), label);
        params.put(StringTable.lookup(1607827329), value);
        DetectResult detectResult = new DetectResult();
        detectResult.name = name;
        detectResult.params = params;
        detectResult.flag = false;
        return detectResult;
    }

    /**
     * Tracks the face state and camera status, then starts a new FailedFaceThread with the image,
     * score and JSON. That thread's upload runs outside the executor, and stop has no effect on
     * it.
     */
    public void runAsync(String faceState, String cameraStatus, JSONObject resultJson, byte[] faceImageBytes, float score) {
        SdkTelemetryReporter.getInstance().track(new StringResultTask(1, faceState, cameraStatus));
        Thread faceProcessingThread = new FailedFaceThread(this, faceImageBytes, score, resultJson);
        faceProcessingThread.setName(FaceNativeBridge.resolveName(StringTable.lookup(2104124532)));
        faceProcessingThread.start();
    }

    /**
     * Stores one image with the current time as its timestamp, leaving the medium and full slots
     * null.
     */
    public void saveFrame(byte[] data, String key) {
        SdkTelemetryReporter.getInstance().track(new ByteArraySupplier(key, data, 2));
        FaceNativeBridge.recordFrames(data, null, null, System.currentTimeMillis(), key);
    }

    /**
     * Stores up to three encodings of one frame under the frame's own timestamp, but tracks only
     * the large one.
     */
    public void saveFrames(byte[] large, byte[] medium, byte[] full, long timestamp, String key) {
        SdkTelemetryReporter.getInstance().track(new ByteArraySupplier(key, large, 1));
        FaceNativeBridge.recordFrames(large, medium, full, timestamp, key);
    }

    /**
     * Drops the kept frame. attempts is reset when the next offered frame is kept, because
     * offerFrame's first branch sets it to 0.
     */
    public void clearLastFrame() {
        this.lastFrame = null;
    }

    public boolean isDetecting() {
        return this.detecting;
    }

    /**
     * Clears the frames stored in native code as well as the kept frame and attempts;
     * backImageSaved stays set.
     */
    public void resetState() {
        FaceNativeBridge.clearFrames();
        this.lastFrame = null;
        this.attempts = 0;
    }
}
