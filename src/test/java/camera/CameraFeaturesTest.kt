package camera

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES
import android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES
import android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DYNAMIC_RANGE_TEN_BIT
import android.hardware.camera2.CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES
import android.hardware.camera2.CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_DEFAULT
import android.hardware.camera2.CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW
import android.hardware.camera2.CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_STILL_CAPTURE
import android.util.Range
import app.camera.model.CameraInfo
import app.camera.model.SizeTier
import app.camera.model.StreamSpec
import app.camera.model.StreamType
import app.camera.model.StreamUseCase
import camera.features.CameraFeatureResolver
import camera.features.CameraFeatureResolver.Companion.resolveFeatureGroup
import camera.features.Registrar
import components.ComponentContainer
import events.CodedEvent
import feature.FpsRangeFeature
import feature.ImageFormatFeature
import grouping.UseCaseKind
import integrity.IntegrityGlobals
import loading.VersionSource
import R.CaptureParams
import R.CaptureSession
import R.StreamUseCaseChecker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import support.StartAction
import support.SupportConfig
import support.TypeMapper
import ui.TintConstants
import usecases.CameraUseCase
import usecases.StillCapture
import javax.crypto.KeyAgreement

@RunWith(RobolectricTestRunner::class)
class CameraFeaturesTest {
    private fun characteristics(vararg values: Pair<CameraCharacteristics.Key<*>, Any>) =
        ShadowCameraCharacteristics.newCameraCharacteristics().also { camera ->
            @Suppress("UNCHECKED_CAST")
            values.forEach { (key, value) -> shadowOf(camera).set(key as CameraCharacteristics.Key<Any>, value) }
        }

    private val fps60 = CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES to arrayOf(Range(30, 30), Range(60, 60))
    private val tenBit = REQUEST_AVAILABLE_CAPABILITIES to intArrayOf(REQUEST_AVAILABLE_CAPABILITIES_DYNAMIC_RANGE_TEN_BIT)

    @Test
    fun featureGroupHoldsTheFeaturesWhoseUseCasesAreBound() {
        val camera = CameraInfo("0", characteristics(fps60, tenBit))
        val fps = FpsRangeFeature()
        val jpegR = ImageFormatFeature()
        assertNull(resolveFeatureGroup(CaptureParams(listOf(PreviewUseCase())), camera))
        // without a still capture a preferred image format is left out
        val noStill = CaptureParams(listOf(PreviewUseCase()), setOf(fps), listOf(jpegR))
        assertEquals(setOf(fps), resolveFeatureGroup(noStill, camera)!!.features)
        // a video capture serves the fps range as a preview does
        val video = CaptureParams(listOf(CameraUseCase(UseCaseKind.VIDEO_CAPTURE), StillCapture()), setOf(fps), listOf(jpegR))
        assertEquals(setOf(fps, jpegR), resolveFeatureGroup(video, camera)!!.features)
    }

    @Test
    fun featureGroupFailuresNameTheirCause() {
        val camera = CameraInfo("0", characteristics(tenBit))
        fun failure(params: CaptureParams) =
            assertThrows(IllegalArgumentException::class.java) { resolveFeatureGroup(params, camera) }.message
        assertEquals("IMAGE_CAPTURE must be added for ImageFormatFeature(imageCaptureOutputFormat=JPEG_R)",
            failure(CaptureParams(listOf(PreviewUseCase()), setOf(ImageFormatFeature()))))
        assertEquals("PREVIEW or VIDEO_CAPTURE must be added for FpsRangeFeature(minFps=60, maxFps=60)",
            failure(CaptureParams(listOf(StillCapture()), setOf(FpsRangeFeature()))))
        // an unsupported use case is named before a missing one
        val analysis = CameraUseCase(UseCaseKind.UNDEFINED)
        assertEquals("$analysis is not supported", failure(CaptureParams(listOf(analysis), setOf(ImageFormatFeature()))))
        // this camera has no 60 fps range
        assertEquals("Feature group is not supported", failure(CaptureParams(listOf(PreviewUseCase()), setOf(FpsRangeFeature()))))
    }

    @Test
    fun factoryRolesFollowTheVariant() {
        val context = RuntimeEnvironment.getApplication()
        val versions = object : VersionSource {
            var preferred = 3
            var fallback = 2
            override fun getPreferredVersion(context: android.content.Context, libName: String?, force: Boolean) = preferred
            override fun getFallbackVersion(context: android.content.Context, libName: String?) = fallback
        }
        val resolver = CameraFeatureResolver(0)
        assertEquals(1, resolver.loadLibrary(context, "module", versions).selection)
        versions.preferred = 0
        resolver.loadLibrary(context, "module", versions).let { assertEquals(-1, it.selection); assertEquals(2, it.fallbackVersion) }
        versions.fallback = 0
        assertEquals(0, resolver.loadLibrary(context, "module", versions).selection)

        assertTrue(CameraFeatureResolver(6).createComponent(ComponentContainer(SupportConfig())) is TypeMapper)
        assertSame(context, (resolver.createComponent(ComponentContainer(context)) as StartAction).context)
        assertTrue(CameraFeatureResolver(Registrar(), resolver).create() is CodedEvent)
        assertTrue(IntegrityGlobals.secondaryConfig.create() is TintConstants)

        val provider = KeyAgreement.getInstance("ECDH").provider
        assertSame(provider, resolver.createKeyAgreement("ECDH", provider)!!.provider)
        assertEquals("ECDH", resolver.createKeyAgreement("ECDH", null)!!.algorithm)
    }

    @Test
    fun streamUseCasesMustAllBeListedByTheCamera() {
        val preview = StreamSpec(StreamType.PRIV, SizeTier.PREVIEW, StreamUseCase(SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW.toLong()))
        val still = StreamSpec(StreamType.JPEG, SizeTier.MAXIMUM, StreamUseCase(SCALER_AVAILABLE_STREAM_USE_CASES_STILL_CAPTURE.toLong()))
        val listing = CaptureSession(characteristics(SCALER_AVAILABLE_STREAM_USE_CASES to
            longArrayOf(SCALER_AVAILABLE_STREAM_USE_CASES_DEFAULT.toLong(), SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW.toLong())))
        assertTrue(StreamUseCaseChecker(listing, listOf(preview))())
        assertFalse(StreamUseCaseChecker(listing, listOf(preview, still))())
        assertTrue(StreamUseCaseChecker(listing, emptyList())())
        assertFalse(StreamUseCaseChecker(CaptureSession(characteristics(SCALER_AVAILABLE_STREAM_USE_CASES to longArrayOf())), emptyList())())
        assertFalse(StreamUseCaseChecker(CaptureSession(characteristics()), listOf(preview))())
    }
}
