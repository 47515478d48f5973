// Stand-in for Tink's AeadConfig: registers the AEAD key managers with Tink.
package valuecrypto

import com.google.crypto.tink.aead.AeadConfig

object ValueCryptoConfig {
    @JvmStatic
    fun register() = AeadConfig.register()
}
