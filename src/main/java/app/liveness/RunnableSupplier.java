package app.liveness;

import app.liveness.MotionThresholdSensor.ThresholdListener;
import events.DetectResult;
import events.Supplier;

/**
 * Serves as both a telemetry supplier and a threshold listener for the same tracker.
 */
public final class RunnableSupplier implements Supplier, ThresholdListener {
    public final EventTracker2 tracker;
    public final int type;

    public RunnableSupplier(EventTracker2 eventTracker2, int i) {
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
        EventTracker2 tracker = this.tracker;
        // A type of 0 gives the plain report, and any other value gives the summary report.
        if (type == 0) {
            return EventTracker2.accessSummaryInfo(tracker);
        }
        return EventTracker2.accessBaseInfo(tracker);
    }
}
