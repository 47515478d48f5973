package barcodescanner

import android.content.Intent
import android.media.Image
import app.engine.DartMessenger
import app.parcel.LaunchActivity
import app.parcel.StringTable
import camera.PreviewUseCase
import java.nio.ByteBuffer
import com.pingan.ai.face.manager.PaFaceSecureDetectorManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import session.DetectorSession
import start.FaceFrames
import start.HostSetup

@RunWith(RobolectricTestRunner::class)
class FacePreviewViewTest {
    private val channel = StringTable.decode(709982438)
    private val detector = PaFaceSecureDetectorManager.getInstance()
    private lateinit var controller: ActivityController<LaunchActivity>
    private lateinit var messenger: DartMessenger
    private lateinit var view: FacePreviewView
    private val size = mapOf(StringTable.decode(1191358428) to 300.0, StringTable.decode(1190385452) to 400.0)

    @Before
    fun createView() {
        detector.stopFaceDetect()
        detector.release()
        DetectorSession.instance.cameras.unbindAll()
        controller = HostSetup.launch(Intent()).create().start().resume()
        messenger = controller.get().engine.executor.messenger
        view = FacePreviewView(controller.get(), controller.get(), messenger, size)
    }

    private fun call(method: Int, args: Any? = null): String? =
        messenger.call(channel, StringTable.decode(method), args).reply.also { ShadowLooper.idleMainLooper() }

    /** What went to Dart on the view's channel by that method. */
    private fun toDart(method: Int) =
        messenger.toDart.filter { it.channel == channel && it.method == StringTable.decode(method) }.map { it.arguments }

    @Test
    fun callsDriveTheCameraAndDetectionAndCallbacksReachDart() {
        assertEquals("success(1116818664)", call(1323621096, 1003))
        assertTrue(detector.isInitSuccess && detector.isHasStart)
        assertEquals(21, FaceFrames.feed(21))
        assertTrue(toDart(430236528).all { it == 1003 })
        assertEquals(listOf(2001, 2001, 2001), toDart(845554531))
        FaceFrames.feed(1, "eyes=0.1")
        assertEquals(emptyList<Any>(), toDart(978122865))
        FaceFrames.feed(1)
        assertEquals(1.0f, toDart(2011013376).last())
        assertTrue(toDart(978122865).single().toString().startsWith("iVBORw0KGgo"))
        assertEquals(0, FaceFrames.feed(1))

        assertEquals("success(1824339267)", call(111776077, 1002))
        assertEquals(2, FaceFrames.feed(2))
        assertEquals("success(126012964)", call(328720716))
        assertFalse(detector.isHasStart)
        assertEquals(0, FaceFrames.feed(1))
        assertEquals("success(681046175)", call(288547850))
        assertTrue(detector.isHasStart)
        assertEquals("success(562461246)", call(843229877))
        assertEquals(0, FaceFrames.feed(1))
        assertEquals("notImplemented", call(0))
    }

    @Test
    fun pauseBeforeTheDetectorAndTheStartWithoutObserverAreAnswered() {
        assertEquals("success(null)", call(843229877))
        assertEquals("success(null)", call(2123478462, 1001))
    }

    @Test
    fun disposeReleasesTheObserverAndTimer() {
        call(1323621096, 1001)
        view.dispose()
        controller.pause().resume()
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals(emptyList<Any>(), toDart(1883927111))
    }

    @Test
    fun readOnlyInterleavedChromaIsConvertedWithoutAnError() {
        call(1323621096, 1001)
        // VU interleaved in one read-only buffer, as cameras often give it: U starts one byte in.
        val vu = ByteBuffer.wrap(ByteArray(640 * 480 / 2) { -128 }).asReadOnlyBuffer()
        val planes = listOf(ByteBuffer.wrap(FaceFrames.luma()), vu.position(1).slice(), vu.position(0))
            .mapIndexed { i, buffer ->
                object : Image.Plane() {
                    override fun getRowStride() = 640
                    override fun getPixelStride() = if (i == 0) 1 else 2
                    override fun getBuffer() = buffer
                }
            }.toTypedArray<Image.Plane>()
        val image = object : Image() {
            init { mIsImageValid = true }
            override fun getFormat() = 35
            override fun getWidth() = 640
            override fun getHeight() = 480
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = planes
            override fun close() {}
        }
        assertEquals(1, DetectorSession.instance.cameras.feed(image, 0).size)
        FaceFrames.settle()
        assertEquals(emptyList<Any>(), toDart(1883927111))
    }

    @Test
    fun lifecycleObserverPausesAndResumes() {
        call(1323621096, 1001)
        controller.pause()
        assertFalse(detector.isHasStart)
        assertEquals(0, FaceFrames.feed(1))
        controller.resume()
        ShadowLooper.idleMainLooper()
        assertTrue(detector.isHasStart)
        assertEquals(1, FaceFrames.feed(1))
    }

    @Test
    fun timeoutStopsDetectionAndTellsDart() {
        call(2123478462, 1001)
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS)
        assertEquals(1000L, view.remainingTimeout)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf<Any>(30000L), toDart(1883927111))
        assertFalse(detector.isHasStart)
        assertEquals(0, FaceFrames.feed(1))
    }

    @Test
    fun aSecondViewStartedWhileTheFirstRunsCompletesItsMotionOnItsPreview() {
        call(1323621096, 1003)
        FaceFrames.feed(10)
        val second = FacePreviewView(controller.get(), controller.get(), messenger, size)
        assertEquals("success(1116818664)", call(1323621096, 1003))
        val preview = DetectorSession.instance.cameras.bound.single().useCases.filterIsInstance<PreviewUseCase>().single()
        assertSame(second.previewView.surfaceProvider, preview.getSurfaceProvider())
        FaceFrames.feed(13)
        FaceFrames.feed(1, "eyes=0.1")
        FaceFrames.feed(1)
        assertTrue(toDart(978122865).single().toString().startsWith("iVBORw0KGgo"))
    }
}
