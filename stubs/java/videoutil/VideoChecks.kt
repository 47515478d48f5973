// Stand-in for CameraX's check whether a use case is a video capture.
package videoutil

import grouping.UseCaseKind
import usecases.CameraUseCase

object VideoChecks {
    @JvmStatic
    fun isVideoCapture(useCase: CameraUseCase) = useCase.captureType == UseCaseKind.VIDEO_CAPTURE
}
