package aai.security;

/** The device-fingerprint token, its code and the time it took, shaped as the face-guard result. */
public class DVTokenResult extends AliFGTokenResult {
    public DVTokenResult(String token, int code, int costTime) {
        super(token, code, costTime);
    }
}
