package com.pingan.ai.face.utils;

import android.util.Log;

/**
 * The SDK's log: errors always, information only with debug logging on.
 */
public final class PaFaceLogger {
    private static final String TAG = PaFaceLogger.class.getSimpleName();
    private static volatile boolean debug;

    private PaFaceLogger() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void i(String tag, String message) {
        if (debug) {
            Log.i(tag, message);
        }
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
