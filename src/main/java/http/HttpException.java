/*
 * Checked exception carrying a tag and body; execute reports it with code 200.
 */
package http;

public final class HttpException extends Exception {
    public final String body;
    public final String tag;

    public HttpException(String tag, String message, String body) {
        super(message);
        this.tag = tag;
        this.body = body;
    }
}
