/*
 * Base class whose reportError sends a throwable to telemetry as a warning and logs its stack
 * trace verbosely; stop does nothing.
 */
package app.liveness;

import aai.telemetry.TelemetryMonitor;

import android.content.Context;

public class ErrorHandler {
    Context context;

    public ErrorHandler(Context context) {
        this.context = context;
    }

    public void stop() {
    }

    public void reportError(Throwable t) {
        SdkTelemetryReporter.getInstance().warning(t);
        TrackLog.logVerbose(TelemetryMonitor.getStack(t));
    }
}
