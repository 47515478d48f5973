// Stand-in for Tink's EngineWrapper for KeyAgreement.
package crypto

import java.security.NoSuchAlgorithmException
import java.security.Provider
import javax.crypto.KeyAgreement

interface EngineFactory {
    @Throws(NoSuchAlgorithmException::class)
    fun createKeyAgreement(algorithm: String?, provider: Provider?): KeyAgreement?
}
