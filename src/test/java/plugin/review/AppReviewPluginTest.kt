package plugin.review

import android.content.Intent
import android.os.Looper
import app.engine.DartMessenger
import app.engine.PlatformViewRegistry
import app.parcel.StringTable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plugins.FlutterPluginBinding
import reviewing.ReviewService
import start.HostSetup

@RunWith(RobolectricTestRunner::class)
class AppReviewPluginTest {
    private val channel = StringTable.get(622756517)
    private val isAvailable = StringTable.get(724015990)
    private val requestReview = StringTable.get(584661552)
    private val openStore = StringTable.get(1338579208)

    @After
    fun playStoreAnswersNoMore() {
        ReviewService.available = false
        ReviewService.launched.clear()
    }

    private fun DartMessenger.ask(method: String) =
        call(channel, method, null).also { shadowOf(Looper.getMainLooper()).idle() }.reply

    @Test
    fun dartAsksForReviewsAndTheStoreListing() {
        val activity = HostSetup.launch(Intent()).create().start().resume().get()
        val messenger = activity.engine.executor.messenger

        assertEquals("success(false)", messenger.ask(isAvailable))
        assertEquals("error(${StringTable.get(859938795)}, Review error -1, null)", messenger.ask(requestReview))
        ReviewService.available = true
        assertEquals("success(true)", messenger.ask(isAvailable))
        assertEquals("success(null)", messenger.ask(requestReview))
        assertEquals(listOf("app.parcel over app.parcel.LaunchActivity"), ReviewService.launched)

        assertEquals("success(null)", messenger.ask(openStore))
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(StringTable.get(388289127), store.action)
        assertEquals(StringTable.get(1383776458) + "app.parcel", store.dataString)
        assertEquals("notImplemented", messenger.ask("other"))
    }

    @Test
    fun callsAreRefusedWithoutActivityOrContext() {
        val activity = HostSetup.launch(Intent()).create().start().resume().get()
        val messenger = activity.engine.executor.messenger
        ReviewService.available = true
        activity.engine.plugins.detachFromActivity()
        val noActivity = "error(${StringTable.get(1628140730)}, ${StringTable.get(314069726)}, null)"
        assertEquals(noActivity, messenger.ask(requestReview))
        assertEquals(noActivity, messenger.ask(openStore))
        assertEquals("success(false)", messenger.ask(isAvailable))
        assertEquals(emptyList<String>(), ReviewService.launched)

        // with neither, the missing context is the error reported
        val alone = DartMessenger()
        AppReviewPlugin().apply { onAttachedToEngine(FlutterPluginBinding(activity, alone, PlatformViewRegistry())) }.context = null
        assertEquals("error(${StringTable.get(1628140730)}, ${StringTable.get(1321567362)}, null)", alone.ask(requestReview))
    }
}
