// Stand-in for Tink's AndroidKeysetManager: the keyset it manages, whose handle is the code's
// StorageCipher.
package keymanage

import ciphers.StorageCipher
import com.google.crypto.tink.KeysetHandle

class KeyManager(handle: KeysetHandle) {
    @JvmField
    val keyset = Keyset(handle)

    class Keyset(private val handle: KeysetHandle) {
        fun getHandle() = StorageCipher(handle)
    }
}
