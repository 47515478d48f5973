// Stand-in for flutter_secure_storage's key and storage algorithms: each names its lowest SDK and
// the factory of its cipher. The key cipher stands for the device keystore's key, which the
// stand-in has not (L1_2 holds only its owner).
package ciphers;

import android.content.Context;
import com.google.android.gms.internal.measurement.L1_2;

public final class Algorithms {
    private Algorithms() {
    }

    public interface KeyCipherFactory {
        L1_2 create(Context context) throws Exception;
    }

    public interface StorageCipherFactory {
        StorageCipher create(Context context, L1_2 keyCipher) throws Exception;
    }
}
