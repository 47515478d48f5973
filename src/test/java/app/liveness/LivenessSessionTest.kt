package app.liveness

import android.app.Activity
import android.hardware.Camera
import android.os.Looper
import app.sdk.FaceNativeBridge
import app.sdk.views.PreviewSizeSelector
import events.EventLogger
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers
import start.HostSetup

@RunWith(RobolectricTestRunner::class)
class LivenessSessionTest {
    @Test
    fun aSessionChecksTheDeviceThenTheLicenceAuthWhichIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        HostSetup.services(app)
        HostSetup.reporter(app, "http://127.0.0.1:9")
        FaceSdk.clearCache()
        ReflectionHelpers.setStaticField(SdkConfig::class.java, "config", null)
        ShadowCamera.clearCameraInfo()
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DetectionListener::class.java), InvocationHandler { _, method, args ->
            calls.add(method.name + (args?.toList() ?: emptyList<Any?>()))
            null
        }) as DetectionListener

        val controller = LivenessController(activity, PreviewSizeSelector(activity), EventLogger("s-1"), listener)
        controller.finishCollecting()
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (calls.any { it.startsWith("onDetectorInitComplete") }) break
            Thread.sleep(20)
        }

        assertEquals("onDetectorInitStart[]", calls.first())
        val refusal = calls.single { it.startsWith("onDetectorInitComplete") }
        assertTrue(refusal, refusal.startsWith("onDetectorInitComplete[false, " + ReportCode.AUTH_NETWORK_ERROR.name))
        assertFalse(FaceSdk.isSuccess())
        assertTrue(FaceSdk.getErrorCode().startsWith(ReportCode.AUTH_NETWORK_ERROR.name))
        assertNull("no key is made", FaceNativeBridge.getStoredKey())
        controller.finishLiveness()
    }
}
