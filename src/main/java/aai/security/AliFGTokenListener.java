package aai.security;

/** Hears the face-guard token request: the client's init, then the token. */
public interface AliFGTokenListener {
    void onGetFGTokenResult(AliFGTokenResult result);

    void onInitClientFailed(String message, int costTime);

    void onInitClientSucceed(int costTime);
}
