// Stand-in for three library types the code names StorageCipher: flutter_secure_storage's storage
// cipher (AES/CBC, a random IV before the ciphertext; its AES key is kept in the stand-in's own
// preferences file, where the real one keeps it wrapped by the keystore key), Tink's KeysetHandle
// (getPrimitive, handing on to Tink), and the Maps SDK's map-view delegate (deliver).
package ciphers

import android.content.Context
import android.util.Base64
import com.google.android.gms.internal.measurement.L1_2
import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.KeysetHandle
import delegates.ViewDelegate
import hostview.HostView
import hostview.PendingCallback
import java.security.GeneralSecurityException
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import primitives.KeyEncrypter
import primitives.ValueEncrypter

class StorageCipher private constructor(
    @JvmField val key: Any?,
    @JvmField val cipher: Any?,
    private val keyset: KeysetHandle?,
    val view: HostView?,
    private val delegate: ViewDelegate?,
) {
    constructor(context: Context, keyCipher: L1_2) :
        this(storedKey(context), Cipher.getInstance("AES/CBC/PKCS5Padding"), null, null, null)

    constructor(keyset: KeysetHandle) : this(null, null, keyset, null, null)

    constructor(view: HostView, delegate: ViewDelegate) : this(null, null, null, view, delegate)

    fun ivSize() = 16

    fun parameterSpec(iv: ByteArray): AlgorithmParameterSpec = IvParameterSpec(iv)

    fun encrypt(input: ByteArray): ByteArray {
        val iv = ByteArray(ivSize()).also { SecureRandom().nextBytes(it) }
        val cipher = cipher as Cipher
        cipher.init(Cipher.ENCRYPT_MODE, key as SecretKeySpec, parameterSpec(iv))
        return iv + cipher.doFinal(input)
    }

    fun getPrimitive(type: Class<*>): Any {
        val keyset = keyset ?: throw GeneralSecurityException("not a keyset")
        return when (type) {
            KeyEncrypter::class.java -> object : KeyEncrypter, DeterministicAead by keyset.getPrimitive(DeterministicAead::class.java) {}
            ValueEncrypter::class.java -> object : ValueEncrypter, Aead by keyset.getPrimitive(Aead::class.java) {}
            else -> throw GeneralSecurityException("no primitive ${type.name}")
        }
    }

    fun deliver(callback: PendingCallback) = callback.onDelegateReady(delegate!!)

    private companion object {
        const val KEY_FILE = "StorageCipherKey"

        fun storedKey(context: Context): SecretKeySpec {
            val prefs = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE)
            val stored = prefs.getString("aes", null)?.let { Base64.decode(it, Base64.NO_WRAP) }
                ?: KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().encoded.also {
                    prefs.edit().putString("aes", Base64.encodeToString(it, Base64.NO_WRAP)).apply()
                }
            return SecretKeySpec(stored, "AES")
        }
    }
}
