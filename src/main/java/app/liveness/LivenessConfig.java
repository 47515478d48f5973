/*
 * Gathers compile-time constants for the liveness module: version, build and name strings, a debug
 * switch, and numeric sizes and timings, four of which are 300.
 */
package app.liveness;

public final class LivenessConfig {
    /**
     * Primitive and String constants like these are copied into calling classes when those are
     * compiled, so changing one means rebuilding its callers.
     */
    public static final int BUFFER_SIZE = 1000;
    public static final String VERSION = "4.2.3";
    public static final int QUALITY = 80;
    public static final int CAPTURE_TIMEOUT = 300;
    public static final int MAX_WAIT = 600;

    public static final String BUILD_TYPE = "release";
    public static final int RETRY_INTERVAL = 300;
    public static final int FRAME_TIMEOUT = 300;

    public static final boolean DEBUG_MODE = false;
    public static final int SESSION_TIMEOUT = 300;
    public static final int FRAME_RATE = 30;
    public static final String SDK_NAME = "aai.liveness";
}
