package events;

import java.util.HashMap;
import java.util.Map;

/**
 * One telemetry session: its id, when it and its current step started, the extra fields written
 * into every event, and the first time each event name was shown.
 */
public class EventLogger {
    public final String sessionId;
    public Long sessionStartTime;
    public Long stepStartTime;
    public final Object extraFieldsLock = new Object();
    /** Replaced, never changed in place, so a reader may iterate the map it took under the lock. */
    public HashMap extraFields = new HashMap();
    public final Object firstTimeLock = new Object();
    public final Map<String, Long> firstTimeEvents = new HashMap<>();

    public EventLogger(String sessionId) {
        this.sessionId = sessionId;
        this.sessionStartTime = System.currentTimeMillis();
    }

    public void putProperty(String key, Object value) {
        synchronized (extraFieldsLock) {
            HashMap fields = new HashMap(extraFields);
            fields.put(key, value);
            extraFields = fields;
        }
    }

    /** A copy with the same session, times and fields, whose later changes stay its own; null for null. */
    public static EventLogger copyOf(EventLogger logger) {
        if (logger == null) return null;
        EventLogger copy = new EventLogger(logger.sessionId);
        copy.sessionStartTime = logger.sessionStartTime;
        copy.stepStartTime = logger.stepStartTime;
        synchronized (logger.extraFieldsLock) {
            copy.extraFields = logger.extraFields;
        }
        synchronized (logger.firstTimeLock) {
            copy.firstTimeEvents.putAll(logger.firstTimeEvents);
        }
        return copy;
    }

    public static EventLogger wrap(EventLogger logger) {
        return copyOf(logger);
    }

    public static EventLogger scoped(EventLogger logger) {
        return copyOf(logger);
    }
}
