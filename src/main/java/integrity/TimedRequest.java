/*
 * Immutable record of a RequestWrapper with creation and expiry times, stored as given without
 * checking that expiresAt comes after createdAt.
 */
package integrity;

public final class TimedRequest {
    public final long createdAt;
    public final long expiresAt;
    public final RequestWrapper session;

    public TimedRequest(RequestWrapper session, long createdAt, long expiresAt) {
        this.session = session;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }
}
