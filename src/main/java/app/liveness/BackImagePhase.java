package app.liveness;

/** When CameraDetector collects back-camera images: before or after the detection. */
public enum BackImagePhase {
    BEFORE_DETECTION_BK_IMAGE,
    AFTER_DETECTION_BK_IMAGE
}
