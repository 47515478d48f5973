/*
 * Serves one SessionTracker in two roles: as a ThresholdListener it bumps the tracker's other
 * count, and as a Supplier it builds the summary report for type 0 or the base report otherwise.
 */
package app.liveness;

import app.liveness.MotionThresholdSensor.ThresholdListener;
import events.DetectResult;
import events.Supplier;

public final class RunnableSupplier implements Supplier, ThresholdListener {
    public final SessionTracker tracker;
    public final int type;

    public RunnableSupplier(SessionTracker tracker, int type) {
        this.type = type;
        this.tracker = tracker;
    }

    @Override
    public void onThresholdExceeded() {
        this.tracker.incrementOtherCount();
    }

    @Override
    public DetectResult build() {
        if (this.type == 0) {
            return SessionTracker.accessSummaryInfo(this.tracker);
        }
        return SessionTracker.accessBaseInfo(this.tracker);
    }
}
