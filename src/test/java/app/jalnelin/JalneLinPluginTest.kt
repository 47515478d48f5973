package app.jalnelin

import android.view.WindowManager
import app.parcel.StringTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import start.HostSetup
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import engineimpl.ActivityConnection
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class JalneLinPluginTest {
    @Test
    fun dartSetsAndClearsTheSecureFlag() {
        val activity = HostSetup.launch(Intent()).create().start().resume().get()
        val messenger = activity.engine.executor.messenger
        val channel = StringTable.get(1209940314)
        val method = StringTable.get(1787445686)
        val secure = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }

        assertEquals("success(null)", messenger.call(channel, method, false).reply)
        assertFalse(secure())
        assertEquals("success(null)", messenger.call(channel, method, true).reply)
        assertTrue(secure())
        assertEquals("notImplemented", messenger.call(channel, "other", true).reply)
        assertTrue(runCatching { messenger.call(channel, method, "yes") }.exceptionOrNull() is ClassCastException)
    }

    @Test
    fun aConfigChangeMovesTheHandlerToTheNewActivity() {
        val activity = HostSetup.launch(Intent()).create().start().resume().get()
        val plugin = activity.engine.plugins.plugins[JalneLinPlugin::class.java] as JalneLinPlugin
        val recreated = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        plugin.onDetachedFromActivityForConfigChanges()
        plugin.onReattachedToActivityForConfigChanges(ActivityConnection(recreated))

        val reply = activity.engine.executor.messenger.call(StringTable.get(1209940314), StringTable.get(1787445686), true).reply
        assertEquals("success(null)", reply)
        assertTrue(recreated.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }
}
