/*
 * Static gateway between Java and one native library. The static initializer registers this class
 * with StringTable, then tries to load the library whose name comes from that table, and stores
 * the outcome in nativeLoaded. Almost every other member is a native method with no Java body.
 * These cover session and key handling, frame conversion and recording, payload building, feature
 * flags and configuration reads. Calling a native method whose library did not load throws
 * UnsatisfiedLinkError, so callers can check isNativeLoaded first. The loaded flag, written during
 * class initialization, is the only state kept on the Java side.
 */
package app.sdk;

import format.ElapsedKeyFormatter;

import android.content.Context;

import util.JsonUtil;

import app.parcel.StringTable;

/**
 * All members are static, so callers use the class directly and no instance is needed.
 */
public class FaceNativeBridge {

    public static native int checkKeyState(String value);

    public static native String buildAuthPayload(String assetPack, String first, String second);

    /**
     * Reports the result of the load sequence run once in the static initializer. Nothing in this
     * class sets the flag again, so it stays false if all attempts failed.
     */
    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }

    public static native void applyConfig(String value);

    public static native String getModelVersion();

    public static native void logStep(String value);

    public static native void setDebugMode(boolean enabled);

    public static native void O0oOOOOOo0o0o0o0();

    public static native void oo0o0o0();

    public static native void releaseNativeFrame();

    public static native void nativeTick();

    public static native void clearFrames();

    public static native boolean oOoOoOo0000();

    /**
     * Field initializers and static blocks run in textual order. This false assignment therefore
     * runs before the static block below and cannot overwrite the load result. Moving the
     * declaration below the block would reset the flag to false after loading.
     */
    private static boolean nativeLoaded = false;

    /**
     * With 3 attempts and a pause only between attempts, a load that fails every time waits two
     * times 100 ms, about 200 ms in all.
     */
    private static final int MAX_LOAD_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 100L;

    static {
        // Registration runs before loadNativeLibrary, so the StringTable lookups for the library
        // name and the log texts happen after this class is registered.
        StringTable.register(FaceNativeBridge.class, 59);
        nativeLoaded = loadNativeLibrary();
    }

    // Loads the native library, retrying a few times with a short pause between attempts.
    private static boolean loadNativeLibrary() {
        String libName = StringTable.get(1416964885);
        boolean loaded = false;

        // The !loaded test ends the loop at the first success; otherwise it stops after
        // MAX_LOAD_ATTEMPTS tries.
        for (int attempt = 1; attempt <= MAX_LOAD_ATTEMPTS && !loaded; attempt++) {
            try {
                System.loadLibrary(libName);
                loaded = true;
                // Logs only when a retry succeeded, with the attempt number appended; success on
                // attempt 2 logs the table text followed by 2.
                if (attempt > 1) {
                    JsonUtil.log(StringTable.get(608721908) + attempt);
                }
            } catch (UnsatisfiedLinkError e) {
                // Each failure is logged with its attempt number and the error message, using a
                // builder started by ElapsedKeyFormatter.startBuilder.
                JsonUtil.log(ElapsedKeyFormatter.startBuilder(attempt, StringTable.get(1815314191), StringTable.get(1985222335))
                        .append(e.getMessage()).toString());
                // No pause after the final attempt, so the method returns as soon as the last try
                // fails.
                if (attempt < MAX_LOAD_ATTEMPTS) {
                    try {
                        Thread.sleep(RETRY_DELAY_MS);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag for the caller. With the flag set, any later
                        // sleep throws at once, so the remaining attempts run without delay.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        return loaded;
    }

    public static native byte[] buildFailedFailedFacePostData(String first, String second, long time, String last);

    public static native void setPlatform(String value);

    public static native boolean isKeyValid();

    public static native String getLivenessFlowName();

    public static native byte[] oo00oo00o0oo0o0o0o0();

    public static native boolean isDebugEnabled();

    public static native void recordResult(String value, long time);

    public static native String getParamVersion();

    public static native String OoOoOooo();

    public static native String nextSessionId();

    public static native String oOoOoOo00o0();

    public static native String getSessionId();

    public static native void setSessionTag(String value);

    public static native float[] OOooooO0();

    public static native void saveAliDPToken(String token, int type, long time);

    public static native void setChannel(String value);

    public static native String getAuthInfo();

    public static native void Oo0O00O0OOo0oo(long time);

    public static native String O0OO0oOo0o0o000(String value);

    public static native int getResultQueueCapacity();

    public static native byte[] convertFrame(byte[] data, long time);

    public static native void oOoOoOo00(String first, String second, boolean flag);

    public static native byte[] encodeBody(byte[] data, String first, String second);

    public static native String oooooooo00000ooo00OO();

    public static native boolean isInvalidFrame(byte[] data);

    public static native void oOOO00000000(byte[] first, byte[] second, byte[] third, long time, String value);

    public static native void recordFrames(byte[] first, byte[] second, byte[] third, long time, String value);

    public static native byte[] buildFacePostData(String first, String second, String third);

    public static native boolean isImageUploadEnabled();

    public static native String getAuthSessionInfo();

    public static native boolean OoOOOoO0O(String value);

    public static native boolean isFeatureEnabled(String value);

    public static native boolean isEnabled(String value);

    public static native boolean isFeatureOn(String value);

    public static native String getNativeInfo();

    public static native String oo00oo0o0oO0OO00000o00();

    public static native void setTheme(String value);

    public static native String O00000();

    /**
     * Takes a caller-supplied output array and its size beside the input frame, and returns an int
     * computed in native code.
     */
    public static native int convertYuvToArgb(byte[] data, int width, int height, int format, byte[] output, int size, boolean flag, int mode);

    public static native float nativeGetEdgeScore(byte[] data, int width, int height, int format);

    public static native int getInputQueueCapacity();

    public static native String getNativeConfig();

    public static native void O0oo0oO0o0o0o0(String value);

    public static native String O0ooooo00o00ooO();

    public static native String OoOOOoO00o00000o0o0o0o();

    public static native byte[] O0ooOoO0();

    public static native boolean isMinResolutionConfigured();

    public static native boolean OoOOOoo();

    public static native String getPluginPlatform();

    public static native String getToken();

    public static native int getWorkerCount();

    public static native String getDeviceToken();

    public static native int OOoooOO000000();

    public static native void setRegion(String value);

    /**
     * Passes app and device details, including CPU count, total memory in kilobytes, SDK level and
     * an Android Context, to native code in a single call.
     */
    public static native void reportInit(
            String anotherId,
            String projectId,
            String debugHeader,
            String method,
            boolean qStatus,
            String sdkVersion,
            String deviceId,
            int cpuCount,
            long totalMemoryKb,
            int sdkInt,
            String packageName,
            Context context,
            String modelAssetName
    );

    public static native String O0o00OOooo00oOOo0();

    public static native boolean O0ooooo00o00o();

    public static native String getStoredKey();

    public static native boolean isBeforeDetectionBackCameraImageExists();

    public static native String generateKey();

    public static native boolean O0OOOoOooo();

    public static native int OOoooOO0000();

    public static native String O0ooooo0oo();

    public static native void O0ooo0o0o0o0o0(byte[] data, long time, int value);

    public static native boolean isOnPremiseMode();

    public static native int getBackImageTimeout();

    public static native int OOoooOO00000();

    public static native String getDetectionLevel();

    public static native String getAntiInjectionLevel();

    public static native int oOOO();

    public static native void OoOoOoo(String value, int type, long time);

    public static native boolean isAfterDetectionBackCameraImageExists();

    public static native String O0oo00o0o0oooo0o0();

    public static native String getCacheFileName();

    public static native String getTrackingInfo();

    public static native String getPendingImageKey();

    public static native String checkLicense(String value);

    public static native int O0oo00O0o0o0o0();

    public static native void O0oo00o0o0oo(String value);

    public static native void setExtra(String value);

    public static native void saveImage(byte[] data, String value);

    public static native void writeBytesNative(byte[] data, String value);

    public static native byte[] O0oooo0o0o0o0o00(String value);

    public static native String O0ooooo00o0000O0oo();

    public static native void O0ooooo00o00ooOO(String value);

    public static native String O0ooooo00o00ooOO0();

    public static native int O0ooooo00o00ooOO0o();

    public static native String getDeviceKey();

    public static native void O0ooooo00o00ooOo(String value);

    public static native boolean O0ooooo00o00ooo();

    /**
     * The view providers in this document call this on StringTable values. They use its result as
     * map keys, as the text between a size's width and height, and as input to Color.parseColor.
     */
    public static native String OOOOoooOOOOOO00(String value);

    // The same decoding under the names its callers use.
    public static native String resolve(String value);

    public static native String decode(String value);

    public static native String lookup(String value);

    public static native String resolveName(String value);

    public static native String lookupKey(String value);

    public static native String decryptString(String value);

    public static native String toKey(String value);

    public static native int sessionName();

    public static native int getMaxSize();

    public static native int OOoooOO0000000();

    public static native int getJpegQuality();

    public static native long Oo0O0ooooOOo0oo(String value);

    public static native String OoOOOoO00();

    public static native String OoOoO000();

    public static native String readRawId();

    public static native int getMinResolutionHeight();

    public static native int getMinResolutionWidth();

    public static native String getProductLevel();

    public static native String oO0ooO(byte[] data, int offset, int length);
}
