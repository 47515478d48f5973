/*
 * Runnable that hands a DetectionController, a value and an enum state to one of three controller
 * callbacks chosen by action. Action 0 reads both as DetectState for a state transition, action 1
 * reads them as a DetectionError and a DetectionStage for a failure, and any other action reads
 * them as a FrameCapture and a CaptureState. The casts happen only inside run, so mismatched types
 * show up as ClassCastException when the task executes.
 */
package app.liveness;

public final class OwnerRunnableTask implements Runnable {
    public final int action;
    public final Object value;
    public final Enum state;
    public final DetectionController controller;

    public OwnerRunnableTask(DetectionController controller, Object value, Enum state, int action) {
        this.action = action;
        this.controller = controller;
        this.value = value;
        this.state = state;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                DetectionController.invokeStateTransition(
                        this.controller,
                        (DetectState)this.value,
                        (DetectState)this.state);
                return;
            case 1:
                DetectionController.invokeDetectionFailed(
                        this.controller,
                        (detection.DetectionError)this.value,
                        (detection.DetectionStage)this.state);
                return;
            default:
                DetectionController.invokeFrameState(
                        this.controller,
                        (FrameCapture)this.value,
                        (detection.CaptureState)this.state);
        }
    }
}
