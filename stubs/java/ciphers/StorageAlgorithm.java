// Stand-in for flutter_secure_storage's StorageCipherAlgorithm (see Algorithms).
package ciphers;

public enum StorageAlgorithm {
    AES_CBC_PKCS7Padding(1, StorageCipher::new);

    public final int minSdk;
    public final Algorithms.StorageCipherFactory factory;

    StorageAlgorithm(int minSdk, Algorithms.StorageCipherFactory factory) {
        this.minSdk = minSdk;
        this.factory = factory;
    }
}
