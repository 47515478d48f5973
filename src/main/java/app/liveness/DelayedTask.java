/*
 * Runnable that, when run, passes its stored millisecond value to
 * LivenessController.startCameraFor for action 0 or to DetectionController.invokeRemainingTime for
 * any other action, casting target to the matching controller type.
 */
package app.liveness;

/**
 * Отложенно передаёт сохранённое значение времени одному из двух контроллеров.
 */
public final class DelayedTask implements Runnable {
    public final long millis;
    public final int action;
    public final Object target;

    public DelayedTask(int action, long millis, Object target) {
        this.action = action;
        this.target = target;
        this.millis = millis;
    }

    @Override
    public final void run() {
        // A target of the wrong controller type fails with ClassCastException only when run
        // executes, not when the task is built.
        switch (this.action) {
            case 0:
                LivenessController.startCameraFor((LivenessController)this.target, this.millis);
                return;
            default:
                DetectionController.invokeRemainingTime((DetectionController)this.target, this.millis);
        }
    }
}
