package events;

/** Builds one telemetry event when the monitor runs the track job. */
public interface Supplier {
    DetectResult build();
}
