/*
 * Ties a socket-factory callback to its client; mode 0 per-connection, 1 default.
 */
package http;

public final class SslCallback {
    public final int mode;
    public final HttpClient client;

    public SslCallback(HttpClient httpclient, int i) {
        mode = i;
        client = httpclient;
    }

}
