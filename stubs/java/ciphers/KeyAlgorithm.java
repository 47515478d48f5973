// Stand-in for flutter_secure_storage's KeyCipherAlgorithm (see Algorithms).
package ciphers;

import com.google.android.gms.internal.measurement.L1_2;

public enum KeyAlgorithm {
    RSA_ECB_PKCS1Padding(1, L1_2::new);

    public final int minSdk;
    public final Algorithms.KeyCipherFactory factory;

    KeyAlgorithm(int minSdk, Algorithms.KeyCipherFactory factory) {
        this.minSdk = minSdk;
        this.factory = factory;
    }
}
