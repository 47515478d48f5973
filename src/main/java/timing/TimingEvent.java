package timing;

import app.liveness.LivenessController;
import app.liveness.LivenessDetector;
import events.DetectResult;
import events.Supplier;

/** The time since a stop began, built when tracked: kind 1 for the session, 2 for the detector. */
public final class TimingEvent implements Supplier {
    public final long startMillis;
    public final int kind;

    public TimingEvent(long startMillis, int kind) {
        this.startMillis = startMillis;
        this.kind = kind;
    }

    @Override
    public DetectResult build() {
        return kind == 1 ? LivenessController.elapsedResultOf(startMillis) : LivenessDetector.timingReport(startMillis);
    }
}
