package app.liveness;

/** What AssetPreloader tells the session: the native model load starts and ends, and all model files are ready. */
public interface EventTracker {
    void onBackImageDone();

    void onSessionResult(long code, long millis, boolean success, String errorCode, String errorMsg, String detail);

    void onCameraOpened();
}
