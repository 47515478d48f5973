package app.liveness;

/** Hears how long a back-camera image took (0 when none is collected). */
public interface ProgressListener {
    void onStateCount(int millis);
}
