package dispatch;

import aai.telemetry.TelemetryMonitor2;

/** A queued upload of the monitor's pending files. */
public final class PostRunnable implements Runnable {
    private final TelemetryMonitor2 monitor;

    public PostRunnable(int kind, TelemetryMonitor2 monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        TelemetryMonitor2.uploadPending(monitor);
    }
}
