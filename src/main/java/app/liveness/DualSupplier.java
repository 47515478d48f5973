package app.liveness;

import app.liveness.AssetPreloader.PreloadTask;
import events.DetectResult;
import events.Supplier;

/**
 * Defers building a report until build(). A type of 0 gives the file report, and any other value
 * gives the cache-hit report.
 */
public final class DualSupplier implements Supplier {
    public final PreloadTask task;
    public final int type;

    public DualSupplier(PreloadTask task, int type) {

        this.type = type;
        this.task = task;
    }

    @Override
    public final DetectResult build() {
        if (this.type != 0) {

            return PreloadTask.cacheHitReportOf(this.task);
        } else {

            return PreloadTask.fileReportOf(this.task);
        }
    }
}
