package dispatch;

import aai.telemetry.TelemetryMonitorBase;

/** A queued upload of the monitor's pending files. */
public final class PostRunnable implements Runnable {
    private final TelemetryMonitorBase monitor;

    public PostRunnable(int kind, TelemetryMonitorBase monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        TelemetryMonitorBase.uploadPending(monitor);
    }
}
