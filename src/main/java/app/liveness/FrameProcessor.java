/*
 * Feeds camera preview frames through a bounded input queue to pooled FrameWorker threads, which
 * turn each frame into a FrameCapture, pass it to the listener and store it in a bounded result
 * queue that takeResult drains. Frames are accepted only between start and stop: before start, and
 * after stop, the input queue is null and onPreviewFrame ignores them. The running flag and the
 * volatile input queue are shared by the preview callback and the workers. When either queue is
 * full, the oldest entry is dropped and the listener is notified.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;
import app.parcel.StringTable;

import android.content.Context;
import android.hardware.Camera;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import imaging.BitmapCompressor;

public class FrameProcessor extends ErrorHandler implements FrameSource {
    /**
     * Bounded by the native result capacity, filled by workers and drained by takeResult; null
     * until the first start.
     */
    private LinkedBlockingQueue<FrameCapture> resultQueue;
    /**
     * Incremented for each valid frame in onPreviewFrame and never reset, so numbering continues
     * across stop and start.
     */
    int frameCount;
    private ExecutorService executor;
    /**
     * Volatile so the preview callback and the workers see stop clear it; a null value makes both
     * skip frames.
     */
    private volatile BlockingQueue<YuvFrame> inputQueue;
    private final FrameListener listener;
    /**
     * Set by start and cleared by stop; each worker leaves its loop once it reads false.
     */
    private volatile boolean running;

    /**
     * Given to every YuvFrame as its rotation.
     */
    private final int sensorOrientation;

    @Override
    public void stop() {
        // Cleared before shutdown so workers end after their current poll of at most 30 ms;
        // shutdown itself does not interrupt them.
        running = false;
        try {
            if (executor != null)
                executor.shutdown();
        } catch (Throwable t) {
            reportError(t);
        }
        inputQueue = null;
    }

    public void start() {
        // Each start builds new queues and a new pool, replacing any from an earlier start.
        resultQueue = new LinkedBlockingQueue<>(FaceNativeBridge.getResultQueueCapacity());
        executor = Executors.newFixedThreadPool(FaceNativeBridge.getWorkerCount() + 1);
        inputQueue = new LinkedBlockingQueue<>(FaceNativeBridge.getInputQueueCapacity());
        try {
            if (!executor.isShutdown()) {
                running = true;
                int numWorkers = FaceNativeBridge.getWorkerCount();
                for (int i = 0; i < numWorkers; ++i) {
                    // If the pool is shut down while workers are being submitted, start returns
                    // without notifying the listener.
                    if(executor.isShutdown()) {
                        return;
                    }
                    executor.submit(new FrameWorker());
                }
                // The listener gets the number of workers submitted.
                listener.onTrackChanged(numWorkers);
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    public void onPreviewFrame(byte[] bytes, Camera.Size frameSize) {
        // Local copy so a concurrent stop cannot null the field between the check and its use.
        BlockingQueue<YuvFrame> inputQueue = this.inputQueue;
        if (inputQueue != null && running) {
            // Invalid frames are never queued; the listener gets onDetectionReady instead.
            if (FaceNativeBridge.isInvalidFrame(bytes)) {
                listener.onDetectionReady();
            } else {
                try {
                    // Keeps the newest frames: with capacity 2 and two frames waiting, the oldest
                    // is removed and onFlowReset fires before the new frame is offered.
                    if (inputQueue.size() == FaceNativeBridge.getInputQueueCapacity()) {
                        inputQueue.poll();
                        listener.onFlowReset();
                    }
                    // The last flag is true when the active camera id differs from the front
                    // camera id, and YuvFrame keeps it as its mirror flag.
                    YuvFrame item = new YuvFrame(bytes, frameSize.width, frameSize.height, sensorOrientation, LivenessSdk.getCameraId() != BitmapCompressor.getFrontCameraId());
                    try {
                        // The frame number is the running frame count, starting at 1.
                        item.setFrameNumber(++frameCount);
                    } catch (Exception e) {
                        reportError(e);
                    }
                    // Offer can still fail if workers and callbacks race on the queue; then a
                    // telemetry event is tracked instead of onFrameData.
                    if (inputQueue.offer(item)) {
                        listener.onFrameData(bytes);
                    } else {
                        SdkTelemetryReporter.getInstance().track(FaceNativeBridge.toKey(StringTable.get(886241167)));
                    }
                    // Reached for every valid frame unless an earlier step threw, whether or not
                    // the offer succeeded.
                    FaceNativeBridge.releaseNativeFrame();
                } catch (Throwable t) {
                    reportError(t);
                }
            }
        }
    }

    @Override
    public FrameCapture takeResult() {
        // Null before start; otherwise waits up to 30 ms for a capture.
        return resultQueue == null ? null : dequeueResult();
    }

    @SuppressWarnings("unchecked")
    private FrameCapture dequeueResult() {
        try {
            // Returns null on timeout; an interrupt is reported and also gives null.
            return resultQueue.poll(30L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            reportError(e);
            return null;
        }
    }

    public FrameProcessor(Context context, int sensorOrientation, FrameListener listener) {
        super(context);
        this.sensorOrientation = sensorOrientation;
        this.listener = listener;
    }

    /**
     * Each worker repeatedly takes a frame, captures it and publishes the capture until running
     * goes false.
     */
    public class FrameWorker extends Thread {
        public FrameWorker() {
            super(FaceNativeBridge.toKey(StringTable.get(1963094130)));
        }

        @Override
        public void run() {
            super.run();
            try {
                // Any throwable is reported and ends this worker for good; the others keep
                // running.
                while (running) {
                    // Read once: stop() may clear the field between the check and the poll.
                    BlockingQueue<YuvFrame> inputQueue = FrameProcessor.this.inputQueue;
                    if (inputQueue == null)
                        continue;
                    // The 30 ms timeout lets the loop recheck running; an empty poll calls onIdle.
                    YuvFrame frame = inputQueue.poll(30L, TimeUnit.MILLISECONDS);
                    if (frame == null) {
                        listener.onIdle();
                    } else {
                        FrameCapture frameCapture = new FrameCapture(frame);
                        frameCapture.captureFrame();
                        // A capture that produced no pixels is dropped without notifying the
                        // listener.
                        if (frameCapture.rawPixels == null) continue;
                        listener.onFrameCapture(frameCapture);
                        if (resultQueue != null) {
                            // Same drop-oldest rule as the input queue, signalled by
                            // onDetectionWorkerStart.
                            if (resultQueue.size() == FaceNativeBridge.getResultQueueCapacity()) {
                                resultQueue.poll();
                                listener.onDetectionWorkerStart();
                            }
                            resultQueue.offer(frameCapture);
                        }
                    }
                }
            } catch (Throwable t) {
                reportError(t);
            }
        }
    }
}
