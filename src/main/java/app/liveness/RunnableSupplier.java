package app.liveness;

import app.liveness.MotionThresholdSensor.ThresholdListener;
import events.DetectResult;
import events.Supplier;

/**
 * Serves as both a telemetry supplier and a threshold listener for the same tracker.
 */
public final class RunnableSupplier implements Supplier, ThresholdListener {
    public final SessionTracker tracker;
    public final int type;

    public RunnableSupplier(SessionTracker eventTracker2, int i) {
        this.type = i;
        this.tracker = eventTracker2;
    }

    @Override
    public void onThresholdExceeded() {
        this.tracker.incrementOtherCount();
    }

    @Override
    public DetectResult build() {
        int type = this.type;
        SessionTracker tracker = this.tracker;
        // A type of 0 gives the plain report, and any other value gives the summary report.
        if (type == 0) {
            return SessionTracker.accessSummaryInfo(tracker);
        }
        return SessionTracker.accessBaseInfo(tracker);
    }
}
