package aai.telemetry;

/** Telemetry switches, as bits; none is set by default. */
public final class TelemetryConfig {
    public static int flags;

    private TelemetryConfig() {
    }
}
