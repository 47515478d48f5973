package format;

import java.util.Map;

/**
 * String helpers. The put forms fill an event's map in a chain: each puts a count under its key
 * and hands back the next key for the next call.
 */
public final class ElapsedKeyFormatter {
    private ElapsedKeyFormatter() {
    }

    public static String putElapsed(int value, Map map, String key, String nextKey) {
        map.put(key, value);
        return nextKey;
    }

    public static String putInt(int value, Map map, String key, String nextKey) {
        return putElapsed(value, map, key, nextKey);
    }

    public static String uniqueKey(int value, Map map, String key, String nextKey) {
        return putElapsed(value, map, key, nextKey);
    }

    public static String putCountAndNextKey(int value, Map map, String key, String nextKey) {
        return putElapsed(value, map, key, nextKey);
    }

    public static String putAndGetKey(int value, Map map, String key, String nextKey) {
        return putElapsed(value, map, key, nextKey);
    }

    public static String putCount(int value, Map map, String key, String nextKey) {
        return putElapsed(value, map, key, nextKey);
    }

    public static String join(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String join(String first, String second) {
        return first + second;
    }

    /** The text followed by the number. */
    public static String format(int value, String text) {
        return text + value;
    }

    public static String format(String first, String second) {
        return first + second;
    }

    public static StringBuilder startBuilder(int value, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }
}
