/*
 * Crash handler subclass that holds the TelemetryMonitor which created it; prepareSession passes
 * it to CrashExceptionHandler.
 */
package aai.telemetry;

import ai.advance.event.CrashHandler;

public final class CrashMonitor extends CrashHandler {
    public final TelemetryMonitor monitor;

    public CrashMonitor(TelemetryMonitor telemetryMonitor) {
        this.monitor = telemetryMonitor;
    }
}
