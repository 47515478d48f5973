package app.liveness;

import app.liveness.ThresholdListener;
import telemetry.DetectResult;
import telemetry.Supplier;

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
        EventTracker2.handleThreshold(this.tracker);
    }

    @Override
    public DetectResult call() {
        int type = this.type;
        EventTracker2 tracker = this.tracker;
        // A type of 0 gives the plain report, and any other value gives the summary report.
        if (type == 0) {
            return EventTracker2.reportOf(tracker);
        }
        return EventTracker2.summaryReportOf(tracker);
    }
}
