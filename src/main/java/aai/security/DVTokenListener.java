package aai.security;

/** Hears the device-fingerprint token request: the client's init, then the token. */
public interface DVTokenListener {
    void onGetDVTokenResult(DVTokenResult result);

    void onInitClientFailed(String message, int costTime);

    void onInitClientSucceed(int costTime);
}
