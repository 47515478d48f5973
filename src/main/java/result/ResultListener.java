package result;

/** What PreviewSizeSelector may hand its result to; nothing sets one. */
public interface ResultListener {
}
