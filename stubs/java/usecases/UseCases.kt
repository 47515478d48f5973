// Stand-in for CameraX's UseCase with its capture type, and ImageCapture (StillCapture); Preview is
// camera.PreviewUseCase. A video capture is a use case of type VIDEO_CAPTURE.
package usecases

import app.camera.observe.SessionListener
import grouping.UseCaseKind

open class CameraUseCase(val captureType: UseCaseKind) {
    var sessionListener: SessionListener? = null
}

typealias PreviewStream = camera.PreviewUseCase

class StillCapture : CameraUseCase(UseCaseKind.IMAGE_CAPTURE)
