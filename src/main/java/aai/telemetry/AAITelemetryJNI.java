/*
 * Loads a native library when the class is initialized and declares native entry points
 * implemented outside Java. The loaded flag records whether loading worked, so callers such as
 * TelemetryMonitor.trackSync can skip native calls.
 */
package aai.telemetry;

import app.parcel.StringTable;

import util.JsonUtil;

public class AAITelemetryJNI {

    /**
     * Set only by the static block; while it is false, calling any native method here throws
     * UnsatisfiedLinkError.
     */
    public static boolean loaded;

    static {
        try {
            System.loadLibrary(StringTable.get(1124003543));
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
            JsonUtil.log(StringTable.get(1992351269) + e.getMessage());
        }
    }

    public static native byte[] O0();
    public static native byte[] O0OO0oOo0o0(String key, String id, byte[] data, byte[] extra, long timestamp);
    /**
     * TelemetryMonitor.trackSync passes the event JSON text and the current wall-clock millis,
     * then writes the returned bytes to the event file; a null result produces no file.
     */
    public static native byte[] O0OO0oOo0o00000(String json, long timestamp);
    public static native byte[] O0OO0oOo0o0o(byte[][] chunks);
    public static native String O0OO0oOo0o0o0(String input);
    public static native byte[] O0OO0oOo0o0oooo(String appId, String deviceId, String payload, long timestamp, String signature);
    public static native byte[] O0OO0oOo0o0ooooo(String appId, String deviceId, String sessionId, String payload, String signature, String extra, long timestamp);
    public static native byte[] O0o();
    public static native void O0ooE(String message);
    public static native String oOo00oo0(String key, String value);
    public static native String oOo00oo0o(String key, String value);
    public static native void ooooooooo(String appId, String appVersion, String sdkVersion, String packageName, String model, String brand, String osVersion, int sdkLevel, double duration, int count, boolean success, String deviceId, String sessionId, String eventName, String category, String label, String source, String channel, String region, String language, String timezone, String extra);
    public static native void O00000(String key, String value);

    public static native void O00000000(String publicKey, String companyId);
}
