package com.selnera;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** The SDK's text helpers: maps to and from JSON, emptiness and IPv4 checks. */
public class Codec {
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    /** A stored token or session id: any non-empty text. */
    public static boolean isValid(String text) {
        return StringUtils.isNotEmpty(text);
    }

    /** A dotted-quad IPv4 address; false for null. */
    public static boolean isValidIp(String ip) {
        return ip != null && IPV4.matcher(ip).matches();
    }

    /** The map as a JSON object, in the map's order; an empty one for null. */
    public static JSONObject toJson(Map map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }

    /** The map as JSON text. */
    public static String encode(Map map) {
        return toJson(map).toString();
    }

    /** The text's UTF-8 bytes in Base64. */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Each member as text; null for null. */
    public static Map<String, String> toMap(JSONObject json) {
        if (json == null) return null;
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
