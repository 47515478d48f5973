// Stand-in for three library roles the code gives one name: Crashlytics' cached settings file and
// its JSON parser, and the Maps SDK's listener told when the map delegate is made. Its owner is the
// EncryptedPrefs that made it.
package settings

import app.camera.tasks.EncryptedPrefs
import ciphers.StorageCipher
import config.Settings
import java.io.File
import java.util.LinkedList
import lifecycle.PendingOperation
import org.json.JSONObject

class SettingsHelper(private val owner: EncryptedPrefs) {
    /** The settings file that fetches write; null when there is none or it can't be read. */
    var file: File? = null

    fun readCached(): JSONObject? = file?.takeIf { it.exists() }?.let { runCatching { JSONObject(it.readText()) }.getOrNull() }

    fun parse(json: JSONObject) = Settings(json.getLong("expiresAtMillis"))

    /** The delegate is made: it is kept, and the queued operations run with it. */
    fun attach(delegate: StorageCipher) {
        owner.charset = delegate
        val queued = owner.prefsName as LinkedList<*>? ?: return
        while (queued.isNotEmpty()) (queued.removeFirst() as PendingOperation).run()
        owner.keyPrefix = null
    }
}
