package app.liveness;

/** The error codes the SDK sets on FaceSdk, by name. */
public enum ReportCode {
    AUTH_NETWORK_ERROR,
    AUTH_PARSE_ERROR,
    AUTH_GIVE_UP,
    DEVICE_NOT_SUPPORT,
    CAMERA_OPEN_FAILED,
    CAMERA_RESOLUTION_TOO_LOW,
    LOAD_JNI_FAILED,
    NO_UPLOAD_IMAGE,
    UPLOAD_IMAGE_DATA_GIVE_UP,
    UPLOAD_IMAGE_DATA_NETWORK_ERROR,
    USER_GIVE_UP
}
