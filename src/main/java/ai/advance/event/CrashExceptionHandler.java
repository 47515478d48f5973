package ai.advance.event;

import aai.telemetry.CrashMonitor;
import aai.telemetry.TelemetryMonitor;

/**
 * The default uncaught-exception handler while a telemetry session runs: the crash's stack is
 * written and uploaded as an event of the current session, then the previous handler gets it.
 */
public final class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final CrashMonitor crashMonitor;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashExceptionHandler(CrashMonitor crashMonitor) {
        this.crashMonitor = crashMonitor;
        // A later session saves the earlier session's handler as the previous one: the crash goes
        // on to the handler that one replaced, as restoreCrashHandler puts it back.
        if (CrashHandler.defaultHandler instanceof CrashExceptionHandler) {
            CrashHandler.defaultHandler = ((CrashExceptionHandler) CrashHandler.defaultHandler).previous;
        }
        this.previous = CrashHandler.defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        TelemetryMonitor monitor = crashMonitor.monitor;
        TelemetryMonitor.trackSafely(monitor, TelemetryMonitor.getStack(throwable), monitor.getCurrentSession());
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
