package app.sdk.views

import aai.liveness.LivenessView
import android.app.Activity
import app.liveness.DetectState
import app.liveness.FrameListener
import app.parcel.StringTable
import callbacks.LivenessCallbackHolder
import face.liveness.view.FaceLivenessView
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLooper
import start.LivenessViewJobs

@RunWith(RobolectricTestRunner::class)
class LivenessViewsTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ShadowCamera.clearCameraInfo()
        LivenessViewJobs.ovalColours(true)
    }

    @Test
    fun livenessViewStopsAtItsOvalColoursAndBehindThemSwitchesItsSoundAndClosesTheCaptureCamera() {
        LivenessViewJobs.ovalColours(false)
        assertTrue(runCatching { LivenessView(activity, null) }.exceptionOrNull() is IllegalArgumentException)
        LivenessViewJobs.ovalColours(true)
        val view = LivenessView(activity, null).apply { setSoundRawId(0x7f0f0001) }
        activity.setContentView(view)
        view.setSoundPlayEnable(false)
        view.playSound()
        assertFalse(view.cameraPreview.soundPlayer.handler.hasMessages(1500))
        view.setSoundPlayEnable(true)
        view.playSound()
        assertTrue(view.cameraPreview.soundPlayer.handler.hasMessages(1500))

        val rotations = mutableListOf<Any>()
        view.cameraPreview.detector = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FrameListener::class.java)) { _, method, args ->
            if (method.name == "onYuvFrame") rotations.add(args[0])
            null
        } as FrameListener
        val capture = MaxAreaSizeSelector(activity).also { view.cameraView = it; view.addView(it); it.startPreview(0, null) }
        val camera = capture.camera
        val task = DetectorTask(LivenessCallbackHolder(11, view), 90, ByteArray(6), capture.previewSize)
        view.stopCameraAndRun("done", task)
        ShadowLooper.idleMainLooper()
        assertNull(view.cameraView)
        assertTrue(shadowOf(camera).isReleased)
        assertEquals(2, view.childCount)
        view.stopCameraAndRun("again", task)
        assertEquals(listOf<Any>(90, 90), rotations)
    }

    @Test
    fun previewSizeFollowsTheAspectTiersAndTheMinimumAndTheCaptureCameraTakesTheLargest() {
        fun chosen(min: String?, vararg sizes: String): String {
            LivenessViewJobs.cameraSizes(0, *sizes)
            LivenessViewJobs.nativeConfig("getMinResolutionWidth" to min?.substringBefore('x')?.toInt(), "getMinResolutionHeight" to min?.substringAfter('x')?.toInt())
            var refused = false
            val selector = PreviewSizeSelector(activity).apply { setOnResolutionTooLowCallback { refused = true } }
            selector.startPreview(0, null)
            ShadowLooper.idleMainLooper()
            val previewing = shadowOf(selector.camera).isPreviewing
            selector.closeCamera(null)
            return selector.previewSize.let { "${it.width}x${it.height}" } + if (refused && !previewing) " refused" else ""
        }
        assertEquals("640x480", chosen(null, "320x240", "1280x720", "640x480", "800x800"))
        assertEquals("800x800", chosen(null, "320x240", "1280x720", "800x800"))
        assertEquals("320x240", chosen(null, "320x240", "1280x720"))
        // upright, a size's height is held against the minimum's width
        assertEquals("1920x1440", chosen("1280x720", "640x480", "1280x720", "1600x1600", "1920x1440"))
        assertEquals("1600x1600", chosen("1280x720", "1280x720", "2560x1440", "1600x1600"))
        assertEquals("640x480 refused", chosen("1280x720", "640x480", "1280x720"))
        LivenessViewJobs.nativeConfig("getMinResolutionWidth" to null, "getMinResolutionHeight" to null)

        LivenessViewJobs.cameraSizes(0, "1280x720", "1280x960", "640x480")
        val capture = MaxAreaSizeSelector(activity).apply { startPreview(0, null) }
        assertEquals("1280x960", capture.previewSize.let { "${it.width}x${it.height}" })
        capture.closeCamera(null)
    }

    @Test
    fun bridgeSetsTheOvalFromItsFirstBoundsAndTheHiddenPropertyNamesKeepItThere() {
        val view = LivenessView(activity, null)
        val bridge = LivenessEventBridge(view, FaceLivenessView(activity, null, 0))
        val oval = view.overlayView
        fun bounds(xMax: Double, xMin: Double, yMax: Double) =
            JSONObject(mapOf(StringTable.get(1520984093) to xMax, StringTable.get(1430506014) to xMin, StringTable.get(431271910) to yMax)).toString()
        bridge.onMessage(bounds(.85, .15, .8))
        assertEquals(listOf(.85f, .15f, .8f, false), listOf(oval.ellipseXMax, oval.ellipseXMin, oval.ellipseYMax, oval.fillBackground))
        bridge.onMessage(bounds(.75, .25, .7))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf(.85f, .15f, .8f), listOf(oval.ellipseXMax, oval.ellipseXMin, oval.ellipseYMax))

        bridge.onPhaseChanged(DetectState.NEAR_FACE_CALIBRATE, DetectState.NEAR_FACE_CAPTURE)
        assertEquals(listOf(oval.lineSegmentColor, true), listOf(oval.ellipsePaint.color, oval.pendingRedraw))
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(oval.pendingRedraw)
        bridge.onPhaseChanged(DetectState.NEAR_FACE_CAPTURE, DetectState.MOTION_DETECTION_EYE_BLINK)
        assertEquals(oval.ellipseColor, oval.ellipsePaint.color)

        bridge.onMessage(null)
        assertEquals(listOf(-1f, true), listOf(oval.ellipseXMax, oval.fillBackground))
    }
}
