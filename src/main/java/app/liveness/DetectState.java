package app.liveness;

/** The capture states of a liveness flow, named as the native side reports them. */
public enum DetectState {
    INIT,
    NEAR_FACE_CALIBRATE,
    NEAR_FACE_CAPTURE,
    DISTANT_FACE_CALIBRATE,
    DISTANT_FACE_CAPTURE,
    SILENT_FACE_CALIBRATE,
    SILENT_FACE_CAPTURE,
    MOTION_DETECTION_EYE_BLINK,
    MOTION_DETECTION_MOUTH_OPEN,
    MOTION_DETECTION_POS_YAW
}
