package ai.advance.event;

import java.util.Locale;

/** What a session report is recorded under: the device's current locale. */
public final class EventRecorder {
    private EventRecorder() {
    }

    public static Object current() {
        return Locale.getDefault();
    }
}
