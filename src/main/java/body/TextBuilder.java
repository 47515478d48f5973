package body;

public final class TextBuilder {
    public String text;
}
