package http

import body.TextBody
import body.TextBuilder
import client.ClientOptions
import interceptor.DefaultInterceptor
import java.io.File
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import request.RequestBuilder
import server.SdkServer

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val server = SdkServer()

    @After
    fun stop() = server.stop()

    /** A client as RequestHelper builds it, its request to PATH, and its connection opened behind the URL prefix. */
    private fun client(path: String, text: String? = null, file: File? = null): HttpClient {
        val options = ClientOptions(2)
        options.interceptors.add(DefaultInterceptor())
        val client = HttpClient(options)
        val builder = RequestBuilder()
        builder.path = server.url() + path
        builder.headers["X-Session"] = "s1"
        if (text != null) builder.body = TextBody(TextBuilder().also { it.text = text })
        builder.content = file?.path
        client.request = Request(builder)
        client.connection = URL(client.request.url).openConnection() as HttpURLConnection
        return client
    }

    @Test
    fun executeStopsAtTheUrlPrefixAndTheMethodNameAndBehindThemPostsTheBodyAndReadsTheAnswerThroughTheChain() {
        val client = client("/upload", "{\"frames\":3}")
        val result = client.execute(client.request)
        assertFalse(result.success)
        assertEquals(-2, result.metrics.responseCode)
        assertEquals("no protocol: 1057288048" + client.request.url, result.metrics.responseMessage)
        client.connection = URL(client.request.url).openConnection() as HttpURLConnection
        assertThrows(ProtocolException::class.java) { client.applyRequestHeaders(client.metrics, client.connection) }
        client.writeRequestBody(client.metrics, client.connection)
        client.connection.connect()
        assertEquals("{\"received\":12}", client.readResponseBody(client.metrics, client.connection))
        assertEquals(200, client.metrics.responseCode)
        assertEquals(12, client.metrics.attempts)
        assertTrue(client.metrics.endTimeMillis >= client.metrics.startTimeMillis)
        assertEquals(200, client.metrics.toJson().getInt("982012569"))
        val got = server.received().single()
        assertEquals("POST /upload {\"frames\":3} 357469926", "${got.method} ${got.path} ${String(got.body)} ${got.headers["1493240885"]}")
    }

    @Test
    fun theChainRefusesABodyThatIsNoJsonAnErrorStatusReadsNullAndADownloadKeepsNoFileOfAFailure() {
        server.put("/note.txt", "plain text".toByteArray())
        val refused = assertThrows(HttpException::class.java) { client("/note.txt").let { it.readResponseBody(it.metrics, it.connection) } }
        assertEquals("plain text", refused.body)
        val missing = client("/missing")
        assertNull(missing.readResponseBody(missing.metrics, missing.connection))
        assertEquals(404 to "Not Found", missing.metrics.responseCode to missing.metrics.responseMessage)
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "models")
        val model = client("/note.txt", file = File(dir, "note.txt"))
        model.downloadToFile(model.metrics, model.connection)
        assertEquals(true to "plain text", model.result.success to File(dir, "note.txt").readText())
        val lost = client("/missing", file = File(dir, "missing.bin"))
        lost.downloadToFile(lost.metrics, lost.connection)
        assertEquals(Triple(false, "Not Found", false), Triple(lost.result.success, lost.metrics.responseMessage, File(dir, "missing.bin").exists()))
    }

    @Test
    fun aTextBodyGoesAsUtf8AndAFailedExecuteAfterADownloadIsNoSuccess() {
        val client = client("/upload", "café €5")
        client.writeRequestBody(client.metrics, client.connection)
        client.connection.connect()
        client.readResponseBody(client.metrics, client.connection)
        assertEquals("café €5", String(server.received().single().body, Charsets.UTF_8))
        server.put("/note.txt", "plain text".toByteArray())
        val model = client("/note.txt", file = File(RuntimeEnvironment.getApplication().cacheDir, "note.txt"))
        model.downloadToFile(model.metrics, model.connection)
        assertTrue(model.result.success)
        assertFalse("stopped at the URL prefix", model.execute(model.request).success)
    }
}
