// Stand-in for CameraX's CameraUseCaseAdapter (CaptureSession) and CameraException (CaptureException).
// There is no camera: a camera takes as many use cases as its characteristics'
// REQUEST_MAX_NUM_OUTPUT_PROC (any number when it has none).
package app.camera.session

import android.hardware.camera2.CameraCharacteristics
import app.camera.model.CameraBinding
import app.camera.model.CameraInternal
import app.camera.observe.SessionListener
import app.camera.selection.SessionOptions
import app.executor.ExecutorProvider
import app.time.TimeSource
import R.CameraContext
import usecases.CameraUseCase

class CaptureException(cause: Throwable) : Exception(cause)

class CaptureSession(
    val camera: CameraInternal,
    val secondaryCamera: CameraInternal?,
    binding: CameraBinding,
    secondaryBinding: CameraBinding?,
    options: SessionOptions,
    secondaryOptions: SessionOptions,
    executors: ExecutorProvider,
    timeSource: TimeSource,
    context: CameraContext,
) {
    val lock = Any()
    var entries: List<Any> = emptyList()
    var range: Any? = null
    val cameraConfig = binding.cameraConfig
    val attachedSurfaces = LinkedHashSet<CameraUseCase>()

    /**
     * Attaches the use cases, telling each one's listener; throws IllegalArgumentException when the
     * camera (and, when [dual], the secondary camera) can't stream them all.
     */
    fun resolve(useCases: Set<CameraUseCase>, dual: Boolean) {
        for (cam in if (dual) listOfNotNull(camera, secondaryCamera) else listOf(camera)) {
            val max = cam.getCameraInfo().characteristics.get(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC)
            require(max == null || useCases.size <= max) {
                "Camera ${cam.getCameraInfo().getCameraId()} streams at most $max surfaces, not ${useCases.size}"
            }
        }
        for (useCase in useCases) {
            if (attachedSurfaces.add(useCase)) useCase.sessionListener?.onAttached(useCase)
        }
    }

    companion object {
        /** Gives each use case the listener; returns what unbindListener needs to give back the ones before. */
        @JvmStatic
        fun bindListener(useCases: Set<CameraUseCase>, listener: SessionListener?): Any {
            val before = useCases.associateWith { it.sessionListener }
            useCases.forEach { it.sessionListener = listener }
            return before
        }

        @JvmStatic
        fun unbindListener(state: Any) {
            @Suppress("UNCHECKED_CAST")
            (state as Map<CameraUseCase, SessionListener?>).forEach { (useCase, listener) -> useCase.sessionListener = listener }
        }
    }
}
