package logging;

/** The SDK's log switches, set through GuardianSdk: logging on or off, debug level, tag prefix. */
public final class LogConfig {
    public static boolean enabled = true;
    public static boolean debugEnabled = false;
    public static String prefix = "";

    private LogConfig() {
    }
}
