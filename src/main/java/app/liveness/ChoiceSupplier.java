package app.liveness;

import events.DetectResult;
import events.Supplier;
import app.liveness.LivenessDetector.LivenessThread;

/**
 * A type of 0 builds the report through LivenessThread, and any other value builds it through
 * SessionTracker.
 */
public final class ChoiceSupplier implements Supplier {
    public final LivenessResult result;
    public final int type;

    public ChoiceSupplier(LivenessResult result, int type) {
        this.type = type;
        this.result = result;
    }

    @Override
    public final DetectResult build() {
        if (this.type == 0) {
            return LivenessThread.buildReportFor(this.result);
        }
        return SessionTracker.accessPictureInfo(this.result);
    }
}
