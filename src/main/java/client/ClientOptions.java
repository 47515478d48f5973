package client;

import java.util.ArrayList;

import interceptor.Interceptor;

/** What an HttpClient is built with: its connect and read timeout and its response interceptors. */
public final class ClientOptions {
    /** Milliseconds; 0 waits without limit. */
    public int timeout;
    public final ArrayList<Interceptor> interceptors = new ArrayList<>();

    public ClientOptions(int kind) {
    }
}
