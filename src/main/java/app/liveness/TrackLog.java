/*
 * Sends log lines at four levels and builds upload events for telemetry. Each level method turns
 * its message into a string with String.valueOf, so null becomes "null", and passes it to
 * trackLogLine with a level-specific first string. logException sends the throwable's stack at the
 * verbose level. createEvent and buildEvent build a DetectResult without sending it.
 */
package app.liveness;

import app.sdk.FaceNativeBridge;

import aai.telemetry.TelemetryMonitor;

import app.parcel.StringTable;

import java.util.HashMap;

import events.DetectResult;

public class TrackLog {
    public static void logDebug(Object message) {
        trackLogLine(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1443490806)), String.valueOf(message));
    }

    public static void logWarning(Object message) {
        trackLogLine(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1812001845)), String.valueOf(message));
    }

    /**
     * Every log level ends here. Only the first string depends on the level; the first StringResultTask
     * argument is always 0.
     */
    private static void trackLogLine(String detailsJson, String value) {
        SdkTelemetryReporter.getInstance()
                .track(new StringResultTask(0, detailsJson, value));
    }

    public static void logException(Throwable throwable) {
        logVerbose(TelemetryMonitor.getStack(throwable));
    }

    /**
     * The event carries content and weight under two keys and is marked not immediate. Nothing in
     * this method submits it.
     */
    private static DetectResult buildEvent(String content, String weight) {
        String type = String.valueOf(
                FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(717333951)));
        HashMap params = new HashMap<>();
        params.put(StringTable.get(399942658), content);
        params.put(StringTable.get(1097956315), weight);
        DetectResult uploadEvent = new DetectResult();
        uploadEvent.type = type;
        uploadEvent.params = params;
        uploadEvent.immediate = false;
        return uploadEvent;
    }

    public static void logError(Object message) {
        trackLogLine(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(1601277256)), String.valueOf(message));
    }

    public static void logVerbose(Object message) {
        trackLogLine(FaceNativeBridge.OOOOoooOOOOOO00(StringTable.get(185796949)), String.valueOf(message));
    }

    /**
     * Public entry to buildEvent. The caller decides where the returned event goes.
     */
    public static DetectResult createEvent(String content, String weight) {
        return buildEvent(content, weight);
    }
}
