package com.selnera;

import android.util.Log;

/** The SDK's static logger: every line at debug level, under the SDK's tag unless one is given. */
public class Logger {
    public static void log(Object message) {
        logTagged(null, message instanceof Throwable ? Log.getStackTraceString((Throwable) message) : String.valueOf(message));
    }

    public static void logInfo(String message) {
        log(message);
    }

    public static void error(Throwable t) {
        log(t);
    }

    public static void logError(Throwable t) {
        log(t);
    }

    public static void logThrowable(Throwable t) {
        log(t);
    }

    public static void logDebug(String tag, String message) {
        logTagged(tag, message);
    }

    public static void logMessage(String tag, String message) {
        logTagged(tag, message);
    }

    public static void logTagged(String tag, String message) {
        Log.d(tag == null ? ConstHolder.cachedValue : tag, String.valueOf(message));
    }
}
