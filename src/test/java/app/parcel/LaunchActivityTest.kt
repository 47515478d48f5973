package app.parcel

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import app.handler.DeepLinkState
import app.jalnelin.JalneLinPlugin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import start.HostSetup

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {
    private val secureExtra = StringTable.lookup(539999438)
    private val secureOn = StringTable.lookup(1427093237)
    private val secureOff = StringTable.lookup(1762258910)
    private val mainChannel = StringTable.lookup(1069975452)
    private val linkChannel = StringTable.lookup(357278693)

    @Before
    fun clearState() {
        DeepLinkState.pendingTarget = null
        DeepLinkState.channel = null
    }

    @After
    fun restoreSdk() = ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)

    private fun started(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<LaunchActivity> =
        HostSetup.launch(intent).create().start().resume()

    private fun secure(activity: LaunchActivity) =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

    private fun toDart(activity: LaunchActivity) =
        activity.engine.executor.messenger.toDart.map { it.channel + " " + it.method + " " + it.arguments }

    @Test
    fun runsItsWholeLifecycleWithPluginsAndChannels() {
        val controller = started()
        val activity = controller.get()
        assertTrue(activity.engine.plugins.plugins.containsKey(JalneLinPlugin::class.java))
        val messenger = activity.engine.executor.messenger
        assertTrue(messenger.hasHandler(mainChannel) && messenger.hasHandler(linkChannel))
        assertTrue(messenger.hasHandler(StringTable.get(1209940314)))
        val notifications = activity.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications!!.getNotificationChannel(StringTable.lookup(692375380)))
        controller.pause().stop().destroy()
        assertTrue(activity.isDestroyed)
        assertTrue(activity.engine.plugins.plugins.isEmpty())
        assertFalse(messenger.hasHandler(StringTable.get(1209940314)))
    }

    @Test
    fun secureWindowFollowsTheExtraAndTheStoredValue() {
        val prefs = { c: Context -> c.getSharedPreferences(StringTable.lookup(708534384), Context.MODE_PRIVATE) }
        assertTrue(secure(started().get()))

        val off = started(Intent().putExtra(secureExtra, secureOff)).get()
        assertFalse(secure(off))
        assertEquals(secureOff, prefs(off).getString(StringTable.lookup(387465616), null))
        // no extra, and an unaccepted value: the stored value applies
        assertFalse(secure(started().get()))
        assertFalse(secure(started(Intent().putExtra(secureExtra, "other")).get()))

        assertTrue(secure(started(Intent().putExtra(secureExtra, " $secureOn ")).get()))
        assertTrue(secure(started().get()))
    }

    @Test
    fun displayChangesSendTheWarningsToDart() {
        val activity = started().get()
        val added = ShadowDisplayManager.addDisplay("w400dp-h300dp")
        ShadowLooper.idleMainLooper()
        ShadowDisplayManager.changeDisplay(added, "w500dp-h400dp")
        ShadowLooper.idleMainLooper()
        assertFalse(toDart(activity).contains("$mainChannel ${StringTable.lookup(19943452)} null"))
        ShadowDisplayManager.removeDisplay(added)
        ShadowLooper.idleMainLooper()
        assertTrue(toDart(activity).contains("$mainChannel ${StringTable.lookup(19943452)} null"))

        // secure mode off: no warning
        val open = started(Intent().putExtra(secureExtra, secureOff)).get()
        open.checkDisplay(12345)
        assertTrue(toDart(open).isEmpty())
    }

    @Test
    fun destroyedActivityHearsNoDisplayChange() {
        val controller = started()
        controller.pause().stop().destroy()
        ShadowDisplayManager.removeDisplay(ShadowDisplayManager.addDisplay("w400dp-h300dp"))
        ShadowLooper.idleMainLooper()
        assertTrue(toDart(controller.get()).isEmpty())
    }

    @Test
    fun deepLinksSetThePendingTargetOrGoToDart() {
        val link = "exampleapp://widget/action/home/scan"
        val controller = started(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        assertEquals("/home/scan", DeepLinkState.pendingTarget)
        val messenger = controller.get().engine.executor.messenger
        assertEquals("success(/home/scan)", messenger.call(linkChannel, "pendingTarget", null).reply)
        assertEquals("success(null)", messenger.call(linkChannel, "pendingTarget", null).reply)

        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://widget/action/home/payBill")))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://widget/action/home/none")))
        assertEquals(listOf("$linkChannel ${StringTable.lookup(1102391275)} /home/payBill"), toDart(controller.get()))
        assertNull(DeepLinkState.pendingTarget)
    }

    @Test
    fun channelHandlersScreenRecordingAndTouchThrottle() {
        val activity = started().get()
        val messenger = activity.engine.executor.messenger
        assertEquals("success(true)", messenger.call(mainChannel, "isSecureMode", null).reply)
        assertEquals("success(null)", messenger.call(mainChannel, "refreshDisplays", null).reply)
        assertEquals("notImplemented", messenger.call(mainChannel, "other", null).reply)
        assertEquals("notImplemented", messenger.call(linkChannel, "other", null).reply)

        val warning = "$mainChannel ${StringTable.lookup(1495664184)} null"
        activity.screenRecordingCallback.accept(WindowManager.SCREEN_RECORDING_STATE_NOT_VISIBLE)
        assertFalse(toDart(activity).contains(warning))
        activity.screenRecordingCallback.accept(WindowManager.SCREEN_RECORDING_STATE_VISIBLE)
        assertEquals(1, toDart(activity).count { it == warning })

        // below API 31 an obscured touch is swallowed and the action runs at most every 100 ms
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        val now = SystemClock.uptimeMillis()
        val pointer = arrayOf(MotionEvent.PointerProperties().apply { id = 0 })
        val coords = arrayOf(MotionEvent.PointerCoords().apply { x = 1f; y = 1f })
        val touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, pointer, coords, 0, 0, 1f, 1f, 0, 0, 0,
            MotionEvent.FLAG_WINDOW_IS_OBSCURED)
        assertFalse(activity.dispatchTouchEvent(touch))
        assertFalse(activity.dispatchTouchEvent(touch))
        assertEquals(2, toDart(activity).count { it == warning })
        activity.throttle.lastTime -= 100
        activity.dispatchTouchEvent(touch)
        assertEquals(3, toDart(activity).count { it == warning })
    }
}
