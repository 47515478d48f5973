package app.callback;

import detection.CaptureState;
import detection.DetectionError;
import detection.DetectionStage;

/** What a liveness session tells the app: init, stages, frame states, failures and the upload. */
public interface DetectorListener {
    void onActionRemainingTimeChanged(long remainingTime);

    void onDetectionFrameStateChanged(DetectionStage step, CaptureState state);

    void onDetectionFailed(DetectionError error, DetectionStage step);

    void onDetectorInitComplete(boolean success, String code, String msg);

    void onDetectorInitStart();

    void onLivenessStageChanged(DetectionStage step);

    void onUploadFaceDataComplete();

    void onUploadFaceDataStart();
}
