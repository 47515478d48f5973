/*
 * Immutable holder for a single integrity token string.
 */
package integrity;

public final class IntegrityToken {
    public final String token;

    public IntegrityToken(String token) {
        this.token = token;
    }
}
