/*
 * Runnable bound to one DetectionController. run calls exactly one static controller hook for each
 * action: 0 starts init, 1 reports that the upload is complete, 2 resets the detector, and any
 * other value sends the token-ready notification. The task keeps nothing besides its two final
 * fields.
 */
package app.liveness;

// Малый адаптер для Runnable внутри DetectionController: по коду действия вызывает один из четырёх
// методов жизненного цикла.
public final class RunnableTask implements Runnable {
    public final int action;
    public final DetectionController controller;

    public RunnableTask(DetectionController controller, int action) {
        this.action = action;
        this.controller = controller;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                DetectionController.invokeInitStart(this.controller);
                return;
            case 1:
                DetectionController.invokeUploadComplete(this.controller);
                return;
            case 2:
                DetectionController.invokeDetectorReset(this.controller);
                return;
            default:
                DetectionController.invokeNotifyTokenReady(this.controller);
        }
    }
}
