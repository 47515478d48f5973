// Stand-in for Play services' Preconditions.
package checks;

public final class Checks {
    public static <T> T checkNotNull(T value) {
        if (value == null) throw new NullPointerException("null reference");
        return value;
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    public static <T> T notNull(T value, String message) {
        if (value == null) throw new NullPointerException(message);
        return value;
    }

    public static String notEmpty(String value, String message) {
        if (value == null || value.isEmpty()) throw new IllegalArgumentException(message);
        return value;
    }
}
