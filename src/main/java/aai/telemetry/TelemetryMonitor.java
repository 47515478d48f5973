/*
 * Records telemetry events for a session. Each event comes from a Supplier, is turned into JSON
 * with session timing and extra fields, encoded natively, and written to a file before an upload
 * is requested. The track overloads queue this work on a single-thread executor, while trackSync
 * and trackSafely run it on the calling thread. prepareSession installs a crash handler that
 * restoreCrashHandler later undoes, and a session's first-time events are kept in timestamp maps
 * guarded by the EventLogger's locks.
 */
package aai.telemetry;

import jobs.TrackRunnable;

import ai.advance.event.CrashExceptionHandler;
import ai.advance.event.CrashHandler;

import android.content.Context;
import android.os.Looper;

import app.camera.tasks.TaskRunner;

import app.parcel.StringTable;

import events.DetectResult;

import events.EventLogger;

import events.Supplier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import util.JsonUtil;

import org.json.JSONObject;

import events.EventType;

public abstract class TelemetryMonitor extends TelemetryMonitorBase {

    private CrashHandler crashHandler;

    /**
     * A single worker thread runs queued track calls one at a time, in the order they were
     * submitted.
     */
    ScheduledExecutorService trackExecutor = Executors.newScheduledThreadPool(1);
    /**
     * Static, so the flag is shared by every monitor; setMonitorClosed returns the value it
     * stores.
     */
    private static boolean monitorClosed = false;

    static {
        StringTable.init(TelemetryMonitor.class, 31);
    }

    public TelemetryMonitor(Context context) {
        super(context);
    }

