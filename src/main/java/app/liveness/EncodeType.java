package app.liveness;

/** The images FrameCapture encodes from one frame. */
public enum EncodeType {
    ORIGINAL,
    NEAR,
    FAR,
    ORIGINAL_RESOLUTION_NEAR,
    ORIGINAL_RESOLUTION_FAR,
    ORIGINAL_RESOLUTION_SILENT,
    CAMERA_ORIGINAL_RATIO_SCALED_256,
    AUDIT,
    LOG_PICTURE
}
