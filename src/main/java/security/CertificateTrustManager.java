package security;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import android.util.Base64;

/** Trusts a server only when its certificate's public key is the pinned one (Base64 of its encoding). */
public final class CertificateTrustManager implements X509TrustManager {
    private final String publicKey;

    public CertificateTrustManager(String certificate) {
        publicKey = certificate.replaceAll("\\s", "");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0
                || !publicKey.equals(Base64.encodeToString(chain[0].getPublicKey().getEncoded(), Base64.NO_WRAP))) {
            throw new CertificateException("server key is not the pinned key");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
