package format;

/**
 * Shared string-joining steps. Only the face SDK's is here so far.
 */
public final class ElapsedKeyFormatter {

    private ElapsedKeyFormatter() {
    }

    public static String join(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