    public static boolean setMonitorClosed(boolean closed)  {
        monitorClosed = closed;
        return closed;
    }
    /**
     * Writes the crash event synchronously, then uploads it on a new thread when called on the
     * main thread and inline otherwise. Every exception is swallowed, so reporting from a crash
     * path never throws.
     */
    public static void trackSafely(TelemetryMonitor telemetryMonitor, String message, EventLogger eventLogger) {
        if (!telemetryMonitor.shouldCloseMonitor()) {
            try {
                if (telemetryMonitor.isCrashSwitchOpened()) {
                    File file = telemetryMonitor.trackSync(new StringOperation(message, 0), eventLogger);
                    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        new Thread(new TaskRunner(telemetryMonitor, 28, file)).start();
                    } else {
                        telemetryMonitor.uploadFile(file);
                    }
                }
            } catch (Exception unused) {
            }
        }
    }
    /**
     * The file name is the lowercased event name, a separator, the current millis and the event
     * type suffix. For example, "Crash" at 12345 gives "crash", the separator, "12345" and the
     * suffix. Returns null for null data or on any write failure.
     */
    public static File writeToFile(String eventName, byte[] data, Context context) {
        if (data == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            String nameSeparator = StringTable.get(1457183914);
            String nameSuffix = EventType.MIXED_EVENT.suffix;
            sb.append(eventName.toLowerCase(Locale.ENGLISH)).append(nameSeparator).append(System.currentTimeMillis()).append(nameSuffix);
            File file = new File(context.getFilesDir(), EventType.MIXED_EVENT.directory);
            if (!file.exists()) {
                file.mkdirs();
            }
            File eventFile = new File(file, sb.toString());
            // Try-with-resources closes the stream even when the write throws.
            try (FileOutputStream fileOutputStream = new FileOutputStream(eventFile)) {
                fileOutputStream.write(data);
            }
            return eventFile;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * A null throwable also yields null, because the NullPointerException from printStackTrace is
     * caught here.
     */
    public static String getStack(Throwable e) {
        try (StringWriter sw = new StringWriter();
             PrintWriter pw = new PrintWriter(sw)) {
            e.printStackTrace(pw);
            return sw.toString();
        } catch (Exception e2) {
            return null;
        }
    }

    public static boolean isMonitorClosed() {
        return monitorClosed;
    }

    public void restoreCrashHandler() {
        // crashHandler is set only by prepareSession, so this does nothing unless prepareSession
        // installed the wrapper.
        if (!shouldCloseMonitor() && isCrashSwitchOpened() && this.crashHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.defaultHandler);
        }
    }

    @Override // aai.telemetry.TelemetryMonitorBase
    public void prepareSession() {
        if (shouldCloseMonitor()) {
            return;
        }
        if (isCrashSwitchOpened()) {
            CrashMonitor crashMonitor = new CrashMonitor(this);
            this.crashHandler = crashMonitor;

			// The current default handler is saved before the wrapper replaces it, so
			// restoreCrashHandler has something to put back.
			CrashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			 Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler(crashMonitor));
        }
    }

    /**
     * Returns an empty object when the monitor is closed. Otherwise the session elapsed time is 0
     * when no start is set. For example, a session started 1000 ms ago and a step started 250 ms
     * ago give 1000 and 250; the step value is omitted when no step start is set. Property keys
     * are stored by their toString.
     */
    public final JSONObject buildEventJson(DetectResult detectResult, EventLogger eventLogger) {
        long elapsed;
        JSONObject json = new JSONObject();
        if (!shouldCloseMonitor()) {
            if (eventLogger.sessionStartTime == null) {
                elapsed = 0;
            } else {
                elapsed = System.currentTimeMillis() - eventLogger.sessionStartTime.longValue();
            }
            JsonUtil.put(json,  StringTable.get(611726509),Long.valueOf(elapsed));
            if (eventLogger.stepStartTime != null) {
                long stepElapsed = System.currentTimeMillis() - eventLogger.stepStartTime.longValue();
                JsonUtil.put(json, StringTable.get(1153155632), Long.valueOf(stepElapsed));
            }
            String eventName = detectResult.name();
            JsonUtil.put(json, StringTable.get(942003435), eventName);
            JsonUtil.put(json,          StringTable.get(2023830072),eventLogger.sessionId);
            HashMap eventProperties = detectResult.properties();
            if (eventProperties != null) {
                for (Object key : eventProperties.keySet()) {
                    JsonUtil.put(json, key.toString(), eventProperties.get(key));
                }
            }
        }
        return json;
    }


    public abstract boolean isCrashSwitchOpened();

    /**
     * Returns null when closed, when build gives null, or when the logger is null; otherwise it
     * returns the written file, or null if encoding or writing failed.
     */
    public File trackSync(Supplier supplier, EventLogger eventLogger)  {
        File writtenFile = null;
        if (shouldCloseMonitor()) {
            return null;
        }
        try {
            DetectResult builtEvent = supplier.build();
            if (builtEvent == null) {
                JsonUtil.log(StringTable.get(1819904470));
                return null;
            }
            if (eventLogger == null) return null;

            try {
                String name = builtEvent.name();
                JSONObject eventJson = buildEventJson(builtEvent, eventLogger);
                HashMap copy;
                // Only the map reference is taken under the lock; the loop below reads it after
                // the lock is released.
                synchronized (eventLogger.extraFieldsLock) {
                    copy = eventLogger.extraFields;
                }
                for (String key : (Set<String>) copy.keySet()) {
                    JsonUtil.put(eventJson, key, copy.get(key));
                }

                // Without the native library there is no data, so writeToFile returns null and no
                // file is written.
                byte[] data = AAITelemetryJNI.loaded
                        ? AAITelemetryJNI.O0OO0oOo0o00000(eventJson.toString(), System.currentTimeMillis())
                        : null;
                writtenFile = writeToFile(name.toLowerCase(Locale.ENGLISH), data, getApplicationContext());
            } catch (Exception unused) {
            }
            // Runs even when encoding or writing failed, because the inner catch swallows those
            // errors first.
            requestUpload(builtEvent.upload());
        } catch (Exception exc) {
            // A failure in build is turned into a type 1 stack event, which track queues
            // asynchronously.
            warning(exc, eventLogger);
        }
        return writtenFile;
    }

    /**
     * This overload and the other short ones use getCurrentSession as the logger.
     */
    public void track(Supplier supplier) {
        track(supplier, getCurrentSession());
    }

    public void warning(Throwable throwable) {
        warning(throwable, getCurrentSession());
    }

    /**
     * Exceptions from getStack or track are swallowed, so reporting a warning never throws.
     */
    public void warning(Throwable throwable, EventLogger eventLogger) {
        if (!shouldCloseMonitor()) {
            try {
                String stack = getStack(throwable);
                track(new StringOperation(stack, 1), eventLogger);
            } catch (Exception unused) {
            }
        }
    }

    public void track(String eventName) {
        track(eventName, getCurrentSession());
    }

    public void track(String eventName, EventLogger eventLogger) {
        track(new StringOperation(eventName, 2), eventLogger);
    }

    public void track(String eventName, Map<String, Object> map) {
        track(new MapEventBuilder(eventName, map, 0), getCurrentSession());
    }

    public void track(String eventName, Map<String, Object> map, EventLogger eventLogger) {
        track(new MapEventBuilder(eventName, map, 1), eventLogger);
    }

    /**
     * Asynchronous: the work goes to trackExecutor and this always returns null. Use trackSync to get
     * the file.
     */
    public File track(Supplier supplier, EventLogger eventLogger) {
        if (shouldCloseMonitor()) {
            return null;
        }
        // The closed check happens at submit time, so an event queued before closing still runs.
        this.trackExecutor.submit(new TrackRunnable(this, supplier, eventLogger, 4));
        return null;
    }

    public void trackFirstTimeShown(String eventName) {
        trackFirstTimeShown(eventName, getCurrentSession());
    }

    /**
     * The first read and the re-check both happen under firstTimeLock, so only the earliest
     * timestamp is stored. The event is tracked whenever the first read found none, and
     * requestUpload(true) runs on every call once the name is non-null.
     */
    public void trackFirstTimeShown(String eventName, EventLogger eventLogger) {
        Long firstTimeEventTimestamp;
        if (!shouldCloseMonitor() && eventName != null) {
            synchronized (eventLogger.firstTimeLock) {
                firstTimeEventTimestamp = (Long) eventLogger.firstTimeEvents.get(eventName);
            }
            if (firstTimeEventTimestamp == null) {
                synchronized (eventLogger.firstTimeLock) {
                    if (!eventLogger.firstTimeEvents.containsKey(eventName)) {
                        eventLogger.firstTimeEvents.put(eventName, System.currentTimeMillis());
                    }
                }
                track(eventName, eventLogger);
            }
            requestUpload(true);
        }
    }

    public Long getFirstTimeEventTimestamp(String eventName) {
        return getFirstTimeEventTimestamp(eventName, getCurrentSession());
    }

    public Long getFirstTimeEventTimestamp(String eventName, EventLogger eventLogger) {
        if (eventName == null) {
            // Dereferencing the logger makes a null eventLogger throw NullPointerException even
            // when the name is null.
            eventLogger.getClass();
            return null;
        }
        synchronized (eventLogger.firstTimeLock) {
            return (Long) eventLogger.firstTimeEvents.get(eventName);
        }
    }
}
