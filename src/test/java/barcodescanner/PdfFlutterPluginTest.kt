package barcodescanner

import android.app.AlarmManager
import android.content.Intent
import android.os.Build
import android.os.Vibrator
import android.util.Base64
import app.engine.DartMessenger
import app.parcel.LaunchActivity
import app.parcel.StringTable
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import start.DeviceContacts
import start.HostSetup
import start.PdfPluginJobs

@RunWith(RobolectricTestRunner::class)
class PdfFlutterPluginTest {
    private lateinit var activity: LaunchActivity
    private lateinit var messenger: DartMessenger

    private fun token(id: Int) = StringTable.get(id)

    @Before
    fun launch() {
        activity = HostSetup.launch(Intent()).create().start().resume().get()
        messenger = activity.engine.executor.messenger
    }

    private fun pdfView(id: Int, args: Map<String, Any?>) = activity.engine.platformViews.create(activity, token(1533620455), id, args) as PdfPlatformView

    /** Idles the main thread until [done], for what comes from another thread. */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 100) if (done()) return else Thread.sleep(20).also { ShadowLooper.idleMainLooper() }
    }

    private fun ask(channel: Int, method: String, args: Any? = null) =
        messenger.call(token(channel), method, args).apply { waitFor { reply != null } }.reply

    private val plainPdf = mapOf(token(1740987231) to Base64.encodeToString(File("examples/pdf-plain.pdf").readBytes(), Base64.DEFAULT))

    @Test
    fun pluginAnswersItsReleaseAndMakesEachView() {
        assertEquals("success(${token(42705364)}${Build.VERSION.RELEASE})", ask(1482705183, token(199295346)))
        assertEquals("notImplemented", ask(1482705183, "other"))
        val params = listOf(
            1351633496 to emptyMap<String, Any?>(),
            1949169046 to mapOf(token(568429792) to 300.0, token(1555935879) to 200.0),
            1191805058 to mapOf(token(1191358428) to 300.0, token(1190385452) to 400.0),
        )
        val views = params.mapIndexed { id, (type, args) -> activity.engine.platformViews.create(activity, token(type), id, args).javaClass }
        assertEquals(listOf(LivenessPlatformView::class.java, BarcodeScannerView::class.java, FacePreviewView::class.java), views)
    }

    @Test
    fun pdfViewStopsAtItsHiddenPromptColour() {
        PdfPluginJobs.promptColour(false)
        assertTrue(runCatching { pdfView(1, plainPdf) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun pdfFromBase64OpensAtOnce() {
        PdfPluginJobs.promptColour(true)
        val view = pdfView(1, plainPdf)
        assertEquals(activity.cacheDir, view.pdfFile!!.parentFile)
        assertEquals(1, view.pdfView.pageCount)
        assertNull(view.passwordLayout.parent)
    }

    @Test
    fun protectedPdfFromUrlAsksForItsPassword() {
        PdfPluginJobs.promptColour(true)
        val server = PdfPluginJobs.serve(File("examples/pdf-protected.pdf"), 0)
        val view = pdfView(2, mapOf(token(1094822295) to "http://127.0.0.1:${server.address.port}/pdf-protected.pdf"))
        waitFor { view.pdfFile != null }
        server.stop(0)
        assertEquals(activity.cacheDir, view.pdfFile!!.parentFile)
        assertEquals(view.container, view.passwordLayout.parent)
        assertEquals(0, view.pdfView.pageCount)

        view.passwordField.setText("wrong")
        view.passwordLayout.getChildAt(2).performClick()
        assertEquals(activity.getString(R.string.pdf_invalid_password), ShadowToast.getTextOfLatestToast())
        assertEquals(token(475081675), view.passwordField.text.toString())
        view.passwordField.setText("secret")
        view.passwordLayout.getChildAt(2).performClick()
        assertNull(view.passwordLayout.parent)
        assertEquals(2, view.pdfView.pageCount)
    }

    @Test
    fun vibratesOnce() {
        assertEquals("success(${token(1730756019)})", ask(1934345098, token(660441846)))
        assertEquals(300L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
        assertEquals("notImplemented", ask(1934345098, "other"))
    }

    @Test
    fun contactsAreReadAndDeleted() {
        val contacts = DeviceContacts.install().apply { rows.putAll(mapOf("1" to "Ada", "2" to "Alan", "3" to "Grace")) }
        val (id, name) = token(1691451736) to token(42078111)
        assertEquals("success([{$id=1, $name=Ada}, {$id=2, $name=Alan}, {$id=3, $name=Grace}])", ask(1946556436, "getContacts"))
        assertEquals("success(null)", ask(1946556436, "deleteContacts", listOf("1", "3")))
        assertEquals(mapOf("2" to "Alan"), contacts.rows)
        assertEquals("success(null)", ask(1946556436, "deleteContacts", emptyList<String>()))
        assertEquals(mapOf("2" to "Alan"), contacts.rows)
    }

    @Test
    fun alarmIsSetAndCancelled() {
        val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
        assertEquals("success(null)", ask(685189353, "setAlarm", mapOf("id" to 7, "time" to 1_767_261_600_000L)))
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(1_767_261_600_000L, alarm.triggerAtTime)
        assertEquals(LaunchActivity::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertEquals("success(null)", ask(685189353, "cancelAlarm", mapOf("id" to 7)))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
