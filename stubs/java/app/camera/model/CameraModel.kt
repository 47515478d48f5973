// Stand-in for CameraX's camera model (core and camera2 internals): CameraInfoInternal, CameraInternal,
// CameraRepository, AdapterCameraInfo, CameraConfigs, and SurfaceConfig with its ConfigType,
// ConfigSize, StreamUseCase, ConfigSource and SurfaceSizeDefinition. There is no camera: a camera is
// an id with the CameraCharacteristics that a test or the start gives it.
package app.camera.model

import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.util.Size

/** CameraInfoInternal: a camera's id and characteristics. */
class CameraInfo(private val cameraId: String, val characteristics: CameraCharacteristics) {
    fun getCameraId() = cameraId

    fun lensFacing(): Int? = characteristics.get(CameraCharacteristics.LENS_FACING)
}

/** CameraInternal: a camera and the extended config it was last given. */
class CameraInternal(private val cameraInfo: CameraInfo) {
    var extendedConfig: CameraConfigs? = null
        private set

    fun getCameraInfo() = cameraInfo

    fun setConfig(config: CameraConfigs) {
        extendedConfig = config
    }
}

/** CameraRepository: the cameras by id. */
class CameraRepository(vararg cameras: CameraInternal) {
    private val cameras = cameras.associateBy { it.getCameraInfo().getCameraId() }

    fun getCamera(cameraId: String) = cameras[cameraId] ?: throw IllegalArgumentException("Invalid camera: $cameraId")
}

/** CameraConfig; its compatibility id tells configs that can share a camera apart. */
class CameraConfigs(val compatibilityId: Any) {
    companion object {
        @JvmField
        val DEFAULT = CameraConfigs(Any())
    }
}

/** AdapterCameraInfo: a camera's info under a camera config. */
class CameraBinding(val cameraInfo: CameraInfo, val cameraConfig: CameraConfigs)

/** SurfaceConfig.ConfigType. */
enum class StreamType { PRIV, YUV, JPEG }

/** A stream use case, by its CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_* value. */
data class StreamUseCase(val value: Long)

/** SurfaceConfig.ConfigSize; the tiers with a fixed size carry it. */
enum class SizeTier(val size: Size?) {
    NOT_SUPPORT(null), VGA(Size(640, 480)), PREVIEW(null), RECORD(null), MAXIMUM(null), ULTRA_MAXIMUM(null),
    S720P_16_9(Size(1280, 720)), S1440P_4_3(Size(1920, 1440))
}

/** Where a surface combination comes from. */
enum class ConfigSource { CAPTURE_SESSION_TABLES, FEATURE_COMBINATION_TABLE }

/** SurfaceConfig: a stream's type, size tier and use case. */
data class StreamSpec(val type: StreamType, val size: SizeTier, val streamUseCase: StreamUseCase) {
    companion object {
        /** Stream types by image format; any other format streams as PRIV. */
        @JvmField
        val streamTypes = mapOf(ImageFormat.YUV_420_888 to StreamType.YUV, ImageFormat.JPEG to StreamType.JPEG)

        @JvmField
        val sizeTiers: List<SizeTier> = SizeTier.entries
    }
}

/** SurfaceSizeDefinition: a camera's reference sizes; the maps are by image format. */
class SurfaceSizeDefinition(
    val vgaSize: Size,
    val previewSize: Size,
    val recordSize: Size,
    val s720pSizeMap: Map<Int, Size>,
    val s1440pSizeMap: Map<Int, Size>,
    val maximumSizeMap: Map<Int, Size>,
    val ultraMaximumSizeMap: Map<Int, Size>,
)
