// Stand-in for the device-fingerprint SDK's native config bridge. The native library's built-in
// default config is not known, so the stand-in starts empty and the host puts the entries (named
// JSON configs and switches) that the collectors and the report cycle read.
package com.galbenia.vangogh.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class config {
    private static final Map<String, String> ENTRIES = new ConcurrentHashMap<>();

    private config() {
    }

    /** The host's entry: a JSON config, a switch ("0" off, any other number on) or a remote config. */
    public static void put(String name, String value) {
        if (value == null) ENTRIES.remove(name);
        else ENTRIES.put(name, value);
    }

    public static void loadDefaultConfig() {
    }

    public static String getInfoByName(String name) {
        return name == null ? null : ENTRIES.get(name);
    }

    public static int isSwitchOn(String name) {
        try {
            return Integer.parseInt(getInfoByName(name).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The remote config of an app key: what the host put under the key. */
    public static String testVangogh(String token) {
        return getInfoByName(token);
    }
}
