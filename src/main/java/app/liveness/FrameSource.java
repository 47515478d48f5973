package app.liveness;

/** Where LivenessDetector takes the next analysed frame from; null when none is ready. */
public interface FrameSource {
    FrameCapture takeResult();
}
