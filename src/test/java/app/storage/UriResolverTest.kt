package app.storage

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import app.parcel.StringTable
import app.support.util.StreamCopier
import app.support.util.TaskAwaiter
import app.tasks.Task2
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStoreSpi
import java.security.PublicKey
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.util.Base64
import java.util.Collections
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import security.KeyStoreHelper
import start.PickedDocuments

@RunWith(RobolectricTestRunner::class)
class UriResolverTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun picked(uri: String, name: String, content: ByteArray) = Uri.parse(uri).also { PickedDocuments.serve(it, name, content) }

    @Test
    fun pickedDocumentsAreCopiedIntoCacheOrFiles() {
        val big = ByteArray(300_000) { (it % 251).toByte() }
        val resolver = UriResolver(0, activity)
        for (authority in listOf(815097251, 1438263038)) {
            val path = resolver.getFilePath(picked("content://${StringTable.get(authority)}/d/1", "dir/report.pdf", big))
            assertEquals(File(activity.cacheDir, "report.pdf").path, path)
            assertArrayEquals(big, File(path!!).readBytes())
        }
        val path = resolver.getFilePath(picked("content://${StringTable.get(574850351)}/d/2", "photo.jpg", big.copyOf(2500)))
        assertEquals(File(activity.filesDir, StringTable.get(710515506) + "/photo.jpg").path, path)
        assertArrayEquals(big.copyOf(2500), File(path!!).readBytes())

        val scheme = StringTable.get(1239398625)
        assertEquals("picked.txt", resolver.getFilePath(Uri.parse("$scheme://${StringTable.get(1599778513)}/raw/picked.txt")))
        assertEquals("/sdcard/a.txt", resolver.getFilePath(Uri.parse("${StringTable.get(321605511)}:///sdcard/a.txt")))
        assertNull(resolver.getFilePath(Uri.parse("https://example.org/a.txt")))
    }

    @Test
    fun failedCopiesAndOtherMediaTypesGiveNoPath() {
        val resolver = UriResolver(0, activity)
        val media = "content://${StringTable.get(101200315)}/document/document${StringTable.get(1801232356)}5"
        assertNull(resolver.getFilePath(Uri.parse(media)))
        // the folder's parent is missing, and a folder of the document's name is in the cache
        assertNull(resolver.copyToFilesDir(picked("content://${StringTable.get(574850351)}/d/3", "a.txt", ByteArray(10)), "outer/inner"))
        File(activity.cacheDir, "taken").mkdir()
        assertNull(resolver.getFilePath(picked("content://${StringTable.get(815097251)}/d/4", "taken", ByteArray(10))))
    }

    @Test
    fun tasksAreAwaitedForTheirResultFailureOrCancellation() = runBlocking {
        fun later(result: Any?, failure: Exception?) = Task2().also { task -> Thread { Thread.sleep(20); task.complete(result, failure) }.start() }
        assertEquals("done", TaskAwaiter.awaitTask(later("done", null)))
        assertEquals("now", TaskAwaiter.awaitTask(Task2().apply { complete("now", null) }))
        val failure = IllegalStateException("no network")
        assertEquals(failure, runCatching { TaskAwaiter.awaitTask(later(null, failure)) }.exceptionOrNull())
        val canceled = Task2().apply { canceled = true }
        Thread { Thread.sleep(20); canceled.complete(null, null) }.start()
        assertTrue(runCatching { TaskAwaiter.awaitTask(canceled) }.exceptionOrNull() is CancellationException)
        assertTrue(runCatching { TaskAwaiter.awaitTask(canceled) }.exceptionOrNull() is CancellationException)
    }

    @Test
    fun streamsAreCopiedWholeAndLeftOpen() {
        val data = ByteArray(20_000) { it.toByte() }
        var closed = false
        val input = object : ByteArrayInputStream(data) { override fun close() { closed = true } }
        val output = ByteArrayOutputStream()
        assertEquals(20_000L, StreamCopier.copyStream(input, output))
        assertArrayEquals(data, output.toByteArray())
        assertTrue(!closed)
    }

    /** Behind the hidden keystore type: the device keystore registered under its token, as HostSetup does for services. */
    @Test
    fun keystorePairsGiveTheirPublicKeyAsPem() {
        DeviceKeyStore.install()
        assertEquals(StringTable.get(1983417645), KeyStoreHelper.getPublicKeyPem(activity, "login"))
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        DeviceKeyStore.entries["login"] = pair.private to arrayOf(DeviceKeyStore.certificate(pair.public))

        val pem = KeyStoreHelper.getPublicKeyPem(activity, "login").lines()
        val type = StringTable.get(915350166)
        assertEquals("-----BEGIN $type-----", pem.first())
        assertEquals(listOf("-----END $type-----", ""), pem.takeLast(2))
        assertTrue(pem.subList(1, pem.size - 3).all { it.length == 64 })
        assertArrayEquals(pair.public.encoded, Base64.getDecoder().decode(pem.subList(1, pem.size - 2).joinToString("")))

        // init deletes the pair first; the key-pair algorithm and provider are hidden, so none is made
        assertTrue(runCatching { KeyStoreHelper.createKey(activity, "login", true) {} }.isFailure)
        assertNull(UriResolver(activity).getKeyPair("login"))
        Security.removeProvider("DeviceKeyStore")
    }

    @Test
    fun pairsSavedInTheKeystoreFileAreFound() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
        File(activity.filesDir, StringTable.get(107857747)).outputStream().use { ObjectOutputStream(it).writeObject(hashMapOf("login" to pair)) }
        Security.addProvider(object : Provider("FileKeyStore", "1", "a keystore kept in a file") {
            init {
                put("KeyStore." + StringTable.get(1022685932), FileKeyStore::class.java.name)
            }
        })
        try {
            assertArrayEquals(pair.public.encoded, UriResolver(activity).getKeyPair("login")?.public?.encoded)
        } finally {
            Security.removeProvider("FileKeyStore")
        }
    }

    /** A keystore type kept in a file: loading reads its pairs (alias to pair, serialized); loaded empty, it has none. */
    class FileKeyStore : DeviceKeyStore() {
        private var pairs = HashMap<String, KeyPair>()

        @Suppress("UNCHECKED_CAST")
        override fun engineLoad(stream: InputStream?, password: CharArray?) {
            if (stream != null) pairs = ObjectInputStream(stream).readObject() as HashMap<String, KeyPair>
        }

        override fun engineGetKey(alias: String, password: CharArray?) = pairs[alias]?.private
        override fun engineGetCertificate(alias: String) = pairs[alias]?.let { certificate(it.public) }
    }

    open class DeviceKeyStore : KeyStoreSpi() {
        companion object {
            val entries = LinkedHashMap<String, Pair<Key, Array<Certificate>>>()

            fun install() {
                entries.clear()
                Security.addProvider(object : Provider("DeviceKeyStore", "1", "the device keystore") {
                    init {
                        put("KeyStore." + StringTable.get(1022685932), DeviceKeyStore::class.java.name)
                    }
                })
            }

            fun certificate(key: PublicKey) = object : Certificate("X.509") {
                override fun getEncoded() = key.encoded
                override fun verify(key: PublicKey) = Unit
                override fun verify(key: PublicKey, sigProvider: String) = Unit
                override fun toString() = "certificate of $key"
                override fun getPublicKey() = key
            }
        }

        override fun engineGetKey(alias: String, password: CharArray?) = entries[alias]?.first
        override fun engineGetCertificateChain(alias: String) = entries[alias]?.second
        override fun engineGetCertificate(alias: String) = entries[alias]?.second?.first()
        override fun engineGetCreationDate(alias: String) = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>) { entries[alias] = key to chain }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { entries.remove(alias) }
        override fun engineAliases() = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in entries
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String) = alias in entries
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate) = entries.keys.firstOrNull { entries[it]!!.second.first() == cert }
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
