package app.liveness;

/** The features the native side switches on or off, asked by name. */
public enum FeatureFlag {
    RPT_FRAME,
    COLLECT_BEFORE_DETECTION_BACK_IMAGE,
    COLLECT_AFTER_DETECTION_BACK_IMAGE,
    COLLECT_PREVIEW_IMAGE,
    SCREENSHOT,
    UPLOAD_VIDEO
}
