package app.liveness;

/** What a request sends; the native side turns the name into the request's path. */
public enum EventType {
    AUTH_CHECK,
    DETECTION,
    LIVENESS_DATA,
    UPLOAD_VIDEO,
    EVENT_TRACKING_UPLOAD_IMAGE,
    LOG,
    CRASH,
    SHENCE,
    MIXED_EVENT
}
