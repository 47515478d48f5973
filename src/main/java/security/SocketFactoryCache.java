package security;

import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLSocketFactory;

/** The pinned socket factories HttpClient made, by host and certificate, for the whole process. */
public final class SocketFactoryCache {
    public static final ConcurrentHashMap<String, SSLSocketFactory> factories = new ConcurrentHashMap<>();

    private SocketFactoryCache() {
    }
}
