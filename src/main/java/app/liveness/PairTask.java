package app.liveness;

import android.util.Pair;

// Самый простой компаньон: держит пару и строит из неё итоговое событие.
public final class PairTask implements tracking.Supplier {
    public final int action;
    public final Pair pair;

    public PairTask(Pair pair, int action) {
        this.action = action;
        this.pair = pair;
    }

    @Override
    public final tracking.DetectResult get() {
        // 0 builds the AuthThread event and 1 the AuthThread result. 2 goes to ReportThread, and
        // every other value to ReportService.
        return this.action != 0
                ? (this.action != 1
                ? (this.action != 2
                ? ReportService.buildPairEvent(this.pair)
                : ReportThread.buildPairEvent(this.pair))
                : AuthThread.buildPairResult(this.pair))
                : AuthThread.buildPairEvent(this.pair);
    }
}
