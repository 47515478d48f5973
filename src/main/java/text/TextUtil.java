package text;

import com.pingan.ai.TimeFormatter;
import com.pingan.ai.face.utils.PaFaceLogger;

/**
 * Shared string-building steps. Only the face SDK's are here so far: a warning line is its prefix,
 * the time, then the text; a logged value ends the line and goes to the SDK's log.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static void appendText(StringBuilder builder, String text) {
        builder.append(TimeFormatter.getTimestamp()).append(text);
    }

    public static void appendMessage(StringBuilder builder, String text) {
        appendText(builder, text);
    }

    public static void appendValue(StringBuilder builder, float value) {
        PaFaceLogger.error(builder.append(value).toString());
    }

    public static void logValue(StringBuilder builder, float value) {
        appendValue(builder, value);
    }

    public static StringBuilder concat(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }
}
