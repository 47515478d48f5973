package periodic;

import aai.telemetry.TelemetryMonitor;

/** Runs every few seconds during a session: asks for an upload unless one is running. */
public final class PeriodicTask implements Runnable {
    private final TelemetryMonitor monitor;

    public PeriodicTask(int kind, TelemetryMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        monitor.requestUpload(false);
    }
}
