package com.selnera;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import app.parcel.StringTable;

public class DebugDetector {

    private Context context = null;
    private long flags = 0;

    private static DebugDetector instance = null;

    /**
     * The first context wins. Later calls return the same instance and ignore their argument.
     */
    public static DebugDetector getInstance(Context context) {
        if (instance == null) {
            synchronized (EnvironmentDetector.class) {
                if (instance == null) {
                    instance = new DebugDetector(context);
                }
            }
        }
        return instance;
    }


    private DebugDetector(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(StringTable.get(1271675184));
        }
        this.context = context;
        flags = 0;
    }

    private void checkDebuggable() {
        ApplicationInfo info = context.getApplicationInfo();
        if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            flags |= 1L;
        }
    }

    private void checkDebuggerConnected() {
        if (Debug.isDebuggerConnected()) {
            flags |= 2L;
        }
    }

    /**
     * Recomputed on each call. Bit 1 means a debuggable build and bit 2 an attached debugger, so
     * the result is "0" to "3".
     */
    public String getFlags(){
        flags = 0;

        checkDebuggable();
        checkDebuggerConnected();

        return String.valueOf(flags);
    }

}
