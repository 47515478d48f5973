package app.liveness;

/** Hears each preview frame PreviewController delivered. */
public interface PreviewSource {
    void onPreviewStopped();
}
