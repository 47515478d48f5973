package body;

/** A text body, sent as it is. */
public final class TextBody extends RequestBody {
    public final String text;

    public TextBody(TextBuilder builder) {
        text = builder.text;
    }

    @Override
    public int size() {
        return text == null ? 0 : text.length();
    }
}
