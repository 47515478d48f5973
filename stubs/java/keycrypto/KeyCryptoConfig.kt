// Stand-in for Tink's DeterministicAeadConfig: registers the deterministic key managers with Tink.
package keycrypto

import com.google.crypto.tink.daead.DeterministicAeadConfig

object KeyCryptoConfig {
    @JvmStatic
    fun register() = DeterministicAeadConfig.register()
}
