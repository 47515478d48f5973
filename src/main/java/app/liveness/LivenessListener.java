package app.liveness;

import detection.DetectionError;
import detection.DetectionStage;

/**
 * Callbacks for a liveness run. State changes carry both the previous and the new state.
 */
public interface LivenessListener {
    void onResult(LivenessResult result);

    void onStart();

    void onLivenessStageChanged(DetectionStage currentStage);

    void onStop();

    void onDetectionFailed(DetectionStage nextStage, DetectionError error);

    void onRelease();

    void onStateChanged(DetectState previousState, DetectState currentState);

    void onReset();

    void onFrameCaptured(FrameCapture frame);
}
