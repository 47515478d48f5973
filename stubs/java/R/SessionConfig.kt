// Stand-in for CameraX's SessionConfig (CaptureParams: its use cases, feature group, effects and
// viewport), CameraCharacteristicsCompat (CaptureSession) and a use-case adapter's config factory that
// the code only hands on (CameraContext).
package R

import android.hardware.camera2.CameraCharacteristics
import camera.Feature
import usecases.CameraUseCase

class CaptureParams(
    val useCases: List<CameraUseCase>,
    val requiredFeatures: Set<Feature> = emptySet(),
    val preferredFeatures: List<Feature> = emptyList(),
    val entries: List<Any> = emptyList(),
    val range: Any? = null,
) {
    val surfaces: Collection<CameraUseCase>
        get() = useCases
}

class CaptureSession(val characteristics: CameraCharacteristics)

class CameraContext
