/*
 * Runs face liveness detection on a background thread and reports its progress to a
 * LivenessListener. startWorker sets the volatile running flag and starts a LivenessThread. That
 * thread pulls FrameCapture objects from the FrameSource, passes their pixels to FaceNativeBridge
 * and turns each LivenessResult into listener callbacks for stage changes, phase changes,
 * completion and timeout. Clearing running ends the loop, whether stopWorker does it or the loop
 * does it through onResult or setRunning, and onSessionEnd then fires. The static accessors let
 * the inner thread reach detector state, and the report builders package status, timing and result
 * data as DetectResult maps.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;
import timing.TimingEvent;

import app.parcel.StringTable;

import detection.CaptureState;
import detection.DetectionError;
import detection.DetectionStage;

import events.DetectResult;

import android.content.Context;

import java.util.HashMap;

public class LivenessDetector extends ErrorHandler {
    private final LivenessListener resultListener;
    private FrameSource frameListener;
    private FrameFilter timeoutChecker;
    /**
     * Written by the thread that calls stopWorker and by the worker itself, and read in the
     * worker's loop condition; volatile so that a false written on one thread is seen by the other
     * and the loop ends.
     */
    private volatile boolean running;
    /**
     * Non-null from startWorker until stopWorker clears it; it stays set after the loop ends on
     * its own, so startWorker does nothing until stopWorker has run.
     */
    LivenessThread detectionThread;

    public static DetectResult statusReport(LivenessDetector detector) {
        return detector.buildStatusReport();
    }

    private DetectResult buildStatusReport() {
        String detectorName = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(665774674)));
        HashMap params = new HashMap<>();
        // The single status entry is picked from the running flag at call time, so a report taken
        // after a finished result shows the not-running value.
        String status = FaceNativeBridge.OOOOoooOOOOOO00(this.running ? StringTable.get(587809792) : StringTable.get(409503495));
        params.put(StringTable.get(1130056602), status);
        DetectResult result = new DetectResult();
        result.name = detectorName;
        result.params = params;
        result.flag = false;
        return result;
    }

    public static DetectResult timingReport(long timestamp) {
        return buildTimingReport(timestamp);
    }

    private static DetectResult buildTimingReport(long timestamp) {
        String detectorName = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1134391447)));
        HashMap params = new HashMap<>();
        // Milliseconds since the given timestamp, narrowed from long to int; a timestamp taken
        // 1500 ms earlier gives 1500.
        Integer elapsed = (int) (System.currentTimeMillis() - timestamp);
        params.put(StringTable.get(608785709), elapsed);
        DetectResult result = new DetectResult();
        result.name = detectorName;
        result.params = params;
        result.flag = false;
        return result;
    }

    public LivenessDetector(Context context, LivenessListener listener) {
        super(context);
        this.resultListener = listener;
    }

    @Override
    public void stop() {
        try {
            // Captured before the worker is joined, so the TimingEvent spans the whole shutdown,
            // including the wait for the loop to exit.
            long stopTimestamp = System.currentTimeMillis();
            SdkTelemetryReporter.getInstance().track(new TokenResultSupplier(9, this));
            stopWorker();
            FaceNativeBridge.Oo0O00O0OOo0oo(System.currentTimeMillis());
            SdkTelemetryReporter.getInstance().track(new TimingEvent(stopTimestamp, 2));
        } catch (Throwable t) {
            reportError(t);
        }
        // Runs even when the steps above threw, because the catch only reports the error.
        super.stop();
    }

    public boolean isRunning() {
        return this.running;
    }

    public void startWorker() {
        // A second call is ignored while a thread is still held.
        if (this.detectionThread != null) {
            return;
        }
        try {
            // The flag must be true before start, or the new thread's loop condition could read
            // false and exit at once.
            this.running = true;
            this.detectionThread = new LivenessThread();
            this.detectionThread.start();
            this.resultListener.onPreviewReady();
        } catch (Throwable t) {
            reportError(t);
        }
    }

    public void stopWorker() {
        try {
            if (this.detectionThread != null) {
                if (this.running) {
                    // Clearing the flag first lets the loop exit so join can return; if the worker
                    // already stopped itself, running is false and the join is skipped.
                    this.running = false;
                    this.detectionThread.join();
                }
                this.detectionThread = null;
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    /**
     * Serves both final results and timeouts; after a timeout the loop continues rather than
     * breaking, so clearing running here is what ends it.
     */
    private void onResult(DetectionStage stage, DetectionError error) {
        this.resultListener.onDetectionFailed(stage, error);
        FaceSdk.setErrorCode(error);
        this.running = false;
    }

    public void setFrameListener(FrameSource listener) {
        this.frameListener = listener;
    }

    public void setTimeoutChecker(FrameFilter checker) {
        this.timeoutChecker = checker;
    }

    public class LivenessThread extends Thread {
        public LivenessThread() {
            super(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(908305922)));
        }

        public static DetectResult buildReportFor(LivenessResult livenessResult) {
            return buildReport(livenessResult);
        }

        private static DetectResult buildReport(LivenessResult livenessResult) {
            String detectorName = String.valueOf(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(26264706)));
            HashMap params = new HashMap<>();
            CaptureState captureState = livenessResult.errorCode;
            params.put(StringTable.get(888497088), captureState);
            DetectionError error = livenessResult.mapErrorCode();
            params.put(StringTable.get(672921762), error);
            DetectResult result = new DetectResult();
            result.name = detectorName;
            result.params = params;
            result.flag = false;
            return result;
        }

        @Override
        public void run() {
            // Announces the INIT stage once, before any frame is read.
            LivenessDetector.getResultListener(LivenessDetector.this).onLivenessStageChanged(DetectionStage.INIT);
            while (LivenessDetector.isRunning(LivenessDetector.this)) {
                try {
                    // Keeps polling until a frame listener has been set
                    if (LivenessDetector.getFrameListener(LivenessDetector.this) == null) {
                        continue;
                    }
                    FrameCapture fc = LivenessDetector.getFrameListener(LivenessDetector.this).takeResult();
                    // No frame is ready, so the listener is told it is idle and the loop polls
                    // again.
                    if (fc == null) {
                        LivenessDetector.getResultListener(LivenessDetector.this).onIdle();
                        continue;
                    }
                    long timestamp = System.currentTimeMillis();
                    byte[] buffer = fc.rawPixels;
                    int width = fc.width;
                    int height = fc.height;
                    String analysisResult = FaceNativeBridge.oO0ooO(buffer, width, height);
                    // The native result string and the capture time go to the frame before its
                    // LivenessResult is read below.
                    fc.finishEvent(analysisResult, timestamp);
                    LivenessDetector.getResultListener(LivenessDetector.this).onFrameUpdated(fc);
                    LivenessResult livenessResult = fc.getEventRecord();
                    DetectionStage currentStage = livenessResult.currentLiveness;
                    // Stage and phase callbacks fire only when the result reports a transition,
                    // that is, when the current and next values differ.
                    if (currentStage != livenessResult.nextLiveness) {
                        DetectionStage nextStage = livenessResult.nextLiveness;
                        LivenessDetector.getResultListener(LivenessDetector.this).onLivenessStageChanged(nextStage);
                    }
                    if (livenessResult.currentStage != livenessResult.nextStage) {
                        LivenessDetector.getResultListener(LivenessDetector.this).onPhaseChanged(livenessResult.currentStage, livenessResult.nextStage);
                    }
                    // needsRestart is checked before finished, so a result with both flags set
                    // only reports the best image and never calls onResult.
                    if (livenessResult.needsRestart) {
                        LivenessDetector.setRunning(LivenessDetector.this, false);
                        LivenessDetector.getResultListener(LivenessDetector.this).onBestImageCollected();
                    } else if (livenessResult.finished) {
                        LivenessDetector.setRunning(LivenessDetector.this, false);
                        SdkTelemetryReporter reporter = SdkTelemetryReporter.getInstance();
                        reporter.track(new ChoiceSupplier(livenessResult, 0));
                        // The stage and mapped error go to onResult, which reports them through
                        // onDetectionFailed, stores the error in FaceSdk and clears running.
                        DetectionStage finalStage = fc.getEventRecord().currentLiveness;
                        DetectionError mappedError = livenessResult.mapErrorCode();
                        LivenessDetector.reportResult(LivenessDetector.this, finalStage, mappedError);
                    } else {
                        if (livenessResult.notifyEnabled) {
                            LivenessDetector.getResultListener(LivenessDetector.this).onFaceEvent(livenessResult);
                        }
                        // Timeout is checked only for frames that neither finished nor asked to
                        // restart. When the checker accepts the current stage, reportResult clears
                        // running and the while condition ends the loop on its next test.
                        if (LivenessDetector.getTimeoutChecker(LivenessDetector.this) != null) {
                            FrameFilter checker = LivenessDetector.getTimeoutChecker(LivenessDetector.this);
                            if (checker.accept(currentStage)) {
                                LivenessDetector.reportResult(LivenessDetector.this, currentStage, DetectionError.TIMEOUT);
                            }
                        }
                        continue;
                    }
                } catch (Throwable t) {
                    LivenessDetector.this.reportError(t);
                    continue;
                }
                // A finished or restarting result ends the loop
                break;
            }
            // Reached on every loop exit, whether running was cleared inside the loop or by
            // stopWorker.
            LivenessDetector.getResultListener(LivenessDetector.this).onSessionEnd();
        }
    }

    public static LivenessListener getResultListener(LivenessDetector detector) {
        return detector.resultListener;
    }

    public static FrameSource getFrameListener(LivenessDetector detector) {
        return detector.frameListener;
    }

    public static FrameFilter getTimeoutChecker(LivenessDetector detector) {
        return detector.timeoutChecker;
    }

    public static boolean isRunning(LivenessDetector detector) {
        return detector.running;
    }

    public static void reportResult(LivenessDetector detector, DetectionStage stage, DetectionError error) {
        detector.onResult(stage, error);
    }

    public static boolean setRunning(LivenessDetector detector, boolean value) {
        detector.running = value;
        return value;
    }
}
