package format;

/** Finishes a message: the number, then the text after it. */
public final class StringBuilderUtils {
    private StringBuilderUtils() {
    }

    public static String appendAndToString(StringBuilder builder, long value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendAndClose(StringBuilder builder, long value, String suffix) {
        return appendAndToString(builder, value, suffix);
    }

    public static String concat(StringBuilder builder, long value, String suffix) {
        return appendAndToString(builder, value, suffix);
    }

    public static String describe(int value) {
        return String.valueOf(value);
    }
}
