package ai.advance.event;

import aai.telemetry.CrashMonitor;
import aai.telemetry.TelemetryMonitor;

/**
 * The default uncaught-exception handler while a telemetry session runs: the crash's stack is
 * written and uploaded as an event of the current session, then the previous handler gets it.
 */
public final class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final CrashMonitor crashMonitor;

    public CrashExceptionHandler(CrashMonitor crashMonitor) {
        this.crashMonitor = crashMonitor;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        TelemetryMonitor monitor = crashMonitor.monitor;
        TelemetryMonitor.trackSafely(monitor, TelemetryMonitor.getStack(throwable), monitor.getCurrentSession());
        if (CrashHandler.defaultHandler != null) {
            CrashHandler.defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
