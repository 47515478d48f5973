package tasks;

import app.liveness.DetectionController;

/** A flag handed on later, chosen by type: type 2 tells a DetectionController whether capture is enabled. */
public final class BooleanTask implements Runnable {
    private final int type;
    private final Object target;
    private final boolean flag;

    public BooleanTask(int type, Object target, boolean flag) {
        this.type = type;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (type == 2) {
            DetectionController.invokeEnabledChanged((DetectionController) target, flag);
        }
    }
}
