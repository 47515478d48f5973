/*
 * Mutable outcome HttpClient fills in: success flag, body text and timings.
 */
package http;

public final class Result {
    public String errorMessage;
    public Metrics metrics;
    public boolean success;
}
