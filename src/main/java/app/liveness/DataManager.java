package app.liveness;

import detection.CaptureState;

/** What DetectionController tells the session: a new capture state, a new native token, and that the upload may start. */
public interface DataManager {
    void onCaptureState(CaptureState previous, CaptureState current);

    void onStepChanged(String token, DetectState stage);

    void onPreparing();
}
