package text;

import android.util.Log;

/** Message-building helpers; the value forms log the finished message. */
public final class TextUtil {
    private static final String TAG = "TextUtil";

    private TextUtil() {
    }

    public static StringBuilder appendText(StringBuilder builder, String text) {
        return builder.append(text);
    }

    public static StringBuilder appendMessage(StringBuilder builder, String text) {
        return appendText(builder, text);
    }

    public static String appendValue(StringBuilder builder, float value) {
        String message = builder.append(value).toString();
        Log.d(TAG, message);
        return message;
    }

    public static String logValue(StringBuilder builder, float value) {
        return appendValue(builder, value);
    }

    public static StringBuilder start(String text) {
        return new StringBuilder(String.valueOf(text));
    }

    public static StringBuilder builder(String text) {
        return start(text);
    }

    public static StringBuilder builderOf(String a, String b, String c, String d, String e) {
        return start(a).append(b).append(c).append(d).append(e);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static StringBuilder concat(String first, String second, String third) {
        return start(first).append(second).append(third);
    }

    public static String describe(Object value) {
        return String.valueOf(value);
    }
}
