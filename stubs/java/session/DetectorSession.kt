// Stand-in for CameraX's ProcessCameraProvider (its LifecycleCameraProvider is `cameras`, also
// named `worker`, whose stop unbinds all) and the Camera it binds (BoundCamera: its CameraInfo, and
// its CameraControl with the torch). There is no camera: a test or the start feeds frames with
// cameras.feed, and each bound ImageAnalysis whose lifecycle owner is started hands them to its
// analyzer.
package session

import android.media.Image
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import camera.AnalysisUseCase
import camera.CameraFrame
import camera.CameraSelector
import camerainfo.CameraDetails

class DetectorSession private constructor() {
    val cameras = Cameras()
    val worker get() = cameras

    class Cameras {
        val bound = ArrayList<BoundCamera>()

        fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: Any): BoundCamera =
            BoundCamera(owner, selector, useCases.toList()).also { bound.add(it) }

        fun unbindAll() = bound.clear()

        fun stop() = unbindAll()

        /** Feeds one frame to the bound analyzers; returns the frames they got, once they have run. */
        fun feed(image: Image, rotationDegrees: Int): List<CameraFrame> =
            bound.filter { it.owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
                .flatMap { it.useCases }.filterIsInstance<AnalysisUseCase>()
                .mapNotNull { it.deliver(image, rotationDegrees) }
    }

    companion object {
        @JvmStatic
        val instance = DetectorSession()
    }
}

class BoundCamera(val owner: LifecycleOwner, val selector: CameraSelector, val useCases: List<Any>) {
    private val details = CameraDetails()
    val host = Host()

    fun info() = details

    inner class Host {
        val control = Control()
    }

    inner class Control {
        val torch = Torch()
    }

    /** CameraControl.enableTorch: the torch state follows at once. */
    inner class Torch {
        fun enable(on: Boolean) {
            details.state.torchState().value = if (on) 1 else 0
        }
    }
}
