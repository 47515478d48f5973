package ai.advance.sdk

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import device.DeviceType
import deviceinfo.DeviceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import start.HostSetup
import util.JsonUtil

@RunWith(RobolectricTestRunner::class)
class GuardianSdkTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun level(): Int = ReflectionHelpers.getStaticField(DeviceHelper::class.java, "level")

    private fun waitForLevel() {
        for (i in 0 until 100) if (level() >= 0) return else Thread.sleep(20)
    }

    @Test
    fun initStartsTheInitTaskOnceAndKeepsTheApplicationAndScreen() {
        JsonUtil.initialized = false
        ReflectionHelpers.setStaticField(DeviceHelper::class.java, "level", -1)
        GuardianSdk.initGuardianSDK(app)
        waitForLevel()
        assertTrue("the init task rated the device", level() >= 0)
        assertSame(app, GuardianSdk.getApplicationContext())

        ReflectionHelpers.setStaticField(DeviceHelper::class.java, "level", -1)
        JsonUtil.screenWidth = 0
        GuardianSdk.initGuardianSDK(app)
        Thread.sleep(200)
        assertEquals("no second init task", -1, level())
        assertEquals(app.resources.displayMetrics.widthPixels, JsonUtil.screenWidth)
    }

    @Test
    fun userLogSwitchesAndDeviceType() {
        GuardianSdk.bindUser("alice")
        assertEquals("alice", GuardianSdk.getUserId())

        GuardianSdk.setLogPrefix("guardian")
        GuardianSdk.setLogEnable(false)
        JsonUtil.log("off")
        GuardianSdk.setLogEnable(true)
        GuardianSdk.setDebugLogEnable(true)
        JsonUtil.log("debug")
        GuardianSdk.setDebugLogEnable(false)
        JsonUtil.log("info")
        assertEquals(listOf(Log.DEBUG to "debug", Log.INFO to "info"), ShadowLog.getLogsForTag("guardian").map { it.type to it.msg })

        GuardianSdk.setDeviceType(DeviceType.Emulator)
        assertTrue(GuardianSdk.isEmulator)
        GuardianSdk.setDeviceType(DeviceType.Phone)
        assertFalse(GuardianSdk.isEmulator)
    }

    @Test
    fun networkIsEnabledOnlyForAConnectedWifiOrMobileNetwork() {
        GuardianSdk.initGuardianSDK(app)
        HostSetup.services(app)
        val shadow = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun network(type: Int, connected: Boolean) = ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
            if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED)
        val cases = listOf(
            network(ConnectivityManager.TYPE_WIFI, true) to true,
            network(ConnectivityManager.TYPE_MOBILE, true) to true,
            network(ConnectivityManager.TYPE_WIFI, false) to false,
            network(ConnectivityManager.TYPE_BLUETOOTH, true) to false,
            null to false)
        for ((info, enabled) in cases) {
            shadow.setActiveNetworkInfo(info)
            assertEquals(info.toString(), enabled, GuardianSdk.isNetworkEnable())
        }
    }
}
