/*
 * Immutable wrapper around one LogEvent request.
 */
package integrity;

public final class RequestWrapper {
    public final LogEvent request;

    public RequestWrapper(LogEvent request) {
        this.request = request;
    }
}
