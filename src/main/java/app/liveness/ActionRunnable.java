package app.liveness;

/**
 * Runs one deferred action chosen by type. The payload must match that case's cast, or run throws
 * ClassCastException. Any type above 3 unregisters an SessionTracker.
 */
public final class ActionRunnable implements Runnable {
    public final int type;
    public final Object payload;

    public ActionRunnable(int type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                FrameSaveThread.reportElapsedOf((FrameSaveThread) payload);
                return;
            }
            case 1: {
                CameraDetector.reportElapsedOf((CameraDetector) payload);
                return;
            }
            case 2: {
                LivenessController.reportCameraTooLowFor((LivenessController) payload);
                return;
            }
            case 3: {
                ((AssetPreloader) payload).startLoading();
                return;
            }
            default: {
                SessionTracker.accessUnregisterCallbacks((SessionTracker) payload);
            }
        }
    }
}
