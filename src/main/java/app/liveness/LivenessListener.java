/*
 * Declares the callbacks that a liveness session reports to, covering face events, stage and phase
 * changes, failures, the best image, idle, session end and each frame.
 */
package app.liveness;

import detection.DetectionError;
import detection.DetectionStage;

public interface LivenessListener {
    void onFaceEvent(LivenessResult result);

    void onPreviewReady();

    void onLivenessStageChanged(DetectionStage currentStage);

    void onSessionEnd();

    void onDetectionFailed(DetectionStage nextStage, DetectionError error);

    void onBestImageCollected();

    void onPhaseChanged(DetectState previousState, DetectState currentState);

    void onIdle();

    void onFrameUpdated(FrameCapture frame);
}
