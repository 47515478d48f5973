// Stand-in for Tink's AndroidKeysetManager.Builder: the keyset named keysetName in the preferences
// file prefsName, made from the template at first use. The real one encrypts it with the keystore
// master key named by masterKeyUri; with no device keystore, the stand-in keeps it in clear.
package keybuild

import android.content.Context
import android.util.Base64
import com.google.crypto.tink.InsecureSecretKeyAccess
import com.google.crypto.tink.KeyTemplate
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.TinkProtoKeysetFormat
import keymanage.KeyManager

class KeyManagerBuilder {
    @JvmField var template: KeyTemplate? = null
    @JvmField var context: Context? = null
    @JvmField var keysetName: String? = null
    @JvmField var prefsName: String? = null
    @JvmField var masterKeyUri: String? = null

    fun build(): KeyManager {
        val prefs = context!!.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val stored = prefs.getString(keysetName, null)
        val handle = if (stored != null) {
            TinkProtoKeysetFormat.parseKeyset(Base64.decode(stored, Base64.NO_WRAP), InsecureSecretKeyAccess.get())
        } else {
            KeysetHandle.generateNew(template!!).also {
                val bytes = TinkProtoKeysetFormat.serializeKeyset(it, InsecureSecretKeyAccess.get())
                prefs.edit().putString(keysetName, Base64.encodeToString(bytes, Base64.NO_WRAP)).commit()
            }
        }
        return KeyManager(handle)
    }
}
