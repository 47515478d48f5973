package app.camera.tasks

import android.content.Context
import android.util.Base64
import app.parcel.StringTable
import com.google.crypto.tink.Aead
import com.google.crypto.tink.DeterministicAead
import com.google.crypto.tink.KeyTemplates
import com.google.crypto.tink.KeysetHandle
import com.google.crypto.tink.aead.AeadConfig
import com.google.crypto.tink.daead.DeterministicAeadConfig
import java.security.KeyStoreException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import primitives.KeyEncrypter
import primitives.ValueEncrypter
import secureprefs.SecurePreferences
import start.DeviceJobs

/** Behind the hidden default algorithm names: a file where an earlier version stored them. */
@RunWith(RobolectricTestRunner::class)
class EncryptedPrefsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val name = StringTable.get(1777862973)
    private val prefix = StringTable.get(472225171)
    private val algorithms = """"${StringTable.get(317392077)}":"RSA_ECB_PKCS1Padding","${StringTable.get(328199972)}":"AES_CBC_PKCS7Padding""""
    private val stored = """"stored":{"${StringTable.get(1938580917)}":"RSA_ECB_PKCS1Padding","${StringTable.get(431880984)}":"AES_CBC_PKCS7Padding"}"""

    private fun storage(file: String, extra: String = "") =
        DeviceJobs.securePrefs(app, JSONObject("""{"options":{"$name":"$file","$prefix":"app",$algorithms$extra},$stored}"""))

    @Test
    fun plainStorageKeepsValuesEncryptedUnderTheirKeys() {
        storage("plain").apply {
            putValue("app_pin", "1234")
            putValue("app_name", "Ada")
            putValue("other", "kept out")
        }
        val raw = Base64.decode(app.getSharedPreferences("plain", Context.MODE_PRIVATE).getString("app_pin", null), 0)
        assertEquals(16 + 16, raw.size)
        // read again as after a restart; the emptied prefix text is hidden, so its token stays in the keys
        val empty = StringTable.get(470655606)
        assertEquals(mapOf("${empty}pin" to "1234", "${empty}name" to "Ada"), storage("plain").readAll())
    }

    @Test
    fun encryptedStorageStopsAtTheHiddenKeystoreTypeAndFallsBackToPlain() {
        val storage = storage("secure", ""","${StringTable.get(92233581)}":"${StringTable.get(796701699)}"""")
        assertTrue(storage.isEncrypted())
        val stop = runCatching { storage.createStore(app) }.exceptionOrNull()
        assertTrue(stop is KeyStoreException && stop.message!!.contains(StringTable.get(1533651857)))
        storage.putValue("app_pin", "1234")
        assertFalse(storage.isEncrypted())
        assertEquals(setOf("${StringTable.get(470655606)}pin"), storage.readAll().keys)
    }

    @Test
    fun legacyValuesMoveIntoTheSecureStore() {
        storage("legacy").apply {
            putValue("app_pin", "1234")
            putValue("other", "stays")
        }
        DeterministicAeadConfig.register()
        AeadConfig.register()
        val keys = KeysetHandle.generateNew(KeyTemplates.get("AES256_SIV")).getPrimitive(DeterministicAead::class.java)
        val values = KeysetHandle.generateNew(KeyTemplates.get("AES256_GCM")).getPrimitive(Aead::class.java)
        val secureFile = app.getSharedPreferences("legacy-secure", Context.MODE_PRIVATE)
        val secure = SecurePreferences("legacy-secure", secureFile,
            object : ValueEncrypter, Aead by values {}, object : KeyEncrypter, DeterministicAead by keys {})

        val plain = app.getSharedPreferences("legacy", Context.MODE_PRIVATE)
        storage("legacy").apply { initialize() }.migrateLegacyValues(plain, secure)
        assertEquals(mapOf("app_pin" to "1234"), secure.all)
        assertFalse(plain.contains("app_pin"))
        assertTrue(plain.contains("other"))
        assertFalse(secureFile.all.keys.any { "pin" in it })
    }
}
