package R

import android.annotation.SuppressLint
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import app.camera.model.StreamSpec

/**
 * Checks whether the combination of stream use cases from the provided [surfaceConfigs] is supported
 * by the camera device.
 *
 * This uses [CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES] to determine support.
 *
 * @param cameraInfo The camera metadata containing the stream use case characteristics.
 * @param surfaceConfigs The list of stream configurations specifying their use cases.
 * @return `true` if the stream use cases are supported, `false` otherwise.
 */
class StreamUseCaseChecker(
    val cameraInfo: CaptureSession,
    val surfaceConfigs: List<StreamSpec>,
) : () -> Boolean {

    @SuppressLint("NewApi")
    override fun invoke(): Boolean {
        val metadata = cameraInfo.characteristics
        // The stream use case characteristic exists only from API 33 (TIRAMISU), so older devices
        // always report the combination as unsupported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val availableStreamUseCases: LongArray? =
                metadata.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES)
            if (availableStreamUseCases != null) {
                // An empty list is rejected here because `all` on an empty `surfaceConfigs` would
                // otherwise return true.
                if (availableStreamUseCases.isEmpty()) return false
                val availableUseCases = availableStreamUseCases.toSet()
                // True only if every stream's use case value is listed. An empty `surfaceConfigs`
                // passes when the device lists at least one use case.
                return surfaceConfigs.all {
                    availableUseCases.contains(it.streamUseCase.value)
                }
            }
        }
        return false
    }
}
