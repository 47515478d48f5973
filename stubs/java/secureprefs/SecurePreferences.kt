// Stand-in for androidx.security's EncryptedSharedPreferences and MasterKeys' lock and alias
// check: key names are encrypted deterministically and values with authentication, both in the
// one preferences file; what the code does not call hands on to that file.
package secureprefs

import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.util.Base64
import primitives.KeyEncrypter
import primitives.ValueEncrypter

class SecurePreferences(
    private val fileName: String,
    val prefs: SharedPreferences,
    private val values: ValueEncrypter,
    private val keys: KeyEncrypter,
) : SharedPreferences by prefs {
    internal fun encryptKey(key: String) =
        Base64.encodeToString(keys.encryptDeterministically(key.toByteArray(), fileName.toByteArray()), Base64.NO_WRAP)

    internal fun encryptValue(key: String, value: String) =
        Base64.encodeToString(values.encrypt(value.toByteArray(), key.toByteArray()), Base64.NO_WRAP)

    private fun decryptValue(key: String, value: String) = String(values.decrypt(Base64.decode(value, Base64.NO_WRAP), key.toByteArray()))

    override fun getAll(): Map<String, *> = prefs.all.entries.associate { (name, value) ->
        val key = String(keys.decryptDeterministically(Base64.decode(name, Base64.NO_WRAP), fileName.toByteArray()))
        key to decryptValue(key, value as String)
    }

    override fun getString(key: String, defValue: String?) = prefs.getString(encryptKey(key), null)?.let { decryptValue(key, it) } ?: defValue

    override fun contains(key: String) = prefs.contains(encryptKey(key))

    override fun edit(): SharedPreferences.Editor = SecureEditor(this, prefs.edit())
}

class SecureEditor(private val store: SecurePreferences, private val editor: SharedPreferences.Editor) : SharedPreferences.Editor by editor {
    override fun putString(key: String, value: String?) = apply {
        if (value == null) editor.remove(store.encryptKey(key)) else editor.putString(store.encryptKey(key), store.encryptValue(key, value))
    }

    override fun remove(key: String) = apply { editor.remove(store.encryptKey(key)) }
}

object KeyGenLock {
    @JvmField
    val LOCK = Any()
}

object KeySpecs {
    @JvmStatic
    fun aliasOf(spec: KeyGenParameterSpec): String = spec.keystoreAlias
}
