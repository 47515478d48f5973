package tasks;

import aai.telemetry.SessionConfig;
import aai.telemetry.TelemetryMonitor;
import aai.telemetry.TelemetryMonitorBase;
import java.util.concurrent.CountDownLatch;

/** Reports a starting session to the native library on the monitor's scheduler. */
public final class ReportSessionTask implements Runnable {
    private final TelemetryMonitor monitor;
    private final SessionConfig config;
    private final CountDownLatch latch;

    public ReportSessionTask(TelemetryMonitor monitor, SessionConfig config, CountDownLatch latch, int kind) {
        this.monitor = monitor;
        this.config = config;
        this.latch = latch;
    }

    @Override
    public void run() {
        TelemetryMonitorBase.reportSession(monitor, config, latch);
    }
}
