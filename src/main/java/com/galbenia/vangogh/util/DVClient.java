/*
 * Loads a native library at class initialization, silently ignoring any load failure.
 */
package com.galbenia.vangogh.util;

import app.parcel.StringTable;

public class DVClient {

    static {
        try {
            System.loadLibrary(StringTable.decode(1984049395));
        } catch (Throwable ignored) {
        }
    }

}
