package app.sdk;

import format.ElapsedKeyFormatter;

import android.content.Context;

import json.JsonUtil;

import app.parcel.StringTable;

/**
 * Static entry points into one native library. Every native method throws UnsatisfiedLinkError if
 * loading failed, so callers check isNativeLoaded first.
 */
public class FaceNativeBridge {

    public static native int O0OO0oOooo00o0(String value);

    public static native String O0OO0oOooo00o(String assetPack, String first, String second);

    /**
     * Reports the outcome of the single load in the static initializer; loading is never retried
     * later.
     */
    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }

    public static native void O0o0ooo000OOO0O(String value);

    public static native String O0oO();

    public static native void oo00000o0oooo0o0o(String value);

    public static native void Ooooo(boolean enabled);

    public static native void O0oOOOOOo0o0o0o0();

    public static native void oo0o0o0();

    public static native void oo000o0();

    public static native void oOOO00000000000();

    public static native void oo00oo0();

    public static native boolean oOoOoOo0000();

    /**
     * This initializer sits above the static block, so it runs first and the block then overwrites
     * it. Moving the field below the block would reset the load result to false.
     */
    private static boolean nativeLoaded = false;

    /**
     * At most 3 tries with 100 ms between them, so a library that never loads delays class
     * initialization by about 200 ms.
     */
    private static final int MAX_LOAD_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 100L;

    static {
        // Runs before loadNativeLibrary, which reads the library name through StringTable.
        StringTable.register(FaceNativeBridge.class, 59);
        nativeLoaded = loadNativeLibrary();
    }

    // Loads the native library, retrying a few times with a short pause between attempts.
    private static boolean loadNativeLibrary() {
        // The name is fetched once and reused for every attempt.
        String libName = StringTable.get(1416964885);
        boolean loaded = false;

        // Stops at the first success or after MAX_LOAD_ATTEMPTS failures.
        for (int attempt = 1; attempt <= MAX_LOAD_ATTEMPTS && !loaded; attempt++) {
            try {
                System.loadLibrary(libName);
                loaded = true;
                // Logs only when a retry succeeded, recording which attempt worked.
                if (attempt > 1) {
                    JsonUtil.log(StringTable.get(608721908) + attempt);
                }
            } catch (UnsatisfiedLinkError e) {
                JsonUtil.log(ElapsedKeyFormatter.startBuilder(attempt, StringTable.get(1815314191), StringTable.get(1985222335))
                        .append(e.getMessage()).toString());
                // No pause after the last failure, since no attempt follows.
                if (attempt < MAX_LOAD_ATTEMPTS) {
                    try {
                        Thread.sleep(RETRY_DELAY_MS);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag. Later sleeps then throw at once, so the
                        // remaining attempts run without a pause.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        // With false, the class still initializes, but every native call fails.
        return loaded;
    }

    public static native byte[] buildFailedFailedFacePostData(String first, String second, long time, String last);

    public static native void oOo0Oo(String value);

    public static native boolean o0o0ooooo0oo0();

    public static native String getLivenessFlowName();

    public static native byte[] oo00oo00o0oo0o0o0o0();

    public static native boolean OOOooO();

    public static native void O0o0Oooo(String value, long time);

    public static native String oo0o0o0oooo0o0o0ooo();

    public static native String OoOoOooo();

    public static native String oo00oo0o0oO0OO0000();

    public static native String oOoOoOo00o0();

    public static native String oOo0oOo0o();

    public static native void O0OO0oOo0o(String value);

    public static native float[] OOooooO0();

    public static native void saveAliDPToken(String token, int type, long time);

    public static native void oOOOo0oO(String value);

    public static native String oo0o0o0o0oooo0o0o();

    public static native void Oo0O00O0OOo0oo(long time);

    public static native String O0OO0oOo0o0o000(String value);

    public static native int OOooooO();

    public static native byte[] oO0oOO(byte[] data, long time);

    public static native void oOoOoOo00(String first, String second, boolean flag);

    public static native byte[] O0o0Oo0o(byte[] data, String first, String second);

    public static native String oooooooo00000ooo00OO();

    public static native boolean oo0ooO(byte[] data);

    public static native void oOOO00000000(byte[] first, byte[] second, byte[] third, long time, String value);

    public static native byte[] O0o0Ooo(String first, String second, String third);

    public static native boolean o0o0o0o0ooooo000oo00();

    public static native String oo00oo0o0oO0OO0();

    public static native boolean OoOOOoO0O(String value);

    public static native String o0ooo0o0ooo0o0o0();

    public static native String oo00oo0o0oO0OO00000o00();

    public static native void O0oOOO0oo00oOOo0(String value);

    public static native String O00000();

    public static native int oO00(byte[] data, int width, int height, int format, byte[] output, int size, boolean flag, int mode);

    public static native float nativeGetEdgeScore(byte[] data, int width, int height, int format);

    public static native int Ooooo0o0o0OOO0o();

    public static native String O0OO0oOo0o0();

    public static native void O0oo0oO0o0o0o0(String value);

    public static native String O0ooooo00o00ooO();

    public static native String OoOOOoO00o00000o0o0o0o();

    public static native byte[] O0ooOoO0();

    public static native boolean isMinResolutionConfigured();

    public static native boolean OoOOOoo();

    public static native String getPluginPlatform();

    public static native String oOo0oOo();

    public static native int Ooooo0o0o0ooooo0o();

    public static native String O0OO0oOo000();

    public static native int OOoooOO000000();

    public static native void O0000o00o0o0ooo(String value);

    public static native void OoOo0OoO(
            String anotherId,
            String projectId,
            String debugHeader,
            String method,
            boolean qStatus,
            String qUrl,
            String qHeader,
            int numberOfAndroidImages,
            long qTimestamp,
            int qEncodingType,
            String qImage,
            Context context,
            String modelAssetName
    );

    public static native String O0o00OOooo00oOOo0();

    public static native boolean O0ooooo00o00o();

    public static native String OOooO();

    public static native boolean isBeforeDetectionBackCameraImageExists();

    public static native String o0ooo0o0ooo0o0o0o0o();

    public static native boolean O0o0oo000();

    public static native int OOoooOO0000();

    public static native String O0ooooo0oo();

    public static native void O0ooo0o0o0o0o0(byte[] data, long time, int value);

    public static native boolean isOnPremiseMode();

    public static native int Ooooo0o0o0OO0o();

    public static native int OOoooOO00000();

    public static native String getDetectionLevel();

    public static native String getAntiInjectionLevel();

    public static native int oOOO();

    public static native void OoOoOoo(String value, int type, long time);

    public static native boolean isAfterDetectionBackCameraImageExists();

    public static native String O0oo00o0o0oooo0o0();

    public static native String O0oooo0oo000oOOo0();

    public static native String O00000000();

    public static native String O00000oo();

    public static native String O0OO0oOo0(String value);

    public static native int O0oo00O0o0o0o0();

    public static native void O0oo00o0o0oo(String value);

    public static native void O0ooOOoo0o0o0o(String value);

    public static native void O0oooo0o(byte[] data, String value);

    public static native byte[] O0oooo0o0o0o0o00(String value);

    public static native String O0ooooo00o0000O0oo();

    public static native void O0ooooo00o00ooOO(String value);

    public static native String O0ooooo00o00ooOO0();

    public static native int O0ooooo00o00ooOO0o();

    public static native String O0ooooo00o00ooOO0o00();

    public static native void O0ooooo00o00ooOo(String value);

    public static native boolean O0ooooo00o00ooo();

    public static native String OOOOoooOOOOOO00(String value);

    public static native int OOo0ooOO0000o0();

    public static native int OOo0ooOO0000ooo0();

    public static native int OOoooOO0000000();

    public static native int OOoooOO0000o0();

    public static native long Oo0O0ooooOOo0oo(String value);

    public static native String OoOOOoO00();

    public static native String OoOoO000();

    public static native String Oooooo0o0o000();

    public static native int getMinResolutionHeight();

    public static native int getMinResolutionWidth();

    public static native String getProductLevel();

    public static native String oO0ooO(byte[] data, int offset, int length);
}
