package app.liveness;

import android.util.Pair;

// Самый простой компаньон: держит пару и строит из неё итоговое событие.
public final class PairTask implements events.Supplier {
    public final int action;
    public final Pair pair;

    public PairTask(Pair pair, int action) {
        this.action = action;
        this.pair = pair;
    }

    @Override
    public final events.DetectResult build() {
        // 0 builds the AuthThread event and 1 the AuthThread result. 2 goes to FailedFaceThread, and
        // every other value to FaceFlowDetector.
        return this.action != 0
                ? (this.action != 1
                ? (this.action != 2
                ? FaceFlowDetector.pairResult(this.pair)
                : FailedFaceThread.pairResult(this.pair))
                : AuthThread.createFormattedRequest(this.pair))
                : AuthThread.createTokenRequest(this.pair);
    }
}
