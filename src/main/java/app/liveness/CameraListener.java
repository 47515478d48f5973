package app.liveness;

/** What CameraSession's auth thread tells the session: the auth started, and how it ended. */
public interface CameraListener {
    void onDetectionStart();

    void onAuthResult(boolean success, String message, int millis);
}
