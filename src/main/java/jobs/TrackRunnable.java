package jobs;

import aai.telemetry.TelemetryMonitor;
import events.EventLogger;
import events.Supplier;

/** The queued half of TelemetryMonitor.track: builds and writes the event on the monitor's track thread. */
public final class TrackRunnable implements Runnable {
    private final TelemetryMonitor monitor;
    private final Supplier supplier;
    private final EventLogger logger;

    public TrackRunnable(TelemetryMonitor monitor, Supplier supplier, EventLogger logger, int kind) {
        this.monitor = monitor;
        this.supplier = supplier;
        this.logger = logger;
    }

    @Override
    public void run() {
        monitor.trackSync(supplier, logger);
    }
}
