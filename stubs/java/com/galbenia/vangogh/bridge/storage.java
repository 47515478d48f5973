// Stand-in for the device-fingerprint SDK's native storage bridge: the process-wide key/value
// store that the SDK's Java side and its native collection share.
package com.galbenia.vangogh.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class storage {
    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();

    private storage() {
    }

    public static void globalSet(String key, String value, int flag) {
        if (key == null) return;
        if (value == null) VALUES.remove(flag + key);
        else VALUES.put(flag + key, value);
    }

    public static String globalGet(String key, int flag) {
        return key == null ? null : VALUES.get(flag + key);
    }
}
