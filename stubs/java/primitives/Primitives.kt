// Stand-in for Tink's primitives and key templates under the code's names: deterministic
// encryption of key names, authenticated encryption of values (both handed on to Tink).
package primitives

import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.KeyTemplate
import com.google.crypto.tink.KeyTemplates

interface KeyEncrypter : DeterministicAead

interface ValueEncrypter : Aead

object Templates {
    @JvmStatic
    fun get(name: String): KeyTemplate = KeyTemplates.get(name)
}
