// Stand-in for a CameraX listener that a use-case adapter holds while it attaches use cases: it hears
// each use case attached.
package app.camera.observe

import usecases.CameraUseCase

fun interface SessionListener {
    fun onAttached(useCase: CameraUseCase)
}
