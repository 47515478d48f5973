package platform;

/** Reads the plugin platform the SDK was given as the telemetry mode number; throws for one that isn't a number. */
public final class ModelMatchEvent {
    private ModelMatchEvent() {
    }

    public static int parsePlatform(String platform) {
        return Integer.parseInt(platform.trim());
    }
}
