package com.selnera;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** Null equals only null. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True when the value that the name stands for is empty. */
    public static boolean isMissing(String name, String value) {
        return isEmpty(value);
    }
}
