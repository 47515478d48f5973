package events;

import java.util.Locale;

/**
 * The kinds of telemetry file: each is written under its own folder of the app's files, with its
 * own name suffix, and uploaded to its own path under the upload address.
 */
public enum EventType {
    MIXED_EVENT;

    public final String directory = name().toLowerCase(Locale.ROOT);
    public final String suffix = ".bin";
    public final String path = "/" + directory;
}
