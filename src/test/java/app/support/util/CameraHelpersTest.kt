package app.support.util

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC
import android.util.Size
import app.camera.model.CameraBinding
import app.camera.model.CameraConfigs
import app.camera.model.CameraInfo
import app.camera.model.CameraInternal
import app.camera.model.CameraRepository
import app.camera.model.ConfigSource
import app.camera.model.SizeTier
import app.camera.model.StreamSpec
import app.camera.model.StreamType
import app.camera.model.StreamUseCase
import app.camera.model.SurfaceSizeDefinition
import app.camera.observe.SessionListener
import app.camera.selection.CameraSelection
import app.camera.session.CaptureException
import app.executor.ExecutorProvider
import app.parcel.StringTable
import app.time.TimeSource
import camera.PreviewUseCase
import com.google.firebase.messaging.s_2
import R.CameraContext
import R.CaptureParams
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import usecases.CameraUseCase
import usecases.StillCapture

@RunWith(RobolectricTestRunner::class)
class CameraHelpersTest {
    private fun camera(id: String, maxStreams: Int) = CameraInternal(CameraInfo(id,
        ShadowCameraCharacteristics.newCameraCharacteristics().also { shadowOf(it).set(REQUEST_MAX_NUM_OUTPUT_PROC, maxStreams) }))

    @After
    fun reset() {
        CameraSessionConfigurer.cameraComponent = null
    }

    @Test
    fun cameraSelectionListsThePrimaryFirstWithItsCompatibility() {
        val primary = CameraBinding(camera("0", 3).getCameraInfo(), CameraConfigs("primary"))
        val secondary = CameraBinding(camera("1", 3).getCameraInfo(), CameraConfigs("secondary"))
        assertEquals(CameraSelection(listOf("0", "1"), "primary"), CameraSelectionFactory.createCameraSelection(primary, secondary))
        assertEquals(CameraSelection(listOf("0"), "primary"), CameraSelectionFactory.createCameraSelection(primary, null))
    }

    @Test
    fun sessionConfigurerNeedsItsComponentThenAttachesWhatTheCameraCanStream() {
        val back = camera("0", 2)
        val single = camera("1", 1)
        val params = CaptureParams(listOf(PreviewUseCase(), StillCapture()))
        val unset = assertThrows(IllegalStateException::class.java) {
            CameraSessionConfigurer.configureSession(back.getCameraInfo(), params, null)
        }
        assertEquals(StringTable.decode(600371041), unset.message)

        CameraSessionConfigurer.cameraComponent = s_2().apply {
            a = CameraRepository(back, single)
            b = ExecutorProvider()
            c_3 = CameraContext()
            d_3 = TimeSource()
        }
        val attached = ArrayList<CameraUseCase>()
        val listener = SessionListener { attached.add(it) }
        CameraSessionConfigurer.configureSession(back.getCameraInfo(), params, listener)
        assertSame(CameraConfigs.DEFAULT, back.extendedConfig)
        assertEquals(params.useCases, attached)
        // the listener is unbound afterwards, also when the camera can't take the surfaces
        assertTrue(params.useCases.all { it.sessionListener == null })
        val failure = assertThrows(CaptureException::class.java) {
            CameraSessionConfigurer.configureSession(single.getCameraInfo(), params, listener)
        }
        assertTrue(failure.cause is IllegalArgumentException)
        assertTrue(params.useCases.all { it.sessionListener == null })
    }

    @Test
    fun streamSpecTakesTheTierThatHoldsTheSize() {
        val yuv = ImageFormat.YUV_420_888
        val sizes = SurfaceSizeDefinition(Size(640, 480), Size(1920, 1080), Size(3840, 2160), mapOf(yuv to Size(1280, 720)),
            mapOf(yuv to Size(1920, 1440)), mapOf(yuv to Size(4000, 3000)), mapOf(yuv to Size(8000, 6000)))
        val useCase = StreamUseCase(1)
        fun tier(width: Int, height: Int, level: Int = 0, source: ConfigSource = ConfigSource.CAPTURE_SESSION_TABLES) =
            StreamSpecFactory.selectStreamSpec(yuv, Size(width, height), sizes, level, source, useCase).size
        assertEquals(StreamSpec(StreamType.YUV, SizeTier.VGA, useCase),
            StreamSpecFactory.selectStreamSpec(yuv, Size(320, 240), sizes, 0, ConfigSource.CAPTURE_SESSION_TABLES, useCase))
        assertEquals(StreamType.PRIV, StreamSpecFactory.selectStreamSpec(ImageFormat.PRIVATE, Size(320, 240), sizes, 0,
            ConfigSource.CAPTURE_SESSION_TABLES, useCase).type)
        // by area, the smallest tier first
        assertEquals(SizeTier.PREVIEW, tier(1920, 1080))
        assertEquals(SizeTier.RECORD, tier(3000, 2000))
        assertEquals(SizeTier.MAXIMUM, tier(4000, 3000))
        assertEquals(SizeTier.ULTRA_MAXIMUM, tier(8000, 6000))
        assertEquals(SizeTier.ULTRA_MAXIMUM, tier(4000, 3000, level = 2))
        assertEquals(SizeTier.NOT_SUPPORT, tier(9000, 6000))
        // hardware level 1 knows only 720p and 1440p
        assertEquals(SizeTier.S720P_16_9, tier(640, 480, level = 1))
        assertEquals(SizeTier.S1440P_4_3, tier(1920, 1080, level = 1))
        assertEquals(SizeTier.NOT_SUPPORT, tier(3840, 2160, level = 1))
        // the feature-combination table takes exact sizes only
        assertEquals(SizeTier.S720P_16_9, tier(1280, 720, source = ConfigSource.FEATURE_COMBINATION_TABLE))
        assertEquals(SizeTier.MAXIMUM, tier(4000, 3000, source = ConfigSource.FEATURE_COMBINATION_TABLE))
        assertEquals(SizeTier.NOT_SUPPORT, tier(1920, 1080, source = ConfigSource.FEATURE_COMBINATION_TABLE))
    }
}
