package app.liveness;

/** Tells DetectionController's listener, on the thread that runs it, how the detector's init ended. */
public final class DetectorInitTask implements Runnable {
    private final DetectionController controller;
    private final boolean success;
    private final String code;
    private final String message;

    public DetectorInitTask(DetectionController controller, boolean success, String code, String message) {
        this.controller = controller;
        this.success = success;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        DetectionController.invokeDetectorInit(controller, success, code, message);
    }
}
